/*
 * Robolectric tests that drive the game activity's SDK entry points and check two outputs: the
 * messages Unity receives, collected in UnityPlayer.messages, and the event tracker's log lines
 * under the "MumuEvent" tag. setUp writes the privacy consent and builds a fresh game for each
 * test. Robolectric records the SDK screens the game starts but does not run them, so launched()
 * takes the next started intent and builds that screen by hand. Clicks and back presses on that
 * screen stand in for the player.
 */
package com.obbedex.services.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obbedex.services.external.hex.AccountLoginFragment;
import com.obbedex.services.external.hex.AccountUtils;
import com.obbedex.services.external.hex.LoginResponse;
import com.obbedex.services.external.hex.LoginSmsFragment;
import com.obmelor.xianxia.R;
import com.obmelor.xianxia.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

/**
 * The game's calls reach the channel SDK and its answers reach Unity: init, quit and role events
 * (the agreement is already accepted).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * Rebuilt by setUp before every test; launched() reads the activities it has started.
     */
    private UnityPlayerActivity game;

    @Before
    public void setUp() {
        // commit writes synchronously, so the flag is stored before the game is created; with
        // "agreed" true, PrivacyActivity.checkAndShowAgreement posts the agreement events instead
        // of starting its own activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("taldalia_privacy", 0).edit().putBoolean("agreed", true).commit();
        // The message list is static and outlives a test, so it is emptied before the new game
        // sends anything.
        UnityPlayer.messages.clear();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Runs the main-thread work posted during startup, so init's answer has arrived before any
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK screen the game's call opened. */
    private ActivityController<LaunchActivity> launched() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start;
        // the assertion fails if the game opened something other than LaunchActivity.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
        // The intent's extras are what choose the page the SDK screen shows.
        ActivityController<LaunchActivity> screen = Robolectric.buildActivity(LaunchActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Joins the lines with newlines, so a test can search them with contains or with a regex that
     * spans lines.
     */
    private String events() {
        return ShadowLog.getLogsForTag("MumuEvent").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void initReachesUnity() {
        assertTrue(UnityPlayer.messages.contains("SdkGameObject OnSdkCallfunc OnSdkInitSuccess#0"));
        // The game can ask for init status through SdkCallFunc, which answers in text.
        assertEquals("true", game.SdkCallFunc("init_status", ""));
        assertTrue(events().contains("\"event\":\"init_sdk\""));
    }

    @Test
    public void loginShowsTheSmsPageAndClosingItFailsTheLogin() {
        game.showLoginView();
        ActivityController<LaunchActivity> login = launched();
        // With no saved account, login opens on the SMS page.
        assertTrue(login.get().getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LoginSmsFragment);
        login.get().findViewById(R.id.mumu_sdk_title_bar_close).performClick();
        assertTrue(login.get().isFinishing());
        // The failure message is checked only after the screen has been taken through pause, stop
        // and destroy, as Android would do once it finishes.
        login.pause().stop().destroy();
        assertTrue(UnityPlayer.messages.contains("SdkGameObject OnRelogin LoginFail"));
    }

    @Test
    public void aDeviceThatLoggedInBeforeStartsOnTheAccountPage() {
        // A saved account with a uid is what switches the login screen to the account page.
        LoginResponse earlier = new LoginResponse();
        earlier.uid = 10001;
        AccountUtils.saveAccount(earlier);
        game.showLoginView();
        assertTrue(launched().get().getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof AccountLoginFragment);
    }

    @Test
    public void confirmedQuitFinishesTheGame() {
        game.ShowExitDialog();
        LaunchActivity quit = launched().get();
        // The quit dialog is the fragment tagged "g"; its second button confirms, finishing both
        // the SDK screen and the game.
        quit.getSupportFragmentManager().findFragmentByTag("g").getView()
                .findViewById(R.id.mumu_sdk_input_button_2).performClick();
        assertTrue(quit.isFinishing());
        assertTrue(game.isFinishing());
    }

    @Test
    public void quitLeftWithBackKeepsTheGame() {
        game.ShowExitDialog();
        LaunchActivity quit = launched().get();
        ((android.support.v4.app.DialogFragment) quit.getSupportFragmentManager().findFragmentByTag("g")).getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(quit.isFinishing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void roleEventsReachTheTrackerAndBadLevelsAreDropped() {
        // Fields shared by both events; every value, the numbers included, is sent as a string.
        String role = "\"roleID\":\"r1\",\"roleName\":\"青云\",\"serverID\":\"s1\",\"serverName\":\"一区\","
                + "\"vip\":\"3\",\"moneyNum\":\"100\",\"power\":\"900\",\"partyName\":\"天剑\",\"professionName\":\"剑修\"";
        game.SdkCallFunc("sdkExtEvent", "{\"eventType\":\"roleCreate\",\"roleLevel\":\"1\"," + role + "}");
        // "12.5" is not a whole level, so this roleLogin is dropped, while the roleCreate with
        // level "1" is tracked.
        game.SdkCallFunc("sdkExtEvent", "{\"eventType\":\"roleLogin\",\"roleLevel\":\"12.5\"," + role + "}");
        String events = events();
        // roleName and partyName come out as role_name and party_name.
        assertTrue(events.contains("\"event\":\"role_create_success\""));
        assertTrue(events.contains("\"role_name\":\"青云\""));
        assertTrue(events.contains("\"party_name\":\"天剑\""));
        assertFalse(events.contains("role_login_success"));
    }
}
