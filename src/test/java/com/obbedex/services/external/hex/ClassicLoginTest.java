/*
 * Drives the classic login pages inside a real LaunchActivity under Robolectric and checks that
 * each path hands a MuMuUser to the MuMuLoginCallback. open builds a plain Activity, calls
 * LaunchActivity.launchLogin with a callback that stores the user in the user field, then builds
 * LaunchActivity from the intent that call tried to start and shows the requested page. type and
 * tap act on the fragment in android.R.id.content. until polls and idles the main looper, because
 * backend answers arrive off the main thread. Each test must call open before any type, tap or top
 * call, since screen is null until then.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuUser;
import com.obbedex.services.login.LoginFragment;
import com.obbedex.services.login.PasswordSignUpFragment;
import com.obbedex.services.login.UserIdFragment;
import com.obmelor.xianxia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The classic login pages: each way in ends with the account handed to the game's callback. */
@RunWith(RobolectricTestRunner.class)
public class ClassicLoginTest {
    /**
     * Created by the constructor for each test instance; the tests use it to get the SMS code for
     * a mobile and to log a mobile in before the page runs.
     */
    private final Backend backend;
    /**
     * Set by open and null until then, so every helper that reads it needs open first.
     */
    private LaunchActivity screen;
    /**
     * Written only by the login callback; tests poll it with until, and it stays null if the login
     * never succeeds.
     */
    private MuMuUser user;

    public ClassicLoginTest() throws Exception {
        backend = new Backend();
    }

    /**
     * Puts the value under key "from" in a new Bundle, which replaces any arguments already set on
     * the page; the SMS test passes 2.
     */
    private static Fragment from(Fragment page, int from) {
        Bundle args = new Bundle();
        args.putInt("from", from);
        page.setArguments(args);
        return page;
    }

    /** The login screen, showing the page. */
    private Fragment open(Fragment page) {
        // A bare Activity plays the game's part: launchLogin starts from it, and ResourceHelper is
        // initialised with it before the login screen is built.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceHelper.init(game);
        LaunchActivity.launchLogin(game, new MuMuLoginCallback() {
            @Override
            public void onLoginSuccess(MuMuUser u) {
                user = u;
            }

            // onLoginFailed is left empty, so a failed login only shows up as user still being
            // null after until gives up.
            @Override
            public void onLoginFailed(int code, String msg) {
            }
        });
        // Under Robolectric, launchLogin only records the start request, so LaunchActivity is
        // built from that exact intent and receives whatever launchLogin put into it.
        screen = Robolectric.buildActivity(LaunchActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        screen.showFragment(page);
        // Runs the posted fragment transaction, so the page's view exists before type or tap look
        // it up.
        idle();
        return page;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls at most 2000 times with 5 ms sleeps, about 10 seconds plus idling time, then returns
     * without failing; on a timeout the assertion that follows is what fails.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            idle();
        }
    }

