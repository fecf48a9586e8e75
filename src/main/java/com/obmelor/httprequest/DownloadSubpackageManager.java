package com.obmelor.httprequest;

/**
 * A sub-package download: a {@link DownloadPatchManager} whose messages start with
 * "DownloadSubpack" (DownloadSubpackProgress, DownloadSubpackFinish, DownloadSubpackFail) and that
 * the game can steer with {@link #ChangeStatus}:
 * <ul>
 * <li>"pause": stops after the current block, keeps the partial file and sends
 * {@code DownloadSubpackPause#<version>#<bytes done>#<bytes total>};</li>
 * <li>"resume": goes on from the partial file, asking the server for the missing range only
 * (from the start again if the server ignores ranges);</li>
 * <li>"cancel": stops, deletes the partial file and sends {@code DownloadSubpackCancel#<version>}.</li>
 * </ul>
 * Other values, and any change after a cancel, are ignored.
 */
public class DownloadSubpackageManager extends DownloadPatchManager {

    public DownloadSubpackageManager(String url, String version, String savePath, int size) {
        super(url, version, savePath, size, "DownloadSubpack");
    }

    public synchronized void ChangeStatus(String status) {
        if (!this.status.equals("cancel") && status.matches("pause|resume|cancel")) {
            this.status = status.equals("resume") ? "" : status;
            notifyAll();
        }
    }

    /** Stops any transfer without telling Unity and deletes the partial file; a finished file stays. */
    public synchronized void Clear() {
        status = "clear";
        notifyAll();
        part.delete();
    }
}
