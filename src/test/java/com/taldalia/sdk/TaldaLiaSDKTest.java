/*
 * Runs the framework end to end under Robolectric with the privacy agreement already accepted:
 * init, login through the channel's LaunchActivity, pay, and an account switch. A proxy listener
 * records each callback the game would hear as "method firstArgument". A second test checks that
 * lifecycle steps of the Unity activity reach the plug-in.
 */
package com.taldalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.external.MuMuUser;
import com.obbedex.services.external.hex.Backend;
import com.obbedex.services.external.hex.LoginResponse;
import com.obmelor.xianxia.R;
import com.obmelor.xianxia.UnityPlayerActivity;
import com.taldalia.sdk.platform.TaldaLiaPlatform;
import com.taldalia.sdk.plugin.TaldaLiaPay;
import com.taldalia.sdk.verify.UToken;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The framework with the plug-ins its configuration in the assets names (MumuUser, MumuPay, not the
 * test-only ones), the agreement accepted: the game's calls reach the channel and its answers the
 * game's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class TaldaLiaSDKTest {

    @Before
    public void agreed() {
        // Written before each test so init proceeds as agreed; commit writes synchronously, so the
        // flag is stored before the platform reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("taldalia_privacy", 0).edit().putBoolean("agreed", true).commit();
    }

    /**
     * Runs the work posted to the main thread, where the callbacks are delivered.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initLoginPayAndLogoutGoThroughTheChannel() throws Exception {
        // Issues the uid and token that the channel user is built from.
        Backend backend = new Backend();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        TaldaLiaPlatform.getInstance().init(game, Plugins.listener(heard));
        idle();
        assertTrue(heard.contains("onInitResult 1"));

        TaldaLiaPlatform.getInstance().login(game);
        LoginResponse login = backend.login("13700001111");
        // Login has started LaunchActivity, so the test builds it from that intent and reports the
        // user; the game hears onLoginResult 4, and the SDK keeps the same uid and token.
        Robolectric.buildActivity(LaunchActivity.class, shadowOf(game).getNextStartedActivity()).create().get()
                .notifyLogin(new MuMuUser(login.gameUid, "青云", login.gameToken, 1));
        idle();
        assertTrue(heard.contains("onLoginResult 4"));
        UToken token = TaldaLiaSDK.getInstance().getUToken();
        assertEquals(login.gameUid + " " + login.gameToken, token.getUID() + " " + token.getToken());

        PayParams order = new PayParams();
        order.setProductId("xy60");
        order.setProductName("60仙玉");
        order.setPrice(6);
        TaldaLiaPay.getInstance().pay(order);
        LaunchActivity checkout = Robolectric.buildActivity(LaunchActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // Polls up to 2000 times 5 ms, idling the main looper each time, until the checkout view
        // shows the item.
        for (int i = 0; i < 2000 && checkout.findViewById(R.id.mumu_sdk_pay_item_name) == null; i++) {
            Thread.sleep(5);
            idle();
        }
        assertEquals("60仙玉", ((TextView) checkout.findViewById(R.id.mumu_sdk_pay_item_name)).getText().toString());

        // Unity's own "initSdk" call for the same game only replaces the listener: the channel is not started again.
        List<String> again = new ArrayList<>();
        TaldaLiaPlatform.getInstance().init(game, Plugins.listener(again));
        TaldaLiaPlatform.getInstance().switchAccount();
        idle();
        // The switch reaches the new listener as onLogout, and the new listener never hears
        // onInitResult.
        assertTrue(again.contains("onLogout"));
        assertFalse(again.contains("onInitResult 1"));
    }

    /** The game's start reaches the plug-in's callback: with the agreement accepted, MumuSDK gives the game its focus. */
    @Test
    public void theGamesStartReachesThePlugin() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        controller.get().SdkCallFunc("isFocusChangedUpdate", "true");
        UnityPlayer.messages.clear();
        // Stopping and restarting lets the plug-in give the activity focus; with
        // isFocusChangedUpdate on, that focus change is reported to Unity.
        controller.pause().stop().restart();
        assertTrue(UnityPlayer.messages.contains("SdkGameObject OnSdkCallfunc OnScreenDpChanged#320#470#focus"));
    }
}