    private Fragment top() {
        // After showFragment this is the page most recently shown.
        return screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The view on the page on top (a page added over another keeps that one under it, hidden). */
    private View view(int id) {
        return top().getView().findViewById(id);
    }

    /**
     * Each row is a layout that wraps an input, and the same inner edit text id repeats in every
     * row, so the row is looked up first and the edit text inside it second.
     */
    private void type(int row, String text) {
        ((TextView) view(row).findViewById(R.id.mumu_sdk_input_edittext)).setText(text);
    }

    /**
     * Idles after the click so handlers posted to the main looper run before the next step.
     */
    private void tap(int id) {
        view(id).performClick();
        idle();
    }

    @Test
    public void smsTabNeedsTheAgreementThenLogsIn() throws Exception {
        // Mobile in row 1, and in row 2 the SMS code the backend issued for that mobile.
        open(from(new LoginFragment(), 2));
        type(R.id.mumu_sdk_edittext_layout_1, "13600000001");
        type(R.id.mumu_sdk_edittext_layout_2, backend.sms("13600000001"));
        // The first submit, with the agreement unticked, is refused with the protocol toast; the
        // second, after ticking it, goes through.
        tap(R.id.mumu_sdk_input_button);
        assertEquals(screen.getString(R.string.mumu_sdk_login_protocol_toast), ShadowToast.getTextOfLatestToast());
        tap(R.id.mumu_sdk_login_protocol_view);
        tap(R.id.mumu_sdk_input_button);
        until(() -> user != null);
        // This path reports login type 1, and the login screen finishes after handing over the
        // user.
        assertEquals(1, user.getLoginType());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSharedAccountOpensThePasswordTabWithItsId() throws Exception {
        // The account is logged in and given a password beforehand, so the password tab can sign
        // in with its uid and "abc12345".
        LoginResponse account = backend.login("13600000002");
        Backend.call(a -> MumuApi.getInstance().setPassword(account.userToken, "abc12345", a));
        open(new OtherLoginFragment());
        tap(R.id.mumu_sdk_other_login_share);
        // The share list fills asynchronously, so the test waits until its first entry view
        // exists.
        until(() -> screen.findViewById(R.id.mumu_sdk_share_login_first) != null);
        ((View) screen.findViewById(R.id.mumu_sdk_share_login_first).getParent().getParent()).performClick();
        // Clicking the row, two levels above that entry's view, opens the password tab; idle lets
        // the transaction run.
        idle();
        // The row fills the shared account's uid into the first field.
        assertEquals(String.valueOf(account.uid), ((TextView) screen.findViewById(R.id.mumu_sdk_edittext_layout_1)
                .findViewById(R.id.mumu_sdk_input_edittext)).getText().toString());
        type(R.id.mumu_sdk_edittext_layout_2, "abc12345");
        tap(R.id.mumu_sdk_login_protocol_view);
        tap(R.id.mumu_sdk_input_button);
        until(() -> user != null);
        // This path reports login type 101.
        assertEquals(101, user.getLoginType());
    }

    @Test
    public void signUpBindsAMobileThenLogsInWithOneKey() throws Exception {
        // Sign-up takes the password twice and then moves to BindPhoneFragment for a mobile and
        // its SMS code.
        open(new PasswordSignUpFragment());
        type(R.id.mumu_sdk_edittext_layout_1, "abc12345");
        type(R.id.mumu_sdk_edittext_layout_2, "abc12345");
        tap(R.id.mumu_sdk_input_button);
        until(() -> top() instanceof BindPhoneFragment);
        type(R.id.mumu_sdk_edittext_layout_1, "13600000003");
        type(R.id.mumu_sdk_edittext_layout_2, backend.sms("13600000003"));
        tap(R.id.mumu_sdk_input_button);
        // Binding leads to UserIdFragment, whose button completes the login.
        until(() -> top() instanceof UserIdFragment);
        tap(R.id.mumu_sdk_input_button);
        until(() -> user != null);
        // The nickname is the bound mobile with its middle four digits masked: 13600000003 becomes
        // 136****0003.
        assertEquals("136****0003", user.getNickName());
    }

    @Test
    public void bindingLaterLogsInWithTheTicketAlone() throws Exception {
        // Registers an account with only a password; its ticket is then passed to
        // BindPhoneFragment with bind_type 1.
        LoginResponse account = Backend.<LoginResponse>call(a -> MumuApi.getInstance().registerWithPassword("abc12345", a)).value;
        Bundle args = new Bundle();
        args.putInt("bind_type", 1);
        args.putString("ticket", account.ticket);
        Fragment page = new BindPhoneFragment();
        page.setArguments(args);
        open(page);
        // The sign option skips binding, and the next page receives the registered uid under
        // user_id.
        tap(R.id.mumu_sdk_sign_option);
        until(() -> top() instanceof UserIdFragment);
        assertEquals(account.uid, top().getArguments().getInt("user_id"));
    }
}
