package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Switches of the login screens. The game sets the two policies in its manifest
 * (meta-data mumu_sdk_force_login: the player cannot leave the login without logging in;
 * mumu_sdk_register_disabled: no sign-up); the rest follow from them, the session and the screen.
 */
public class LoginUtils {

    public static boolean isLoggedIn() {
        return UserSession.getInstance().isLogin();
    }

    public static boolean isForceLogin() {
        return metaData("mumu_sdk_force_login");
    }

    public static boolean isRegisterDisabled() {
        return metaData("mumu_sdk_register_disabled");
    }

    public static boolean isCloseButtonHidden() {
        return isForceLogin();
    }

    public static boolean isDisplayCloseButton() {
        return !isForceLogin();
    }

    /** A screen of 600 dp or more on its short side. */
    public static boolean isTablet() {
        return configuration().smallestScreenWidthDp >= 600;
    }

    /** A screen too low for the full title bars: under 360 dp high. */
    public static boolean isCompactMode() {
        return configuration().screenHeightDp < 360;
    }

    private static Configuration configuration() {
        return UserSession.getContext().getResources().getConfiguration();
    }

    private static boolean metaData(String name) {
        Context context = UserSession.getContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            return data != null && data.getBoolean(name);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
