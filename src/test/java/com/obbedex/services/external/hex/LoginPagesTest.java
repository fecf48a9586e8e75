/*
 * Drives the login screen the game opens, from the game activity's showLoginView through the pages
 * to the message the game receives. setUp stores the privacy agreement, empties the recorded
 * UnityPlayer messages and builds the game activity. open then builds LaunchActivity from the
 * intent the game requested. page, field, type and tap all act on the fragment in the content
 * container. A login counts as done once a message starting with "SdkGameObject OnloginOnFinish"
 * has been recorded.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.login.WebVerifyFragment;
import com.obbedex.services.login.optimize.view.MuMuWechatLoginLayout;
import com.obmelor.xianxia.R;
import com.obmelor.xianxia.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The new login pages from the game's login call: each takes its input, asks the backend and hands the login on. */
@RunWith(RobolectricTestRunner.class)
public class LoginPagesTest {
    /**
     * Fresh for each test; supplies SMS codes, logins made ahead of time, and phone-side requests
     * such as the scan.
     */
    private Backend backend;
    private UnityPlayerActivity game;
    private LaunchActivity screen;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        // Committed synchronously, so the flag is stored before the game activity below is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("taldalia_privacy", 0).edit().putBoolean("agreed", true).commit();
        // messages is static and outlives each test, so it is cleared to keep loggedIn from seeing
        // an earlier test's login.
        UnityPlayer.messages.clear();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** The game asks for a login: the SDK's screen opens on its first page. */
    private void open() {
        game.showLoginView();
        shadowOf(Looper.getMainLooper()).idle();
        // The login screen is built from the intent showLoginView asked to start, then idled so
        // its first page has a view.
        screen = Robolectric.buildActivity(LaunchActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock and the backend run until the condition holds. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds, each sleeping 5 ms for background work and moving the looper clock 50
        // ms so delayed posts also run, which is 20 seconds of looper time at most.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private Fragment page() {
        return screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private TextView field(int layout) {
        // The row is found first, then the edit text inside it, because every row uses the same
        // inner id.
        return page().getView().findViewById(layout).findViewById(R.id.mumu_sdk_input_edittext);
    }

    private void type(int layout, String text) {
        field(layout).setText(text);
    }

    /** Taps half a second after the last, as the pages take no quicker taps. */
    private void tap(int id) {
        // 600 ms is past the half second the pages require, counted on the looper clock rather
        // than in wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        page().getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean loggedIn() {
        return UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("SdkGameObject OnloginOnFinish"));
    }

    /** After three wrong passwords the login passes a web check: closed, it leaves no session. */
    @Test
    public void passwordLoginTellsAWrongPasswordAndLogsInPastTheWebCheck() throws Exception {
        // A password account is registered and saved to local history; the screen then opens on
        // AccountLoginFragment.
        LoginResponse id = Backend.<LoginResponse>call(a -> MumuApi.getInstance().registerWithPassword("abc12345", a)).value;
        AccountUtils.saveAccount(id);
        // Two wrong passwords are sent to the backend before the page opens; the page's own wrong
        // try makes three, after which the right password has to pass the web check.
        for (int i = 0; i < 2; i++) {
            Backend.call(a -> MumuApi.getInstance().loginWithPassword(String.valueOf(id.uid), "abc1234", a));
        }
        open();
        assertTrue(page() instanceof AccountLoginFragment);
        type(R.id.mumu_sdk_edittext_layout_1, String.valueOf(id.uid));
        type(R.id.mumu_sdk_edittext_layout_2, "abc1234");
        // The agreement is ticked before submitting.
        tap(R.id.mumu_sdk_protocol_check_box);
        tap(R.id.mumu_sdk_input_button);
        TextView error = screen.findViewById(R.id.mumu_sdk_error_tip);
        // The error text is filled in only after the backend answers.
        until(() -> error.getText().length() > 0);
        assertEquals("账号或密码错误", error.getText().toString());
        type(R.id.mumu_sdk_edittext_layout_2, "abc12345");
        tap(R.id.mumu_sdk_input_button);
        until(() -> page() instanceof WebVerifyFragment);
        // Closing the web check goes back to the account page with no session and no login
        // message, and the typed uid is kept.
        tap(R.id.mumu_sdk_h5_close);
        assertTrue(page() instanceof AccountLoginFragment);
        assertEquals(null, ConfigManager.getInstance().getCurrentSession());
        assertFalse(loggedIn());
        assertEquals(String.valueOf(id.uid), field(R.id.mumu_sdk_edittext_layout_1).getText().toString());
        // Submitting again then logs in, and the screen finishes.
        tap(R.id.mumu_sdk_input_button);
        until(this::loggedIn);
        assertTrue(screen.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAgreementLineShowsWhole() {
        open();
        assertEquals(1, ((TextView) screen.findViewById(R.id.mumu_sdk_protocol_content_2)).getLineCount());
    }

    /** The other ways come over the account page, which keeps each field's text for the way back. */
    @Test
    public void backFromTheOtherWaysFindsTheAccountPageAsLeft() throws Exception {
        // With a saved account, login_option2 leads to OtherLoginFragment; without one, as in the
        // registration test, the same id leads to PasswordRegisterFragment.
        AccountUtils.saveAccount(new LoginResponse());
        open();
        type(R.id.mumu_sdk_edittext_layout_1, "10001");
        type(R.id.mumu_sdk_edittext_layout_2, "Secret99");
        tap(R.id.mumu_sdk_login_option2);
        assertTrue(page() instanceof OtherLoginFragment);
        // Back removes the other ways page, and the account page under it still holds the typed
        // text.
        screen.onBackPressed();
        assertEquals("10001", field(R.id.mumu_sdk_edittext_layout_1).getText().toString());
        assertEquals("Secret99", field(R.id.mumu_sdk_edittext_layout_2).getText().toString());
    }

    @Test
    public void registrationAfterTheAgreementDialogBindsAPhoneAndLogsIn() throws Exception {
        open();
        tap(R.id.mumu_sdk_login_option2);
        assertTrue(page() instanceof PasswordRegisterFragment);
        type(R.id.mumu_sdk_edittext_layout_2, "abc12345");
        tap(R.id.mumu_sdk_input_button);
        // The agreement dialog's first button accepts, and the history provider then reports the
        // agreement as accepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.mumu_sdk_tip_button_1).performClick();
        until(() -> page() instanceof BindMobileFragment);
        assertTrue(screen.getHistoryProvider().isProtocolAccepted());
        type(R.id.mumu_sdk_edittext_layout_1, "13900001111");
        // The SMS code the backend issued for this mobile; after binding, the session's mobile is
        // this number.
        type(R.id.mumu_sdk_edittext_layout_2, backend.sms("13900001111"));
        tap(R.id.mumu_sdk_input_button);
        until(this::loggedIn);
        assertEquals("13900001111", ConfigManager.getInstance().getCurrentSession().getMobile());
    }

    @Test
    public void wechatCodeWaitsForTheAgreementAndAFirstScanLeadsToBindingAPhone() throws Exception {
        open();
        // This option shows the QR login layout.
        tap(R.id.mumu_sdk_login_option);
        MuMuWechatLoginLayout qr = screen.findViewById(R.id.mumu_sdk_wechat_login_layout);
        // A real sleep plus idle gives any ticket request time to answer; the ticket must still be
        // null because the agreement is unticked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ReflectionHelpers.getField(qr, "wechatTicket"));
        tap(R.id.mumu_sdk_protocol_check_box);
        // The ticket field is read by reflection; it is fetched only once the agreement is ticked.
        until(() -> ReflectionHelpers.getField(qr, "wechatTicket") != null);
        // Tells the backend the code was scanned with this ticket and a new scanner id, as a phone
        // would; a first scan leads to BindMobileFragment with page type 8.
        backend.phone("scan?wechat_ticket=" + ReflectionHelpers.getField(qr, "wechatTicket") + "&wechat_id=wx_lin");
        until(() -> page() instanceof BindMobileFragment);
        assertEquals(8, ((BindMobileFragment) page()).getPageType());
    }

    @Test
    public void savedAccountsDropDownFillsOneAndForgetsAnother() throws Exception {
        // Two saved accounts that only have their uids set.
        for (int uid : new int[] {10001, 10002}) {
            LoginResponse saved = new LoginResponse();
            saved.uid = uid;
            AccountUtils.saveAccount(saved);
        }
        open();
        // The drop arrow shows only once the history loads, so the test waits for it.
        until(() -> screen.findViewById(R.id.mumu_sdk_input_drop_view).isShown());
        tap(R.id.mumu_sdk_input_drop_view);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The list is the second child of the popup's content.
        ListView list = (ListView) ((ViewGroup) popup.getContentView()).getChildAt(1);
        // The lift of a drag that the list took over from a row (the press went to the row) leaves it open; a tap closes it.
        View.OnTouchListener touch = shadowOf(list).getOnTouchListener();
        // An UP with no DOWN before it, as when the list took over a drag, leaves the popup open;
        // a DOWN and then an UP at the same point closes it.
        touch.onTouch(list, MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 10, 20, 0));
        assertTrue(popup.isShowing());
        touch.onTouch(list, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        touch.onTouch(list, MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 20, 0));
        assertFalse(popup.isShowing());
        // Removing the second row leaves one saved account; after that, row 0 fills 10002 into the
        // field.
        list.getChildAt(1).findViewById(R.id.mumu_sdk_input_share_remove).performClick();
        until(() -> AccountUtils.loadHistory(screen, 2).size() == 1);
        list.getChildAt(0).performClick();
        assertEquals("10002", ((TextView) screen.findViewById(R.id.mumu_sdk_input_edittext)).getText().toString());
    }

    @Test
    public void switchingAccountAndLoggingOutEndTheSession() throws Exception {
        open();
        // Logs a mobile in at the backend, then hands the current session, converted with 1, to
        // notifyLogin as the pages would.
        backend.login("13900002222");
        screen.notifyLogin(ConfigManager.getInstance().getCurrentSession().convert(1));
        until(this::loggedIn);
        // switchAccount sends the game "OnRelogin Logout" and ends the user session.
        game.switchAccount();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.messages.contains("SdkGameObject OnRelogin Logout"));
        assertFalse(UserSession.getInstance().isLogin());

        // Cleared so the second check sees only the message from logOut.
        UnityPlayer.messages.clear();
        open();
        screen.notifyLogin(ConfigManager.getInstance().getCurrentSession().convert(1));
        // logOut starts a LaunchActivity showing a fragment tagged "g"; its second button
        // confirms, which ends the session and finishes the game activity.
        game.logOut();
        shadowOf(Looper.getMainLooper()).idle();
        LaunchActivity quit = Robolectric.buildActivity(LaunchActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        quit.getSupportFragmentManager().findFragmentByTag("g").getView().findViewById(R.id.mumu_sdk_input_button_2).performClick();
        assertTrue(UnityPlayer.messages.contains("SdkGameObject OnRelogin Logout"));
        assertFalse(UserSession.getInstance().isLogin());
        assertTrue(game.isFinishing());
    }
}
