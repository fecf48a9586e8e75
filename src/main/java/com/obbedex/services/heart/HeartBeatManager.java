/*
 * Sends periodic heartbeats for the logged-in game user through a process-wide singleton.
 * setActivity supplies the context and AlarmManager. start stores credentials, makes a session id
 * and arms a one-shot alarm two minutes out that broadcasts to HeartBeatReceiver. sendHeartBeat
 * posts the heartbeat and re-arms the alarm from the response: after the server's ttl on success,
 * or after two minutes on error when heartbeats stay enabled. destroy clears credentials, sets
 * running false so in-flight callbacks stop rescheduling, and cancels the pending alarm.
 */
package com.obbedex.services.heart;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.obbedex.services.activity.H5LaunchActivity;

import com.obbedex.services.external.hex.HeartBeatResponse;
import com.obbedex.services.external.hex.HeartBeatScheduler;
import com.obbedex.services.external.hex.HttpCallback;
import com.obbedex.services.external.hex.MumuApi;
import com.obbedex.services.external.hex.MumuLogger;
import com.obbedex.services.external.hex.ConfigManager;
import com.obbedex.services.external.hex.UserSession;

public class HeartBeatManager {


    public static final HeartBeatManager INSTANCE = new HeartBeatManager();
    private AlarmManager alarmManager;
    private boolean running = true;
    public String gameUserId;
    public String gameUserToken;
    public String sessionId;
    private PendingIntent pendingIntent;
    public Activity activity;

    /**
     * Builds the id as "mumu-" plus the current epoch milliseconds, independent of the argument.
     */
    public static String generateSessionId(int length) {
        return "mumu-" + System.currentTimeMillis();
    }

    /**
     * Silently does nothing before setActivity. The intent and request code 0 never change, so
     * with FLAG_UPDATE_CURRENT each call reuses one PendingIntent and replaces the earlier alarm
     * instead of adding another.
     */
    private void scheduleHeartBeat(long time) {
        if (activity == null) return;
        Intent intent = new Intent(activity, HeartBeatReceiver.class).setAction("android.mumu.conn.HEART_BEAT_UPLOAD");
        int flags;
        // Android 12 and later require an explicit mutability flag on PendingIntents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_MUTABLE|PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, flags);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
        }
    }

    public void sendHeartBeat() {

        MumuLogger.logDebug("HeartBeatMgr process: ");
        // Skips sending before setActivity, after destroy, or while the session blocks heartbeats,
        // and then arms no further alarm.
        if (alarmManager == null || !running) return;
        if (UserSession.getInstance().isHeartBeatBlocked()) return;
        MumuApi.getInstance().sendHeartBeat(gameUserId, gameUserToken, sessionId,
                new HttpCallback<HeartBeatResponse>(activity) {
                    @Override
                    public void onError(int code, String cause) {
                        MumuLogger.logDebug("HeartBeatMgr onError: ");
                        if (!ConfigManager.getInstance().isHeartBeatEnabled()) return;

                        if (!running) return;
                        if (UserSession.getInstance().isHeartBeatBlocked()) return;
                        // A failed send retries after two minutes, but only while heartbeats
                        // remain enabled in config, the manager is running and heartbeats are not
                        // blocked.
                        scheduleHeartBeat(120_000L);
                    }

                    @Override
                    public void onSuccess(HeartBeatResponse state) {
                        if (state != null && state.data != null) {
                            if (alarmManager == null || !running) return;
                            if (UserSession.getInstance().isHeartBeatBlocked()) return;
                            int ttl = state.data.ttl;
                            MumuLogger.logDebug("HeartBeatMgr onSuccess: ttl = " + ttl);
                            // The server ttl is in seconds; 60 becomes a 60000 ms alarm, and the
                            // same interval goes to HeartBeatScheduler. A null response or null
                            // data arms nothing, which ends the chain.
                            scheduleHeartBeat(ttl * 1000);
                            HeartBeatScheduler.updateInterval(ttl * 1000);
                            if (!TextUtils.isEmpty(state.data.warning)) {
                                // A non-empty warning from the server is shown through
                                // H5LaunchActivity along with its logout value.
                                H5LaunchActivity.showWarning(activity, state.data.warning, state.data.logout);
                            }
                        }
                    }
                }
        );
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // Must run before start, since both scheduling and sending need the AlarmManager obtained
        // here; a null activity throws.
        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    public void start(String gameUserId, String gameUserToken) {
        this.gameUserId = gameUserId;
        this.gameUserToken = gameUserToken;
        sessionId = generateSessionId(10);
        running = true;
        MumuLogger.logDebug("HeartBeatMgr start: gameUserId = " + gameUserId + "  sessionId = " + sessionId);

        // The first heartbeat goes out two minutes after start, not immediately.
        scheduleHeartBeat(120_000L);
    }

    public void destroy(boolean clearActivity) {
        MumuLogger.logDebug("HeartBeatMgr destory: ");
        // Keeping the activity allows a later start without another setActivity call.
        if (clearActivity) {
            activity = null;
        }
        running = false;
        gameUserId = null;
        gameUserToken = null;
        sessionId = null;
        // Cancels only the most recently created PendingIntent, which covers the single
        // outstanding alarm.
        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
    }
}
