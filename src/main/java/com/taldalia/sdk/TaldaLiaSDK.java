package com.taldalia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.platform.TaldaLiaInitListener;
import com.taldalia.sdk.plugin.TaldaLiaPay;
import com.taldalia.sdk.plugin.TaldaLiaUser;
import com.taldalia.sdk.verify.UToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * The framework's core: holds the application, the game activity and the channel configuration,
 * builds the plug-ins named in the configuration, relays the activity's lifecycle to the
 * plug-in's callback and turns the plug-in's results into the game listener's calls.
 */
public class TaldaLiaSDK {

    /** The configuration in the assets: plug-in class names and the channel's values. */
    private static final String CONFIG = "taldalia_config.properties";

    private static TaldaLiaSDK instance;

    private Application application;
    private Activity context;
    private SDKParams params;
    private TaldaLiaInitListener listener;
    private ActivityCallbackAdapter activityCallback = new ActivityCallbackAdapter();
    private UToken uToken;

    public static TaldaLiaSDK getInstance() {
        if (instance == null) {
            instance = new TaldaLiaSDK();
        }
        return instance;
    }

    /**
     * Called by TaldaLiaApplication once its base context is attached: keeps the application and
     * reads the configuration.
     */
    public void setApplication(Application app) {
        application = app;
        params = new SDKParams();
        try (InputStream in = app.getAssets().open(CONFIG)) {
            params.load(in);
        } catch (IOException e) {
            TaldaLiaLog.e("config " + CONFIG + " not read: " + e);
        }
    }

    /**
     * Builds the plug-in whose class the configuration names under key: with the activity when
     * one is given, else with no arguments. Null, logged, when it can't be built.
     */
    @SuppressWarnings("unchecked")
    public <T> T newPlugin(String key, Activity activity) {
        String name = params.getString(key);
        try {
            Class<?> c = Class.forName(name);
            return (T) (activity == null ? c.getConstructor().newInstance()
                    : c.getConstructor(Activity.class).newInstance(activity));
        } catch (ReflectiveOperationException e) {
            TaldaLiaLog.e("plug-in " + key + "=" + name + " not loaded: " + e);
            return null;
        }
    }

    /**
     * Builds the pay and user plug-ins for the game activity; the user plug-in starts the channel,
     * which answers through the listener. Without a user plug-in, init fails at once (2). A
     * second call for the same activity only replaces the listener, so the channel is not
     * started twice.
     */
    public void init(Activity activity, TaldaLiaInitListener listener) {
        this.listener = listener;
        if (activity == context) {
            return;
        }
        context = activity;
        TaldaLiaPay.getInstance().init();
        if (!TaldaLiaUser.getInstance().init(activity)) {
            onResult(2, "no user plug-in");
        }
    }

    public Application getApplication() {
        return application;
    }

    /** The game activity given to init. */
    public Activity getContext() {
        return context;
    }

    public SDKParams getChannelInfo() {
        return params;
    }

    public int getCurrChannelId() {
        return Integer.parseInt(params.getString("CHANNEL_ID"));
    }

    public int getSubChannelId() {
        return Integer.parseInt(params.getString("SUB_CHANNEL_ID"));
    }

    /** The verified login; null until a login is verified and after a logout. */
    public UToken getUToken() {
        return uToken;
    }

    public void setUToken(UToken token) {
        uToken = token;
    }

    /**
     * A plug-in's result: 1 init ok and 2 init failed go to onInitResult, 5 (login failed) to
     * onLoginResult.
     */
    public void onResult(int code, String msg) {
        TaldaLiaLog.d("onResult " + code + " " + msg);
        switch (code) {
            case 1:
            case 2:
                listener.onInitResult(code, msg);
                break;
            case 5:
                listener.onLoginResult(5, null);
                break;
        }
    }

    /**
     * The channel's login (JSON with appid, uid, nickName, token). There is no studio server, so
     * it is verified here: the token is built from those fields and stored before the game hears
     * of it (4). Unreadable JSON fails the login (5).
     */
    public void onLoginResult(String result) {
        TaldaLiaLog.d("onLoginResult " + result);
        try {
            JSONObject json = new JSONObject(result);
            String uid = json.getString("uid");
            String extension = new JSONObject().put("is_visitor", 0)
                    .put("nickName", json.optString("nickName")).toString();
            uToken = new UToken(0, uid, uid, json.optString("appid"), uid, json.getString("token"),
                    System.currentTimeMillis() / 1000, extension);
        } catch (JSONException e) {
            TaldaLiaLog.e("login not verified: " + e);
            listener.onLoginResult(5, null);
            return;
        }
        listener.onLoginResult(4, uToken);
    }

    public void onLogout() {
        listener.onLogout();
    }

    /** The plug-in's lifecycle callback; a later one replaces the earlier. */
    public void setActivityCallback(ActivityCallbackAdapter callback) {
        activityCallback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityCallback.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        activityCallback.onConfigurationChanged(newConfig);
    }

    public void onDestroy() {
        activityCallback.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        activityCallback.onNewIntent(intent);
    }

    public void onPause() {
        activityCallback.onPause();
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        activityCallback.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public void onRestart() {
        activityCallback.onRestart();
    }

    public void onResume() {
        activityCallback.onResume();
    }

    public void onStart() {
        activityCallback.onStart();
    }

    public void onStop() {
        activityCallback.onStop();
    }
}
