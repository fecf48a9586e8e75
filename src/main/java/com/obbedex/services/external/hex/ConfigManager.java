package com.obbedex.services.external.hex;

import android.content.Context;

import java.io.Serializable;

/**
 * What the SDK keeps about this device and its player: the device id and key the server gave,
 * and the session of the account last logged in. Kept encoded in the cache table.
 */
public class ConfigManager extends BaseDao<Serializable> {
    private static ConfigManager instance;
    private final Context context;
    private UserSession currentSession;
    private UserPayInfo payInfo;

    private ConfigManager(Context context) {
        super(context);
        this.context = context;
    }

    /** One store per application run. */
    public static synchronized ConfigManager getInstance() {
        if (instance == null || instance.context != UserSession.getContext()) {
            instance = new ConfigManager(UserSession.getContext());
        }
        return instance;
    }

    public String getDeviceId() {
        String[] device = (String[]) get("device");
        return device != null ? device[0] : null;
    }

    public void setDeviceInfo(String id, String key) {
        put("device", new String[]{id, key});
    }

    /** The session of this run, or else the one kept from the last run; null before any login. */
    public UserSession getCurrentSession() {
        if (currentSession == null) {
            currentSession = (UserSession) get("session");
        }
        return currentSession;
    }

    /** Makes the session this run's. */
    public void saveSession(UserSession session) {
        currentSession = session;
    }

    /** Keeps the session for the next runs. */
    public void persistSession(UserSession session) {
        put("session", session);
    }

    /** The logged-in account's uid, or null. */
    public String getUserId() {
        UserSession session = getCurrentSession();
        return session != null ? String.valueOf(session.getUid()) : null;
    }

    public String getToken() {
        UserSession session = getCurrentSession();
        return session != null ? session.getToken() : null;
    }

    /** The bound phone of this run's account, or null. */
    public String getPhoneNumber() {
        UserSession session = getCurrentSession();
        return session != null ? session.getMobile() : null;
    }

    /** Keeps the changed account (a login's session) for this and the next runs. */
    public void saveUser(UserInfo user) {
        persistSession((UserSession) user);
    }

    /** What the server last said of the account's pay settings, or null when it is not known. */
    public UserPayInfo getUserPayInfo(String userId) {
        return payInfo != null && payInfo.userId.equals(userId) ? payInfo : null;
    }

    public void savePayInfo(UserPayInfo info) {
        payInfo = info;
    }

    /** The heartbeat reports an account's online time, so it runs while this run has a session. */
    public boolean isHeartBeatEnabled() {
        return getCurrentSession() != null;
    }

    private void put(String key, Serializable value) {
        CacheTable.put(getDatabase(), key, encode(SerializationUtil.serialize(value)));
    }

    private Object get(String key) {
        byte[] value = decode(CacheTable.get(getDatabase(), key));
        return value != null ? SerializationUtil.deserialize(value) : null;
    }

    /** This run's game state (UserSession.getInstance()). */
    public GameInfo getGameInfo() {
        return UserSession.getInstance();
    }

    /** The game state lives in this run only: a change to it is kept as it is made. */
    public void saveGameInfo(GameInfo gameInfo) {
    }
}
