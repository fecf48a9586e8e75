/*
 * One Robolectric test of the checkout: an order at price 6, paid with the fourth method and left
 * unpaid by the pay screen, ends on the failed result page naming that method.
 */
package com.obbedex.services.activity;

import static org.junit.Assert.assertEquals;

import com.obbedex.services.external.hex.Checkout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayDummyActivityTest {

    /** The provider stand-in answers unpaid through the pay layer: the failed page. */
    @Test
    public void anAppPaymentLeftUnpaidShowsTheFailedPage() throws Exception {
        Checkout checkout = new Checkout(6);
        checkout.tap("mumu_sdk_pay_method_4");
        checkout.tap("mumu_sdk_input_button");
        // Runs the pay screen and hands its result back to the checkout.
        checkout.provider();
        assertEquals("支付失败", checkout.text("mumu_sdk_pay_result_title"));
        assertEquals("微信支付", checkout.text("mumu_sdk_pay_result_channel"));
    }
}
