package com.obbedex.services.heart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The heartbeat alarm: each time it goes off, the next beat is sent.
 */
public class HeartBeatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        HeartBeatManager.INSTANCE.sendHeartBeat();
    }
}
