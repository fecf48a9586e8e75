package com.obbedex.services.external.hex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.plugin.MPayPluginExecutor;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.PayDummyActivity;
import com.obbedex.services.activity.ResourceHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * For the checkout tests: a logged-in player buys goods at a price through the hub, and the SDK's
 * screen opens on the checkout; hub holds what the hub's onPay heard ("code msg").
 */
public final class Checkout {
    public final List<String> hub = new ArrayList<>();
    public final LaunchActivity screen;
    private final ActivityController<LaunchActivity> controller;

    public Checkout(double price) throws Exception {
        this(price, 0, null);
    }

    /**
     * With coins bought first for coinYuan (a price level of the wallet), paid as a provider would
     * report it, and with the pay password set when one is given (verified by an SMS code).
     */
    public Checkout(double price, int coinYuan, String payPassword) throws Exception {
        MPayPluginExecutor.paid = false;
        Backend backend = new Backend();
        backend.login("13800007777");
        MumuApi api = MumuApi.getInstance();
        if (coinYuan > 0) {
            String order = Backend.<CoinOrderResponse>call(a -> api.createCoinOrder(coinYuan, coinYuan * 10, 1, a)).value.data.orderId;
            new URL(backend.base + "pay/notify?order_id=" + order).openStream().close();
        }
        if (payPassword != null) {
            String code = backend.sms("13900007777");
            String ticket = Backend.<TicketResponse>call(a -> api.verifyCaptcha("13900007777", code, a)).value.ticket;
            Backend.call(a -> api.modifyPassword(true, ticket, payPassword, a));
        }
        Api.getInstance().register((HubAction) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{HubAction.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onPay")) {
                        hub.add(args[0] + " " + args[1]);
                    }
                    return null;
                }));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Api.getInstance().init(game);
        PayInfo info = new PayInfo();
        info.goodsId = "xy";
        info.goodsName = "仙玉";
        info.actualPrice = price;
        Api.getInstance().pay(game, info);
        // Robolectric keeps each start in two lists; taking it from both leaves them for the pay screen.
        shadowOf(game).getNextStartedActivity();
        controller = Robolectric.buildActivity(LaunchActivity.class, shadowOf(game).getNextStartedActivityForResult().intent).setup();
        screen = controller.get();
        until(() -> page() instanceof GoodsInfoFragment && text("mumu_sdk_pay_real_pay").length() > 0);
    }

    public Fragment page() {
        return screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    public View view(String id) {
        return page().getView().findViewById(ResourceHelper.getResId("id", id));
    }

    public String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    public void tap(String id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the coins, pays, and types the pay password into its prompt. */
    public void payWithCoins(String typed) {
        tap("mumu_sdk_coin_container");
        tap("mumu_sdk_input_button");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(typed);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Ends the screen as Android does once it has finished. */
    public void destroy() {
        controller.pause().stop().destroy();
    }

    /** Runs the pay screen the checkout starts, and hands its answer back. */
    public void provider() {
        until(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        PayDummyActivity pay = Robolectric.buildActivity(PayDummyActivity.class, started.intent).setup().get();
        until(pay::isFinishing);
        shadowOf(screen).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds (the server answers on worker threads). */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
