package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayPswVerifierTest {

    /** Coins with the pay password typed: the coin page, whose confirmation pays the order. */
    @Test
    public void theRightPayPasswordLetsTheCoinsPay() throws Exception {
        Checkout checkout = payWithCoins("123456");
        Checkout.until(() -> checkout.page() instanceof SdkCoinPayParamFactory);
        assertEquals("MuMu币抵扣：¥6.00", checkout.text("mumu_sdk_coin_pay_deduct"));
        checkout.tap("mumu_sdk_coin_pay_btn");
        Checkout.until(() -> checkout.page() instanceof PayResultFactory);
        assertEquals("支付成功", checkout.text("mumu_sdk_pay_result_title"));
    }

    @Test
    public void aWrongPayPasswordStaysOnTheCheckout() throws Exception {
        Checkout checkout = payWithCoins("654321");
        Checkout.until(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(checkout.page() instanceof GoodsInfoFragment);
    }

    private static Checkout payWithCoins(String typed) throws Exception {
        Checkout checkout = new Checkout(6, 6, "123456");
        checkout.tap("mumu_sdk_coin_container");
        checkout.tap("mumu_sdk_input_button");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(typed);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return checkout;
    }
}
