package com.taldalia.sdk;

import android.content.Context;

/**
 * Receives the events posted through EventHandler.
 */
public interface IEventListener {

    void onEvent(Context context, int code, boolean success, String msg, Object data);
}
