package com.obmelor.xianxia;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU and GPU readings taken from the kernel's /proc and /sys files. Vendors expose different
 * files and some are closed to apps; what can't be read comes back as "" (or 0 inside GetCPU).
 */
public class CpuUtils {

    /** Where the kernel's /sys files are read (a test points it at files of its own). */
    static String sys = "/sys";

    /**
     * The hottest thermal zone whose type names the CPU ("cpu-0-0-usr", "mtktscpu", ...), in whole
     * degrees Celsius, or "" when there is none.
     */
    public static String getThermalInfo() {
        long max = Long.MIN_VALUE;
        File[] zones = new File(sys + "/class/thermal").listFiles();
        for (File zone : zones == null ? new File[0] : zones) {
            String type = read(new File(zone, "type"));
            long t = number(read(new File(zone, "temp")));
            if (type != null && type.toLowerCase().contains("cpu") && t > 0) {
                // Most kernels give millidegrees, a few give degrees.
                max = Math.max(max, t > 1000 ? t / 1000 : t);
            }
        }
        return max == Long.MIN_VALUE ? "" : String.valueOf(max);
    }

    /**
     * "chip#cores#maxMHz": the chip from /proc/cpuinfo (Build.HARDWARE when it names none), the
     * number of cores, and the highest core frequency in MHz (0 when cpufreq is closed).
     */
    public static String GetCPU(Context context) {
        String chip = Build.HARDWARE;
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    chip = line.substring(line.indexOf(':') + 1).trim();
                    break;
                }
            }
        } catch (IOException e) {
            // keep Build.HARDWARE
        }
        File[] cpus = new File(sys + "/devices/system/cpu").listFiles((dir, name) -> name.matches("cpu\\d+"));
        int cores = cpus == null || cpus.length == 0 ? Runtime.getRuntime().availableProcessors() : cpus.length;
        long maxKHz = 0;
        for (int i = 0; i < cores; i++) {
            maxKHz = Math.max(maxKHz, number(read(new File(sys + "/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq"))));
        }
        return chip + "#" + cores + "#" + maxKHz / 1000;
    }

    /**
     * The GPU's current clock in MHz, from its devfreq node (Adreno "kgsl", Mali, Kirin "gpufreq")
     * or Samsung's /sys/kernel/gpu/gpu_clock; "" when none is readable.
     */
    public static String getGpuFreq() {
        File[] nodes = new File(sys + "/class/devfreq").listFiles((dir, name) -> name.matches(".*(kgsl|mali|gpu).*"));
        for (File node : nodes == null ? new File[0] : nodes) {
            long hz = number(read(new File(node, "cur_freq")));
            if (hz > 0) {
                return String.valueOf(hz / 1000000);
            }
        }
        String mhz = read(new File(sys + "/kernel/gpu/gpu_clock"));
        return number(mhz) > 0 ? String.valueOf(number(mhz)) : "";
    }

    /** The first line of a small kernel file, or null when it can't be read. */
    private static String read(File file) {
        try (BufferedReader r = new BufferedReader(new FileReader(file))) {
            String line = r.readLine();
            return line == null ? null : line.trim();
        } catch (IOException e) {
            return null;
        }
    }

    /** The leading number of a value such as "45000" or "585 MHz"; 0 when there is none. */
    private static long number(String value) {
        if (value == null) {
            return 0;
        }
        String digits = value.replaceFirst("^(-?\\d+).*$", "$1");
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
