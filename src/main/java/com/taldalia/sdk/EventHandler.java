package com.taldalia.sdk;

import android.content.Context;

import com.taldalia.sdk.log.TaldaLiaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The framework's event bus between its own parts and the plug-ins. Events are delivered at once,
 * on the poster's thread, to every listener in the order they were added.
 */
public class EventHandler {

    private static EventHandler instance;

    private final List<IEventListener> listeners = new ArrayList<>();

    public static EventHandler getInstance() {
        if (instance == null) {
            instance = new EventHandler();
        }
        return instance;
    }

    public void addListener(IEventListener listener) {
        listeners.add(listener);
    }

    public void postEvent(Context context, int code, boolean success, String msg, Object data) {
        TaldaLiaLog.d("postEvent " + code);
        for (IEventListener listener : listeners) {
            listener.onEvent(context, code, success, msg, data);
        }
    }

    /**
     * Logs that a plug-in entered the named framework call.
     */
    public void makeCallLog(String name) {
        TaldaLiaLog.d("call " + name);
    }
}
