/*
 * Decides whether the device runs an x86 C library. A short list of build IDs counts as yes
 * outright. Otherwise the ELF header of the system libc is read and its machine field checked, and
 * any read failure is logged and treated as not x86.
 */
package com.obbedex.services.external.hex;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DeviceUtil2 {

    public static boolean isX86Libc() {
        // A matching build ID returns before any file is touched.
        if (isKnownBuildId()) {
            return true;
        }

        File libc = new File(Environment.getRootDirectory(), "lib/libc.so");
        boolean isX86 = false;
        if (libc.exists()) {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(libc, "r");
                // ELF e_machine field: 3 is x86, 62 is x86-64
                raf.seek(18);
                byte[] content = new byte[2];
                raf.readFully(content);
                // The two bytes are joined little-endian, so 0x3E, 0x00 gives 62 and passes. A
                // missing file or a read error leaves the result false.
                int machine = (content[0] & 0xFF) | ((content[1] & 0xFF) << 8);
                if (machine == 3 || machine == 62) {
                    isX86 = true;
                }
            } catch (IOException e) {
                MumuLogger.logException(e);
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return isX86;
    }

    public static boolean isKnownBuildId() {
        if ("V417IR".equals(Build.ID)) {
            return true;
        } else if ("PI".equals(Build.ID)) {
            return true;
        } else if ("W528JS".equals(Build.ID)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSimulator() { return isX86Libc(); }

    public static boolean needsFocusRelayout() { return isKnownBuildId(); }
}
