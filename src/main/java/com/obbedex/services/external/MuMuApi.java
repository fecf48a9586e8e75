/*
 * Exposes the SDK's public entry points as a singleton that forwards each MuMuApiInterface call to
 * the implementation taken from UserSession when the singleton is built. The two init overloads
 * first prepare ResourceHelper with the activity and then delegate. Every other override passes
 * its arguments through unchanged, so behaviour, callbacks and threading come from the wrapped
 * implementation. setYofunChannel stands apart and only stores a channel string in its own
 * preferences file.
 */
package com.obbedex.services.external;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.EventHandler;
import com.obbedex.services.external.hex.UserSession;

import java.util.HashMap;
import java.util.Map;

public class MuMuApi implements MuMuApiInterface {
    public static final String VERSION = "3.2.37.2025040107(747) #a9aa1ea7";

    /**
     * Fixed at construction, because the singleton is built once; later changes to what
     * UserSession.getApi returns are not seen here.
     */
    private MuMuApiInterface mMuMuApi;

    private static MuMuApi sMuMuApi;

    private MuMuApi() {
        mMuMuApi = UserSession.getApi();
    }

    /**
     * Both the method modifier and the inner block lock MuMuApi.class, so the instance is created
     * once: the first call builds it and every later call returns the same object.
     */
    public static synchronized MuMuApi getInstance() {
        if (null != sMuMuApi) {
            return sMuMuApi;
        }

        synchronized (MuMuApi.class) {
            if (null != sMuMuApi) {
                return sMuMuApi;
            }

            sMuMuApi = new MuMuApi();
        }
        return sMuMuApi;
    }

    public static void setYofunChannel(Context c, String channel) {
        // Stores the channel in the yofun_sp preferences through apply(), which writes to disk in
        // the background; a null context throws here, because nothing catches it.
        c.getSharedPreferences("yofun_sp", Context.MODE_PRIVATE).edit().putString("yofun_mumu_channel", channel).apply();
    }

    @Override
    public void init(Activity activity, @NonNull MuMuInitCallback cb) {
        // A ResourceHelper class missing at runtime is tolerated, so initialisation still reaches
        // the wrapped implementation.
        try {
            ResourceHelper.init(activity);
        } catch (NoClassDefFoundError e) {
            // ignored
        }
        mMuMuApi.init(activity, cb);
    }

    @Override
    public void init(Activity activity, String appId, String channel, boolean useYohoGame,
            @NonNull MuMuInitCallback cb) {
        try {
            ResourceHelper.init(activity);
        } catch (NoClassDefFoundError e) {
            // ignored
        }
        // Same resource preparation as the shorter overload; appId, channel and the useYohoGame
        // flag are then passed on untouched.
        mMuMuApi.init(activity, appId, channel, useYohoGame, cb);
    }

    @Override
    public void splash(@NonNull Activity activity) {
            mMuMuApi.splash(activity);
    }

    @Override
    public void login(Activity activity, @NonNull MuMuLoginCallback cb) {
        mMuMuApi.login(activity, cb);
    }

    @Override
    public void logout(Activity activity) {
        mMuMuApi.logout(activity);
    }

    @Override
    public void pay(Activity activity, String productId, String productName,
                    String price, String orderId, String zoneId, String roleId,
                    String roleName, String callbackInfo, @NonNull MuMuPayCallback cb) {
            mMuMuApi.pay(activity, productId, productName, price, orderId, zoneId, roleId,
                      roleName, callbackInfo, cb);
    }

    @Override
    public void exit() {
            mMuMuApi.exit();
    }

    @Override
    public void kill() {
        mMuMuApi.kill();
    }

    @Override
    public void quit(Activity activity, @NonNull MuMuQuitCallback cb) {
        mMuMuApi.quit(activity, cb);
    }

    @Override
    public EventHandler getHandler() {
        return mMuMuApi.getHandler();
    }

    @Override
    public void setDebugMode(boolean debug) {
        mMuMuApi.setDebugMode(debug);
    }

    @Override
    public void registerLoginCallback() {
            mMuMuApi.registerLoginCallback();
    }

    @Override
    public Map<String, String> clientFeature() {
        return mMuMuApi.clientFeature();
    }

    @Override
    public void setAllowWebViewPreload(boolean allow) {
        mMuMuApi.setAllowWebViewPreload(allow);
    }

	@Override
	public void setMuMuGlobalEventCallback(@Nullable MuMuGlobalEventCallback callback) {
		mMuMuApi.setMuMuGlobalEventCallback(callback);
	}

    /**
     * The three uploadGameEvent overloads map one-to-one onto the wrapped ones, and all values are
     * passed as given with no checks here.
     */
    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String eventId, String eventName,
                                long extra1, String extra2, String extra3, String extra4, String extra5, long extra6, long extra7, long extra8) {
        mMuMuApi.uploadGameEvent(activity, eventType, eventId, eventName, extra1, extra2, extra3, extra4, extra5, extra6, extra7, extra8);
    }

    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String extra1, String extra2, String extra3, String extra4, String extra5) {
        mMuMuApi.uploadGameEvent(activity, eventType, extra1, extra2, extra3, extra4, extra5);
    }

    @Override
    public void uploadGameEvent(Activity activity, HashMap<String, Object> hashMap) {
        mMuMuApi.uploadGameEvent(activity, hashMap);
    }
}
