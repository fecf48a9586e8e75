package com.obbedex.services.external.hex;

/**
 * Where a download of a new version stands, as the upgrade panel shows it.
 */
public class UpgradeStatus {
    public enum State {
        DOWNLOAD, ERROR, PAUSE, DONE
    }
}
