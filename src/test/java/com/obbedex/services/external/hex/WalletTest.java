/*
 * Exercises the SDK wallet against a test backend that has one phone number logged in: coin
 * recharge, coupons, gifts, help dialogs and a full payment through PayDummyActivity. Each test
 * calls LaunchActivity.launchWallet on the game activity and builds the recorded intent into a
 * running screen with started(); checkout() does the same one level deeper for the payment screen.
 * Answers arrive off the main thread, so until() alternates sleeping with idling the looper until
 * a condition holds.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.PayDummyActivity;
import com.obbedex.services.usercenter.coupon.WebDialogFragment;
import com.netease.mpay.plugin.MPayPluginExecutor;
import com.obmelor.xianxia.R;
import com.obmelor.xianxia.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The wallet, reached as the user centre reaches it, after a login. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * The game activity, rebuilt before each test; every wallet screen is launched from it.
     */
    private Activity game;

    @Before
    public void login() throws Exception {
        // The number is logged into the test backend first, so every wallet request in a test runs
        // after the login.
        new Backend().login("13800001111");
        RuntimeEnvironment.getApplication().getSharedPreferences("taldalia_privacy", 0).edit().putBoolean("agreed", true).commit();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** The SDK screen the activity started last, running; Robolectric keeps each start in two lists. */
    private static LaunchActivity started(Activity from) {
        // Drops the plain record so that a later peek does not mistake it for a new start; the
        // for-result record carries the intent that is built.
        shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(LaunchActivity.class, shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Lets the main looper run while the backend answers, until the condition holds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 5 ms, a little over five seconds of sleeping; the final
        // assertTrue turns a timeout into a failure rather than going on with a false condition.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private LaunchActivity wallet(String tab) throws InterruptedException {
        LaunchActivity.launchWallet(game, tab);
        LaunchActivity screen = started(game);
        // The test treats the tab bar showing as the wallet being ready to read.
        until(() -> screen.findViewById(R.id.mumu_sdk_wallet_tab).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void eachTabOpensWithTheServersTabsAndRedDots() throws Exception {
        LaunchActivity coins = wallet("coin_recharge");
        GridView grid = coins.findViewById(R.id.mumu_sdk_coin_choices);
        // Reading the grid before its adapter is set would throw a NullPointerException at
        // getCount.
        until(() -> grid.getAdapter() != null);
        assertEquals(View.VISIBLE, coins.findViewById(R.id.mumu_sdk_display_coin).getVisibility());
        assertEquals(View.VISIBLE, coins.findViewById(R.id.mumu_sdk_wallet_tab_coupon_red_dot).getVisibility());
        assertEquals("0", ((TextView) coins.findViewById(R.id.mumu_sdk_coin_balance)).getText().toString());
        // Seven choices; in the payment test, index 1 is a fixed level and index 6 the custom
        // amount.
        assertEquals(7, grid.getAdapter().getCount());

        // Unread coupons make the server select the coupon tab when the whole wallet opens.
        LaunchActivity wallet = wallet("wallet");
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.mumu_sdk_display_coupon).getVisibility());
        // Opening on the coupon tab hides that tab's red dot, which stayed visible while the coin
        // tab was selected.
        assertEquals(View.GONE, wallet.findViewById(R.id.mumu_sdk_wallet_tab_coupon_red_dot).getVisibility());
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the row
     * has no such view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void anExchangedCouponComesFirstAndAnUnknownCodeIsRefused() throws Exception {
        LaunchActivity wallet = wallet("coupon");
        ViewGroup list = wallet.findViewById(R.id.mumu_sdk_uc_coupon_list);
        // The stamp is checked on the fifth of the five coupons, at index 4.
        until(() -> list.getChildCount() == 5);
        // The expired coupon is stamped.
        assertEquals(View.VISIBLE, list.getChildAt(4).findViewById(R.id.mumu_sdk_uc_coupon_item_status).getVisibility());
        EditText code = wallet.findViewById(R.id.mumu_sdk_uc_coupon_exchange_code);
        View exchange = wallet.findViewById(R.id.mumu_sdk_uc_coupon_exchange_btn);
        // A single space counts as blank, so a whitespace-only code leaves the button disabled.
        code.setText(" ");
        assertFalse(exchange.isEnabled());

        code.setText("xianxia88");
        exchange.performClick();
        // A good code adds a sixth row, and it lands at index 0, ahead of the older coupons.
        until(() -> list.getChildCount() == 6);
        assertEquals("8.8折券", text(list.getChildAt(0), R.id.mumu_sdk_uc_coupon_item_title));
        assertEquals("兑换成功，优惠券已放入钱包", ShadowToast.getTextOfLatestToast());

        // An unknown code shows the refusal toast and leaves the count at 6.
        code.setText("XIANXIA99");
        exchange.performClick();
        until(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, list.getChildCount());

        // The Enter key exchanges as the button does: a code, not a blank one.
        ShadowToast.reset();
        code.setText(" ");
        enter(code);
        code.setText("mumu2025");
        enter(code);
        // Also waits until no shown dialog is still showing, so the exchange has fully ended
        // before the toast check.
        until(() -> list.getChildCount() == 7 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertFalse(ShadowToast.showedToast("兑换码无效"));
    }

    /** A press of the keyboard's Enter key. */
    private static void enter(View field) {
        // Both down and up are sent, as a real key press would send them, so a listener acting on
        // either sees it.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void theCoinIntroAndCouponFaqOpenInADialogThatALoadErrorCloses() throws Exception {
        LaunchActivity wallet = wallet("coupon");
        wallet.findViewById(R.id.mumu_sdk_uc_coupon_notice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both the coupon FAQ and the coin intro open as a WebDialogFragment under the tag "g".
        WebDialogFragment page = (WebDialogFragment) wallet.getSupportFragmentManager().findFragmentByTag("g");
        WebView web = page.getDialog().findViewById(R.id.mumu_sdk_dialog_webview);
        assertEquals(MumuApi.getInstance().getCouponFaqUrl(), shadowOf(web).getLastLoadedUrl());

        // Calls the client's error callback directly with the page's own URL, as a failed load of
        // that page would.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", MumuApi.getInstance().getCouponFaqUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("页面加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        // The error removes the fragment, so the tag is free when the coin notice reuses it below.
        assertNull(wallet.getSupportFragmentManager().findFragmentByTag("g"));

        wallet.findViewById(R.id.mumu_sdk_wallet_tab_coin).performClick();
        wallet.findViewById(R.id.mumu_sdk_uc_coin_notice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page = (WebDialogFragment) wallet.getSupportFragmentManager().findFragmentByTag("g");
        web = page.getDialog().findViewById(R.id.mumu_sdk_dialog_webview);
        assertEquals(MumuApi.getInstance().getCoinIntroUrl(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aGiftCodeIsCopiedAnExpiredOneCannotBeAndCloseCancels() throws Exception {
        // The gift tab is not awaited through the tab bar; the list's adapter is what the test
        // waits for.
        LaunchActivity.launchWallet(game, "gift");
        LaunchActivity gifts = started(game);
        ListView list = gifts.findViewById(R.id.mumu_sdk_gift_list);
        until(() -> list.getAdapter() != null);
        // getView builds a fresh row from the adapter instead of reading the list's children, and
        // its click still copies.
        View gift = list.getAdapter().getView(0, null, list);
        gift.findViewById(R.id.mumu_sdk_gift_item_copy).performClick();
        String copied = gifts.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        // The code label is the prefix followed by the copied text, so the clipboard holds the
        // bare code.
        assertEquals("礼包码：" + copied, text(gift, R.id.mumu_sdk_gift_item_code));
        assertEquals("礼包码已复制", ShadowToast.getTextOfLatestToast());
        View expired = list.getAdapter().getView(1, null, list);
        // The second gift is expired: its copy button is gone and the outdated mark shows.
        assertEquals(View.GONE, expired.findViewById(R.id.mumu_sdk_gift_item_copy).getVisibility());
        assertEquals(View.VISIBLE, expired.findViewById(R.id.mumu_sdk_gift_item_outdated).getVisibility());

        gifts.findViewById(R.id.mumu_sdk_title_bar_close).performClick();
        assertTrue(gifts.isFinishing());
    }

    /** The checkout the wallet opened, showing its page. */
    private static LaunchActivity checkout(Activity wallet) throws InterruptedException {
        // The click may start the checkout later, so its start record is polled for before
        // started() consumes it.
        until(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        LaunchActivity pay = started(wallet);
        // The pay button works once the pay methods are in.
        until(() -> pay.getSupportFragmentManager().findFragmentByTag("fragment_tag_goods_info") != null
                && ((android.widget.TextView) pay.findViewById(R.id.mumu_sdk_pay_real_pay)).length() > 0);
        return pay;
    }

    @Test
    public void aPaidLevelEndsOnTheSuccessPageAndAnUnpaidCustomAmountStaysInTheBill() throws Exception {
        LaunchActivity wallet = wallet("coin_recharge");
        GridView grid = wallet.findViewById(R.id.mumu_sdk_coin_choices);
        until(() -> grid.getAdapter() != null);
        grid.getAdapter().getView(1, null, grid).performClick();
        LaunchActivity pay = checkout(wallet);
        // A fixed coin level reaches the goods page with PAY_TYPE 2.
        assertEquals(2, pay.getSupportFragmentManager().findFragmentByTag("fragment_tag_goods_info").getArguments().getInt("PAY_TYPE"));
        // The static paid flag is raised only around this payment and lowered before the custom
        // amount, which therefore stays unpaid in the bill.
        MPayPluginExecutor.paid = true;
        pay.findViewById(R.id.mumu_sdk_input_button).performClick();
        until(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        // This start is also recorded twice; the plain record is dropped and the for-result intent
        // is built into PayDummyActivity.
        shadowOf(pay).getNextStartedActivity();
        Intent provider = shadowOf(pay).getNextStartedActivityForResult().intent;
        Activity dummy = Robolectric.buildActivity(PayDummyActivity.class, provider).setup().get();
        until(dummy::isFinishing);
        MPayPluginExecutor.paid = false;
        // Hands the finished activity's result intent back to the pay screen with RESULT_OK, as
        // Android does when an activity started for a result returns.
        shadowOf(pay).receiveResult(provider, Activity.RESULT_OK, shadowOf(dummy).getResultIntent());
        until(() -> pay.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof CoinSuccessFragment);

        // The custom amount: 12 yuan at the wallet's rate.
        grid.getAdapter().getView(6, null, grid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) wallet.findViewById(R.id.mumu_sdk_coin_custom_amount)).setText("12");
        // 12 yuan gives 120 coins, ten per yuan; at the same rate the paid level's 30.00 gives the
        // 300 balance checked at the end.
        assertEquals("可获得120MuMu币", text(wallet.getWindow().getDecorView(), R.id.mumu_sdk_coin_custom_coins));
        wallet.findViewById(R.id.mumu_sdk_coin_custom_pay).performClick();
        // The checkout is closed without paying, which leaves a 12.00 bill marked unpaid.
        checkout(wallet).findViewById(R.id.mumu_sdk_close_btn).performClick();

        wallet.goBack();
        wallet.findViewById(R.id.mumu_sdk_title_bar_link).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView bill = wallet.findViewById(R.id.mumu_sdk_wallet_bill_list);
        // Newest first: the unpaid 12.00 at index 0 and the paid 30.00 at index 1.
        until(() -> bill.getAdapter().getCount() == 2);
        assertEquals("12.00元 · 未支付", text(bill.getAdapter().getView(0, null, bill), R.id.mumu_sdk_wallet_bill_status));
        assertEquals("30.00元 · 已到账", text(bill.getAdapter().getView(1, null, bill), R.id.mumu_sdk_wallet_bill_status));
        wallet.goBack();
        // Back on the coin page, the balance reads 300, that is 30 yuan at ten coins each.
        until(() -> "300".equals(text(wallet.getWindow().getDecorView(), R.id.mumu_sdk_coin_balance)));
    }
}
