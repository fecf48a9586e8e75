/*
 * Drives the game's login from the Unity activity into the SDK screen it starts, signs in with a
 * phone number and an SMS code from the test backend, and checks both the message sent to Unity
 * and the toasts shown. Robolectric runs everything on one thread, so each step that posts work is
 * followed by idling the main looper before the next step reads its result.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchActivity;
import com.obmelor.xianxia.R;
import com.obmelor.xianxia.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An SMS login on the SDK's first page reaches Unity as OnloginOnFinish. */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {

    @Test
    public void smsLoginOnTheFirstPageReachesUnity() throws Exception {
        Backend backend = new Backend();
        // The agreement flag is committed synchronously before the activity is built, because
        // setup() runs the whole lifecycle at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("taldalia_privacy", 0).edit().putBoolean("agreed", true).commit();
        // UnityPlayer.messages is static and outlives earlier tests; clearing it keeps the
        // anyMatch below from seeing their messages.
        UnityPlayer.messages.clear();
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        game.showLoginView();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the start, so the screen is built by hand from the recorded
        // intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        LaunchActivity screen = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The backend's code for this number goes into the second field.
        String code = backend.sms("13800005555");
        View account = screen.findViewById(R.id.mumu_sdk_edittext_layout_1);
        View secret = screen.findViewById(R.id.mumu_sdk_edittext_layout_2);
        ((TextView) account.findViewById(R.id.mumu_sdk_input_edittext)).setText("13800005555");
        ((TextView) secret.findViewById(R.id.mumu_sdk_input_edittext)).setText(code);
        screen.findViewById(R.id.mumu_sdk_protocol_check_box).performClick();
        // Counted before the click, so the check below measures only the toasts that the login
        // itself shows.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.mumu_sdk_input_button).performClick();
        // Polls up to 400 times with 5 ms sleeps, at least two seconds, for the answer to finish
        // the screen; the assertions below catch a timeout.
        for (int i = 0; i < 400 && !screen.isFinishing(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("SdkGameObject OnloginOnFinish")));
        // A new account with no password is told once to set one, and nothing else.
        assertEquals(1, ShadowToast.shownToastCount() - toasts);
        assertTrue(ShadowToast.showedToast("注册成功，请尽快设置登录密码"));
    }
}
