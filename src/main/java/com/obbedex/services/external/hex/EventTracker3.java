package com.obbedex.services.external.hex;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's analytics engine. Each event is logged as one JSON line (name, time, the SDK and game
 * it came from, and its properties over the shared ones) and kept in the record table; there is
 * no analytics server in this build. Events before {@link #init} or while disabled are dropped.
 */
public class EventTracker3 {
    private static final String TAG = "MumuEvent";
    /** Events held in memory before they are written; debug mode writes each one at once. */
    private static final int BATCH = 20;
    private static final EventTracker3 INSTANCE = new EventTracker3();

    private EventConfig config;
    private boolean enabled = true;
    private final HashMap<String, Object> properties = new HashMap<>();
    private final List<String> pending = new ArrayList<>();

    public static class EventConfig {
        public String projectName;
        public boolean debug;
        public String appId;
        public String sdkName;
        public String sdkVersion;
        public String userId;
        public boolean relogin;
        public String game;
    }

    public static EventTracker3 getInstance() {
        return INSTANCE;
    }

    public synchronized void init(EventConfig config) {
        this.config = config;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** A property every later event carries. */
    public synchronized void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public synchronized void setProperties(HashMap<String, Object> values) {
        properties.putAll(values);
    }

    public void trackEvent(String eventName) {
        track(eventName, new HashMap<String, Object>());
    }

    public synchronized void track(String eventName, HashMap<String, Object> eventProperties) {
        if (!enabled || config == null) {
            Log.i(TAG, "dropped " + eventName);
            return;
        }
        try {
            JSONObject props = new JSONObject(properties);
            for (Map.Entry<String, Object> entry : eventProperties.entrySet()) {
                props.put(entry.getKey(), entry.getValue());
            }
            JSONObject event = new JSONObject()
                    .put("event", eventName)
                    .put("time", System.currentTimeMillis())
                    .put("project", config.projectName)
                    .put("app_id", config.appId)
                    .put("game", config.game)
                    .put("sdk", config.sdkName)
                    .put("sdk_version", config.sdkVersion)
                    .put("user_id", config.userId)
                    .put("relogin", config.relogin)
                    .put("properties", props);
            Log.i(TAG, event.toString());
            pending.add(event.toString());
        } catch (JSONException e) {
            MumuLogger.logException(e);
        }
        if (config.debug || pending.size() >= BATCH) {
            flush();
        }
    }

    /** Writes the events held in memory to the record table. */
    public synchronized void flush() {
        if (pending.isEmpty() || UserSession.getContext() == null) {
            return;
        }
        RecordTable.add(new BaseDao<String>(UserSession.getContext()).getDatabase(), pending);
        pending.clear();
    }
}
