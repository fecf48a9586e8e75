/*
 * Holds one account's tokens and flags as plain fields with getters and setters, and through
 * statics the process-wide application, activity stack, SDK implementation and one shared session.
 * attach must run before getApi, getContext, getApplication, getLifeViewStack or getHandler return
 * anything but null. Sessions are Serializable, so the instance fields other than the transient
 * page-duration tracker travel with a serialized copy, while the statics are not part of the
 * serialized form.
 */
package com.obbedex.services.external.hex;

import android.app.Application;
import android.content.Context;

import com.obbedex.services.external.MuMuApiInterface;
import com.obbedex.services.external.MuMuUser;

import java.io.Serializable;

/**
 * One account's session (what a login gives the SDK, kept by ConfigManager), and through its
 * statics the SDK's running state: the application, the MuMuApiInterface implementation and the
 * live session of this run ({@link #getInstance()}).
 */
public class UserSession implements Serializable, UserInfo, GameInfo {
    private static Application application;
    private static MuMuApiInterface api;
    private static LifeViewStack lifeViewStack;
    /**
     * Built at class load, so getInstance never returns null, though its fields stay unset until
     * something fills them.
     */
    private static final UserSession INSTANCE = new UserSession();

    public String matrixToken;
    private String gameToken;
    private String gameUid;
    private String token;
    private String platformToken;
    private String username;
    private int uid;
    private String mobile;
    private boolean register;
    private boolean bindMobile;
    private boolean setPsw;
    private boolean bindWechat;
    private boolean priorLogin;
    /**
     * Read by isLogin and isHeartBeatBlocked; it is set only through setLogin, independently of
     * whether a token is present.
     */
    private boolean login;
    private boolean lastSignInWithPassword;
    /**
     * Transient: a deserialized session comes back with no tracker, and getPageDurationTracker
     * returns null until the package-private setPageDurationTracker runs again.
     */
    private transient PageDurationTracker pageDurationTracker;

    /**
     * Called when the application attaches: keeps it, starts following its activities for the
     * in-app pages and makes the SDK's implementation, once, so that MuMuApi finds it.
     */
    public static void attach(Application app) {
        application = app;
        // Replaced on every attach, unlike api, which keeps the first implementation made in the
        // process.
        lifeViewStack = new LifeViewStack(app);
        if (api == null) {
            api = new MuMuApiImpl();
        }
    }

    public static MuMuApiInterface getApi() {
        return api;
    }

    public static Context getContext() {
        return application;
    }

    public static Application getApplication() {
        return application;
    }

    public static LifeViewStack getLifeViewStack() {
        return lifeViewStack;
    }

    public static UserSession getInstance() {
        return INSTANCE;
    }

    public EventHandler getHandler() {
        // Delegates to the SDK implementation, so calling this before attach throws a
        // NullPointerException.
        return api.getHandler();
    }

    public PageDurationTracker getPageDurationTracker() {
        return pageDurationTracker;
    }

    void setPageDurationTracker(PageDurationTracker tracker) {
        pageDurationTracker = tracker;
    }

    public boolean isLogin() {
        return login;
    }

    /** The heartbeat counts a logged-in player's time only. */
    public boolean isHeartBeatBlocked() {
        return !login;
    }

    /** What the game is told about this session's account. */
    public MuMuUser convert(int loginType) {
        // Only the game-side uid and token go to the game, with the username; token, platformToken
        // and uid stay in the SDK. WechatAuthHelper passes 1, 3 or 5 as loginType.
        return new MuMuUser(gameUid, username, gameToken, loginType);
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public String getUsername() {
        return username;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }

    public void setSetPsw(boolean setPsw) {
        this.setPsw = setPsw;
    }

    public void setBindWechat(boolean bindWechat) {
        this.bindWechat = bindWechat;
    }

    public void setPriorLogin(boolean priorLogin) {
        this.priorLogin = priorLogin;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public void setLastSignInWithPassword(boolean lastSignInWithPassword) {
        this.lastSignInWithPassword = lastSignInWithPassword;
    }

    /**
     * WechatAuthHelper.processLogin sets this false after building a session, so SMS, WeChat and
     * one-key logins read as non-password ones.
     */
    public boolean isLastSignInWithPassword() {
        return lastSignInWithPassword;
    }
}
