package com.taldalia.sdk.plugin;

import android.app.Activity;

import com.taldalia.sdk.IUser;
import com.taldalia.sdk.TaldaLiaSDK;

/**
 * Holds the channel's user plug-in (configuration key USER_PLUGIN).
 */
public class TaldaLiaUser {

    private static TaldaLiaUser instance;

    private IUser plugin;

    public static TaldaLiaUser getInstance() {
        if (instance == null) {
            instance = new TaldaLiaUser();
        }
        return instance;
    }

    /**
     * Builds the user plug-in with the game activity, which starts the channel. False when there
     * is none.
     */
    public boolean init(Activity activity) {
        plugin = TaldaLiaSDK.getInstance().newPlugin("USER_PLUGIN", activity);
        return plugin != null;
    }

    /** The user plug-in; null when none could be built. */
    public IUser getPlugin() {
        return plugin;
    }

    /**
     * Whether the channel does the named call itself (e.g. "exit", "logout"); false without a
     * plug-in.
     */
    public boolean isSupport(String method) {
        return plugin != null && plugin.isSupportMethod(method);
    }

    /**
     * The game's side of a logout the channel reported: the verified login is dropped, so no
     * payment goes out until the next login. The channel itself is not called again.
     */
    public void logout() {
        TaldaLiaSDK.getInstance().setUToken(null);
    }
}
