package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * The game app's version and the device's Android id, as analytics reports them.
 */
public class DeviceIdentity {

    /** The game's versionName, or "" when it cannot be read. */
    public static String getAppVersion() {
        Context context = UserSession.getContext();
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version != null ? version : "";
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
