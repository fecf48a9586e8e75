package com.taldalia.sdk.platform;

import android.app.Activity;
import android.content.Context;

import com.taldalia.sdk.IUser;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.UserExtraData;
import com.taldalia.sdk.plugin.TaldaLiaUser;

/**
 * The game's entry to the channel. Each call goes to the user plug-in of the same name and does
 * nothing without one; answers come back through the TaldaLiaInitListener given to init.
 */
public class TaldaLiaPlatform {

    private static TaldaLiaPlatform instance;

    public static TaldaLiaPlatform getInstance() {
        if (instance == null) {
            instance = new TaldaLiaPlatform();
        }
        return instance;
    }

    private static IUser user() {
        return TaldaLiaUser.getInstance().getPlugin();
    }

    public void init(Activity activity, TaldaLiaInitListener listener) {
        TaldaLiaSDK.getInstance().init(activity, listener);
    }

    public void login(Activity activity) {
        if (user() != null) {
            user().login();
        }
    }

    public void logout() {
        if (user() != null) {
            user().logout();
        }
    }

    public void switchAccount() {
        if (user() != null) {
            user().switchLogin();
        }
    }

    /**
     * The channel's exit flow when it has one; otherwise the game is told to close itself.
     */
    public void exitSDK(TaldaLiaExitListener listener) {
        if (TaldaLiaUser.getInstance().isSupport("exit")) {
            user().exit();
        } else {
            listener.onGameExit();
        }
    }

    public void submitExtraData(UserExtraData data) {
        if (user() != null) {
            user().submitExtraData(data);
        }
    }

    public void extEventFunc(String data) {
        if (user() != null) {
            user().extEventFunc(data);
        }
    }

    public String getCurrChannel(Context context) {
        return user() == null ? "" : user().getCurrChannel(context);
    }

    public String getSubChannel(Context context) {
        return user() == null ? "" : user().getSubChannel(context);
    }

    public void queryAge(int state) {
        if (user() != null) {
            user().queryAge(state);
        }
    }

    public void realName(Activity activity) {
        if (user() != null) {
            user().realName();
        }
    }

    public void extendedFunctionInterface(Context context, int key, String msg) {
        if (user() != null) {
            user().extendedFunctionInterface(context, key, msg);
        }
    }
}
