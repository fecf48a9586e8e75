package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuApiInterface;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.external.MuMuUser;
import com.obbedex.services.heart.HeartBeatManager;
import com.obbedex.services.login.WechatAuthHelper;
import com.obbedex.services.view.FloatBallManager;
import com.obbedex.services.view.OverlayManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK behind MuMuApi: it starts the analytics, opens the SDK's screens (login, quit, pay) in
 * LaunchActivity, keeps the session state of this run and hands the game's role events to the
 * event tracker. UserSession makes the one instance when the application attaches.
 */
public class MuMuApiImpl implements MuMuApiInterface {
    private final EventHandler handler = new EventHandler();
    private boolean debug;

    @Override
    public void init(Activity activity, MuMuInitCallback cb) {
        init(activity, null, null, false, cb);
    }

    /**
     * The channel, when given, is kept for the analytics' project name; the app id goes with every
     * event. The device is registered with the server in the background; the answer comes on the
     * main thread after init returns.
     */
    @Override
    public void init(Activity activity, String muMuId, String channel, boolean useYohoGame, final MuMuInitCallback cb) {
        if (channel != null) {
            MuMuApi.setYofunChannel(activity, channel);
        }
        EventTracker.init(muMuId, activity.getPackageName(), debug, false);
        EventTracker.trackInitSdk();
        MumuLogger.logDebug("[app --> sdk] init", muMuId, channel);
        // The server learns this device now, before the login pages ask it for SMS codes.
        WechatAuthHelper.authorize(activity, new WechatAuthHelper.WechatAuthCallback() {
            @Override
            public void onSuccess(String deviceId) {
            }

            @Override
            public void onFailure(int code, String msg) {
                MumuLogger.logError("device init failed", code, msg);
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onInitFinished(0, "init success");
            }
        });
    }

    /**
     * The login screens run in LaunchActivity; a login starts this run's session (the heartbeat,
     * the floating ball) before the game hears of it.
     */
    @Override
    public void login(final Activity act, final MuMuLoginCallback cb) {
        LaunchActivity.launchLogin(act, new MuMuLoginCallback() {
            @Override
            public void onLoginSuccess(MuMuUser user) {
                UserSession.getInstance().setLogin(true);
                EventTracker.trackAccountEvent(user.getUid(), "login_success");
                UserSession.getInstance().setPageDurationTracker(new PageDurationTracker(act, act.getClass().getName()));
                HeartBeatManager.INSTANCE.setActivity(act);
                HeartBeatManager.INSTANCE.start(user.getUid(), user.getToken());
                FloatBallManager.getInstance().show(act);
                cb.onLoginSuccess(user);
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                cb.onLoginFailed(code, msg);
            }
        });
    }

    /** Ends this run's session and takes the SDK's overlays away; the account stays kept. */
    @Override
    public void logout(Activity act) {
        HeartBeatManager.INSTANCE.destroy(false);
        OverlayManager.getInstance().dismiss();
        EventTracker.clearAccount();
        PageDurationTracker tracker = UserSession.getInstance().getPageDurationTracker();
        if (tracker != null) {
            tracker.release();
            UserSession.getInstance().setPageDurationTracker(null);
        }
        UserSession.getInstance().setLogin(false);
    }

    @Override
    public void pay(Activity act, String name, String productId, String price, String orderId, String zoneid,
                    String roleid, String roleName, String callbackInfo, MuMuPayCallback payCallback) {
        EventTracker.trackPaymentRequest(price, "CNY", orderId, productId, name, zoneid, roleid);
        LaunchActivity.launchPay(act, orderId, productId, name, price, callbackInfo, payCallback, zoneid, roleid, 1);
    }

    /** Lets go of what the SDK holds for this run and writes the analytics kept in memory. */
    @Override
    public void exit() {
        logout(null);
        EventTracker.flush();
    }

    @Override
    public void kill() {
        Process.killProcess(Process.myPid());
    }

    @Override
    public void quit(Activity act, MuMuQuitCallback cb) {
        LaunchActivity.launchQuit(act, cb);
    }

    @Override
    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void setMuMuGlobalEventCallback(MuMuGlobalEventCallback callback) {
        handler.setCallback(callback);
    }

    @Override
    public EventHandler getHandler() {
        return handler;
    }

    /** Login results always go to the callback given to login; there is nothing else to register. */
    @Override
    public void registerLoginCallback() {
    }

    /** This SDK keeps no web view ready in advance, so there is nothing to allow. */
    @Override
    public void setAllowWebViewPreload(boolean allow) {
    }

    /** The SDK shows no splash of its own; the hub shows the channel's logo. */
    @Override
    public void splash(Activity activity) {
    }

    /**
     * A role event with its role's fields; the arguments are role id, role name, role level,
     * server id, server name, role type, party, power, VIP level and game money. The role's online
     * time is counted from here on.
     */
    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType platformType, String roleId, String roleName,
                                long roleLevel, String serverId, String serverName, String roleType, String partyName,
                                long powerNum, long vipLevel, long gameMoney) {
        String accountId = ConfigManager.getInstance().getUserId();
        EventTracker.trackRoleEventDetailed(platformType, accountId, roleId, roleName,
                roleLevel, serverId, serverName, roleType, partyName, powerNum, vipLevel, gameMoney);
        PageDurationTracker tracker = UserSession.getInstance().getPageDurationTracker();
        if (tracker != null) {
            tracker.updateSession(accountId, roleId, roleName, String.valueOf(roleLevel), serverId, serverName);
        }
    }

    /** The short role event: role id, role name, role level, server and server name. */
    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType platformType, String roleId, String roleName,
                                String roleLevel, String server, String serverName) {
        EventTracker.trackRoleEvent(platformType, ConfigManager.getInstance().getUserId(), roleId, roleName,
                roleLevel, server, serverName);
    }

    /** Properties every later analytics event carries. */
    @Override
    public void uploadGameEvent(Activity activity, HashMap<String, Object> properties) {
        EventTracker.setGlobalProperties(properties);
    }

    @Override
    public Map<String, String> clientFeature() {
        return Collections.singletonMap("version", MuMuApi.VERSION);
    }
}
