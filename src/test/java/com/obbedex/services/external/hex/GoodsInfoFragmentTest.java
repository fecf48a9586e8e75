/*
 * Exercises the checkout page through the Checkout helper. The helper is built with a price and,
 * optionally, a coin balance and a pay password. The tests check the text on the page and the
 * result line that reaches the hub list. Every assertion on hub comes after tapping close and
 * calling destroy. Tests that set MPayPluginExecutor.paid expect the provider step to report
 * success.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.plugin.MPayPluginExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoodsInfoFragmentTest {

    @Test
    public void theCheckoutShowsTheGoodsAndThePriceLessTheBestCoupon() throws Exception {
        // For a price of 6 the list price shows ¥6, and the amount to pay shows ¥5.00, one less,
        // after the best coupon.
        Checkout checkout = new Checkout(6);
        assertEquals("仙玉", checkout.text("mumu_sdk_pay_item_name"));
        assertEquals("¥6", checkout.text("mumu_sdk_pay_price"));
        assertEquals("¥5.00", checkout.text("mumu_sdk_pay_real_pay"));
    }

    @Test
    public void closingTheCheckoutReportsTheCancelToTheHub() throws Exception {
        Checkout checkout = new Checkout(30);
        // Closing without paying leaves the hub with the single entry "1 canceled".
        checkout.tap("mumu_sdk_close_btn");
        checkout.destroy();
        assertEquals(List.of("1 canceled"), checkout.hub);
    }

    /** A test may set the provider stand-in to paid: the success page, then code 0 for the hub. */
    @Test
    public void aPaidProviderShowsTheSuccessPageAndTheHubGetsZero() throws Exception {
        Checkout checkout = new Checkout(30);
        // paid is a static flag, set before the pay tap so the provider step that follows reports
        // success.
        MPayPluginExecutor.paid = true;
        checkout.tap("mumu_sdk_input_button");
        checkout.provider();
        assertEquals("支付成功", checkout.text("mumu_sdk_pay_result_title"));
        checkout.tap("mumu_sdk_close_btn");
        checkout.destroy();
        assertEquals(List.of("0 success"), checkout.hub);
    }

    /** Coins without a pay password: the guide, whose button leads back to the checkout. */
    @Test
    public void payingWithCoinsWithoutAPayPasswordShowsTheGuide() throws Exception {
        // Arguments are price, coin balance and pay password: price 6, 6 coins and no pay
        // password, which is what brings up the guide.
        Checkout checkout = new Checkout(6, 6, null);
        // Selecting the coin container switches the method to coins before the pay button is
        // tapped.
        checkout.tap("mumu_sdk_coin_container");
        checkout.tap("mumu_sdk_input_button");
        assertTrue(checkout.page() instanceof SetPasswordGuideFragment);
        checkout.tap("mumu_sdk_psw_set_btn");
        assertTrue(checkout.page() instanceof GoodsInfoFragment);
    }
}
