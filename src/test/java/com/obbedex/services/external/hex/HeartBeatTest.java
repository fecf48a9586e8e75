/*
 * Checks the timing of the login heartbeat, which is scheduled through AlarmManager. logIn makes a
 * backend login, stores the privacy agreement and opens the game's login screen. It then hands a
 * MuMuUser straight to notifyLogin, and the first beat is expected as an alarm about 120 seconds
 * out. beat fires an alarm and waits for the next one to be scheduled, returning its delay.
 * switchAccount is expected to leave no alarm pending.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.external.MuMuUser;
import com.obmelor.xianxia.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The heartbeat of a login (driven at the login screen's success, as its pages would). */
@RunWith(RobolectricTestRunner.class)
public class HeartBeatTest {
    /**
     * Set by logIn; the tests call switchAccount on it to stop the beats.
     */
    private UnityPlayerActivity game;
    /**
     * Shadow of the game's AlarmManager, where each scheduled beat is observed.
     */
    private ShadowAlarmManager alarms;

    /** Logs the game in with the token given and returns the first beat's alarm. */
    private ShadowAlarmManager.ScheduledAlarm logIn(boolean validToken) throws Exception {
        LoginResponse login = new Backend().login("13800006666");
        // commit writes synchronously, so the agreed flag is stored before the game activity below
        // is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("taldalia_privacy", 0).edit().putBoolean("agreed", true).commit();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        alarms = shadowOf(game.getSystemService(AlarmManager.class));
        game.OnShowLoginView();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Only create runs on LaunchActivity; notifyLogin is called directly instead of driving
        // the pages, and "stale" replaces the game token when validToken is false.
        Robolectric.buildActivity(LaunchActivity.class, intent).create().get()
                .notifyLogin(new MuMuUser(login.gameUid, "青云", validToken ? login.gameToken : "stale", 101));
        return alarms.peekNextScheduledAlarm();
    }

    /** Seconds from now to the alarm. */
    private static double due(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Measured against the wall clock, so the result shrinks by the time passed since
        // scheduling; callers allow 5 seconds either way.
        return (alarm.getTriggerAtMs() - System.currentTimeMillis()) / 1000.0;
    }

    /** Lets the alarm go off and returns, in seconds from now, when the next beat is due. */
    private double beat(ShadowAlarmManager.ScheduledAlarm alarm) throws InterruptedException {
        alarms.fireAlarm(alarm);
        // The next beat is scheduled only after the backend answers off the main thread, so this
        // polls up to 1000 times at 5 ms, idling the looper each time; if no alarm appears, due
        // receives null and the test errors.
        for (int i = 0; i < 1000 && alarms.peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return due(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void beatsFollowTheTtlTheBackendAnswersAndStopAtLogout() throws Exception {
        ShadowAlarmManager.ScheduledAlarm first = logIn(true);
        // The first beat is about 120 seconds after login; after a beat with a valid token, the
        // next one follows the ttl the backend answered, here about 60.
        assertEquals(120, due(first), 5);
        assertEquals(60, beat(first), 5);

        game.switchAccount();
        shadowOf(Looper.getMainLooper()).idle();
        // After switchAccount no alarm remains scheduled.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void aRefusedBeatIsTriedAgainTwoMinutesLater() throws Exception {
        // With a stale token the beat is refused and the next is again about 120 seconds out;
        // switchAccount then stops the beats, as the first test shows.
        assertEquals(120, beat(logIn(false)), 5);
        game.switchAccount();
    }
}
