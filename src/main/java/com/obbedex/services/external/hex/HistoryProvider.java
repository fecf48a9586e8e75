package com.obbedex.services.external.hex;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * What a login flow gives its pages: the saved-account count, the agreement state shared by its
 * pages, the threads to load history on, and the way out ({@link #onDismiss}).
 */
public abstract class HistoryProvider {
    private static Handler workHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean protocolAccepted;

    /** The player left the flow without logging in. */
    public abstract void onDismiss();

    /** How many accounts have logged in on this device. */
    public int getCount() {
        return AccountUtils.getAccountCount(UserSession.getContext());
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /** One background thread for all flows, made on first use. */
    public Handler getWorkHandler() {
        synchronized (HistoryProvider.class) {
            if (workHandler == null) {
                HandlerThread thread = new HandlerThread("mumu_sdk_history");
                thread.start();
                workHandler = new Handler(thread.getLooper());
            }
            return workHandler;
        }
    }

    /** The agreement dialog's answer. */
    public void onResult(boolean accepted) {
        protocolAccepted = accepted;
    }

    /** True once the agreement is accepted. */
    public boolean check() {
        return protocolAccepted;
    }

    public boolean isProtocolAccepted() {
        return protocolAccepted;
    }

    public void setProtocolAccepted(boolean accepted) {
        protocolAccepted = accepted;
    }

    public boolean isProtocolChecked() { return protocolAccepted; }

    public void setProtocolChecked(boolean checked) { protocolAccepted = checked; }
}
