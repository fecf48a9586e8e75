/*
 * Robolectric tests of the user centre's account page and the pages it opens: changing the phone
 * number, setting a login password, setting a pay password, going back from the web part, and the
 * guest warning. Each test gets a new backend server through Backend and a new game activity.
 * openAccountPage logs in by SMS and opens H5LaunchActivity on the user-centre URL. The server
 * answers on worker threads, so steps that depend on it wait with until, which sleeps and drains
 * the main looper until a condition holds. SMS codes are read back from the server's phone
 * endpoint.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.external.MuMuUser;
import com.obbedex.services.login.WechatAuthHelper;
import com.obmelor.xianxia.R;
import com.obmelor.xianxia.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The account pages of the user centre, each reached from its account page, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {
    /**
     * Built in the constructor, and JUnit makes a new instance for every test method, so no server
     * state is shared between tests; Backend's constructor also points the mumu.base.url property
     * at this server.
     */
    private final Backend backend;
    private final UnityPlayerActivity game;
    /**
     * Set by openAccountPage or by the guest test; text, type, tap and top all read it, so it must
     * be set before they are used.
     */
    private H5LaunchActivity screen;

    /** The game runs (the SDK is set up with it) and the backend stand-in is fresh. */
    public AccountPagesTest() throws Exception {
        backend = new Backend();
        // Consent is stored before the game is built, so no agreement screen is started.
        RuntimeEnvironment.getApplication().getSharedPreferences("taldalia_privacy", 0).edit().putBoolean("agreed", true).commit();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** Logs in by SMS and opens the user centre on its account page. */
    private void openAccountPage(String mobile) throws Exception {
        // processLogin receives the server's login answer, in the form the login screen hands it
        // on.
        WechatAuthHelper.processLogin(game, mobile, backend.login(mobile));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5LaunchActivity.class).putExtra("url", AccountUtils.getUserCenterUrl());
        screen = Robolectric.buildActivity(H5LaunchActivity.class, intent).setup().get();
        // The uid text is filled in only after the page has loaded the account, so a non-empty uid
        // marks the page as ready.
        until(() -> !text(R.id.mumu_sdk_account_uid).isEmpty());
    }

    /** The last SMS code sent to the mobile, or "". */
    private String sms(String mobile) {
        // A failed read comes back as "", so callers can poll until a code appears.
        try {
            return backend.phone("sms?mobile=" + mobile);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 5 ms, about five seconds; unlike Checkout.until it does not
        // assert, so a timeout shows up in the test's next assertion.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String text(int id) {
        TextView view = screen.findViewById(id);
        // A missing view reads as "", so until conditions can be checked before the page exists.
        return view == null ? "" : view.getText().toString();
    }

    /**
     * Every input row holds an edit text with the same id, so the row id chooses the field.
     */
    private void type(int row, String text) {
        ((TextView) screen.findViewById(row).findViewById(R.id.mumu_sdk_input_edittext)).setText(text);
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        // Drains the looper, so the work the click posts, such as a page change, has run before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment top() {
        // The fragment in the content container is the page currently shown.
        return screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void aChangedPhoneShowsOnTheAccountPage() throws Exception {
        openAccountPage("13800007001");
        assertTrue(text(R.id.mumu_sdk_account_mobile).contains("13800007001"));
        tap(R.id.mumu_sdk_account_mobile_btn);
        // Requests a code for the current number; the toast appears once the request has been
        // answered.
        tap(R.id.mumu_sdk_uc_change_phone_captcha_bt);
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        ((TextView) screen.findViewById(R.id.mumu_sdk_uc_change_phone_captcha)).setText("000000");
        tap(R.id.mumu_sdk_input_button);
        until(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) screen.findViewById(R.id.mumu_sdk_uc_change_phone_captcha)).setText(sms("13800007001"));
        tap(R.id.mumu_sdk_input_button);
        until(() -> top() instanceof BindPhoneFragment);

        type(R.id.mumu_sdk_edittext_layout_1, "13900007002");
        // The send button for the new number sits inside the second row, next to its code field.
        screen.findViewById(R.id.mumu_sdk_edittext_layout_2).findViewById(R.id.mumu_sdk_input_sms_btn).performClick();
        // Waits until the server holds a code for the new number before typing it.
        until(() -> !sms("13900007002").isEmpty());
        type(R.id.mumu_sdk_edittext_layout_2, sms("13900007002"));
        tap(R.id.mumu_sdk_input_button);
        // Waits for both conditions, because the account page appears first and shows the new
        // number only after it reloads the account.
        until(() -> top() instanceof AccountManageFragment && text(R.id.mumu_sdk_account_mobile).contains("13900007002"));
        assertTrue(text(R.id.mumu_sdk_account_mobile).contains("13900007002"));
    }

    @Test
    public void aFirstLoginPasswordIsSet() throws Exception {
        openAccountPage("13800007003");
        assertTrue(text(R.id.mumu_sdk_account_psw).contains("未设置"));
        tap(R.id.mumu_sdk_account_psw_btn);
        // With the field empty, the tap only shows the enter-password toast.
        tap(R.id.mumu_sdk_uc_password_setting_button);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.mumu_sdk_uc_password_setting)).setText("abc12345");
        tap(R.id.mumu_sdk_uc_password_setting_button);
        // Once the server accepts the password, the flow returns to the account page, where the
        // label changes from not set to set.
        until(() -> top() instanceof AccountManageFragment && text(R.id.mumu_sdk_account_psw).contains("已设置"));
        assertTrue(text(R.id.mumu_sdk_account_psw).contains("已设置"));
    }

    @Test
    public void backFromTheWebPartIsTheAccountPage() throws Exception {
        openAccountPage("13800007005");
        // This opens the web part as an H5Fragment in the same screen.
        tap(R.id.mumu_sdk_account_more);
        assertTrue(top() instanceof H5Fragment);
        // Back removes the web page, and the account page loads its data again.
        screen.onBackPressed();
        until(() -> !text(R.id.mumu_sdk_account_uid).isEmpty());
        assertTrue(top() instanceof AccountManageFragment);
    }

    @Test
    public void aPayPasswordIsSetWithAVerificationTicket() throws Exception {
        openAccountPage("13800007004");
        // Backend.sms registers the device and sends a code to this number; the code is then
        // passed to verifyCaptcha.
        String code = backend.sms("13800007004");
        Bundle args = new Bundle();
        args.putString("type", "type_update_pay_psw_wechat");
        // The ticket of a passed verification, as the WeChat one hands it on.
        args.putString("ticket", Backend.<TicketResponse>call(a -> MumuApi.getInstance().verifyCaptcha("13800007004", code, a)).value.ticket);
        // The page is opened directly with a type and a ticket, the arguments a passed
        // verification would hand it.
        Fragment page = new ModifyPswFragment();
        page.setArguments(args);
        screen.showFragment(page, true, "ModifyPswFragment");
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.mumu_sdk_edittext_layout_1, "123456");
        // The second entry does not match the first, so the mismatch toast shows and nothing is
        // sent.
        type(R.id.mumu_sdk_edittext_layout_2, "123465");
        tap(R.id.mumu_sdk_input_button);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(R.id.mumu_sdk_edittext_layout_2, "123456");
        tap(R.id.mumu_sdk_input_button);
        until(() -> top() instanceof AccountManageFragment && text(R.id.mumu_sdk_account_pay_psw).contains("已设置"));
        assertTrue(text(R.id.mumu_sdk_account_pay_psw).contains("已设置"));
    }

    @Test
    public void aGuestIsWarnedAndTheGameToldOfTheLogout() throws Exception {
        // The account is made from a password alone, and the ticket returned with it is used to
        // log in for a game uid and token.
        LoginResponse account = Backend.<LoginResponse>call(a -> MumuApi.getInstance().registerWithPassword("abc12345", a)).value;
        LoginResponse login = Backend.<LoginResponse>call(a -> MumuApi.getInstance().loginWithTicket(account.ticket, a)).value;
        game.OnShowLoginView();
        shadowOf(Looper.getMainLooper()).idle();
        // Only create is run on this screen, which is enough for notifyLogin to report the login.
        Robolectric.buildActivity(LaunchActivity.class, shadowOf(game).getNextStartedActivity()).create().get()
                .notifyLogin(new MuMuUser(login.gameUid, login.nickName, login.gameToken, 5));
        ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
        // Firing the next alarm the login scheduled is what leads the game to start the warning
        // screen.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        until(() -> shadowOf(game).peekNextStartedActivity() != null);
        screen = Robolectric.buildActivity(H5LaunchActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        assertTrue(text(R.id.mumu_sdk_warning_content).contains("游客"));
        tap(R.id.mumu_sdk_warning_btn);
        // The warning's button logs the player out: Unity is told OnRelogin Logout and the screen
        // finishes.
        assertTrue(UnityPlayer.messages.contains("SdkGameObject OnRelogin Logout"));
        assertTrue(screen.isFinishing());
    }
}
