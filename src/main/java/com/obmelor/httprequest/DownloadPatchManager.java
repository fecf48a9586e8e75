package com.obmelor.httprequest;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a patch file on a worker thread and reports to Unity through
 * UnitySendMessage("SdkGameObject", "OnSdkCallfunc", message):
 * <ul>
 * <li>{@code DownloadPatchProgress#<version>#<bytes done>#<bytes total>} at each 1% step;</li>
 * <li>{@code DownloadPatchFinish#<version>#<savePath>} once the whole file is at savePath;</li>
 * <li>{@code DownloadPatchFail#<version>#<reason>} on an HTTP error status or an I/O failure.</li>
 * </ul>
 * The total is the length the server announces, or size (what the game expects) when it announces
 * none. Bytes go to savePath + ".tmp" and are moved to savePath at the end, so savePath never
 * holds half a file.
 */
public class DownloadPatchManager {
    private final String url;
    private final String version;
    private final String savePath;
    private final int size;
    /** Message prefix: "DownloadPatch" or "DownloadSubpack". */
    private final String name;
    File part;
    private long total;
    /** "" while running; otherwise why the worker stops ("pause", "cancel", "clear"). */
    volatile String status = "";

    public DownloadPatchManager(String url, String version, String savePath, int size) {
        this(url, version, savePath, size, "DownloadPatch");
    }

    DownloadPatchManager(String url, String version, String savePath, int size, String name) {
        this.url = url;
        this.version = version;
        this.savePath = savePath;
        this.size = size;
        this.name = name;
    }

    /** Makes the target folder and drops a partial file left by an earlier run. */
    public void Init() {
        part = new File(savePath + ".tmp").getAbsoluteFile();
        part.getParentFile().mkdirs();
        part.delete();
        status = "";
    }

    public void Download() {
        new Thread(this::run, name).start();
    }

    private void run() {
        try {
            while (!fetch()) {
                if (!status.equals("pause")) {
                    part.delete();
                    if (status.equals("cancel")) {
                        send("Cancel", null);
                    }
                    return;
                }
                send("Pause", part.length() + "#" + total);
                synchronized (this) {
                    while (status.equals("pause")) {
                        wait();
                    }
                }
            }
            File file = new File(savePath);
            file.delete();
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + savePath);
            }
            send("Finish", savePath);
        } catch (IOException | InterruptedException e) {
            send("Fail", e.toString());
        }
    }

    /**
     * Fetches the rest of the file into the partial file, asking only for the missing bytes when
     * some are there already. True when the file is complete, false when status stopped it.
     */
    private boolean fetch() throws IOException {
        if (!status.isEmpty()) {
            return false;
        }
        long done = part.length();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            if (done > 0) {
                c.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = c.getResponseCode();
            if (code >= 300) {
                throw new IOException("HTTP " + code);
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                done = 0; // the server sends the whole file again
            }
            long length = c.getContentLengthLong();
            total = length >= 0 ? done + length : size;
            long step = Math.max(total / 100, 1);
            long shown = done;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part, done > 0)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    if (done - shown >= step) {
                        shown = done;
                        send("Progress", done + "#" + total);
                    }
                    if (!status.isEmpty()) {
                        return false;
                    }
                }
            }
            return true;
        } finally {
            c.disconnect();
        }
    }

    /** Sends name + event + "#version" (+ "#" + detail); nothing once cleared. */
    private void send(String event, String detail) {
        if (!status.equals("clear")) {
            UnityPlayer.UnitySendMessage("SdkGameObject", "OnSdkCallfunc",
                    name + event + "#" + version + (detail == null ? "" : "#" + detail));
        }
    }
}
