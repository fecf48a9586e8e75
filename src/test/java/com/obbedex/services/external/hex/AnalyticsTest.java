/*
 * One Robolectric test of the analytics events. It runs the game, logs in, sends a roleLogin event
 * and lets looper time pass, first with the game in front and then behind another activity. It
 * then makes a payment and searches the tracker's log for three things: the online-time event, the
 * role level and the payment request. The expected online time, 125 or 126, matches the 50 seconds
 * in front plus the 75 seconds behind.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuUser;
import com.obmelor.xianxia.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.stream.Collectors;

/** The role's online time and the game's payments reach the analytics engine. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void theRolesOnlineTimeIsReportedWhenTheGameGoesAndAPaymentIsTracked() {
        RuntimeEnvironment.getApplication().getSharedPreferences("taldalia_privacy", 0).edit().putBoolean("agreed", true).commit();
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity game = controller.get();
        game.OnShowLoginView();
        shadowOf(Looper.getMainLooper()).idle();
        // A saved session is in place before notifyLogin, as it would be for a logged-in player.
        ConfigManager.getInstance().saveSession(new UserSession());
        Robolectric.buildActivity(LaunchActivity.class, shadowOf(game).getNextStartedActivity()).create().get()
                .notifyLogin(new MuMuUser("g1", "青云", "t1", 101));
        game.SdkCallFunc("sdkExtEvent", "{\"eventType\":\"roleLogin\",\"roleLevel\":\"12\",\"roleID\":\"r1\",\"roleName\":\"青云\","
                + "\"serverID\":\"s1\",\"serverName\":\"一区\",\"vip\":\"3\",\"moneyNum\":\"100\",\"power\":\"900\",\"partyName\":\"天剑\",\"professionName\":\"剑修\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        // A page of the game's over it: the time goes on counting.
        controller.pause();
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        controller.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
        // The covering page goes away without the game being resumed.
        page.pause().stop();
        // A price of "6" is expected to appear as cash 6 in the payment_request event.
        MuMuApi.getInstance().pay(game, "60仙玉", "p60", "6", "o1", "s1", "r1", "青云", "cb", null);

        String events = ShadowLog.getLogsForTag("MumuEvent").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
        // (?s) lets .* cross the newlines that join the log lines, so the event name and its
        // online_time may sit on different lines.
        assertTrue(events, events.matches("(?s).*\"event\":\"role_online_time\".*\"online_time\":12[5-6].*"));
        assertTrue(events.contains("\"role_level\":\"12\""));
        assertTrue(events.matches("(?s).*\"event\":\"payment_request\".*\"cash\":6.*"));
    }
}
