package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkCoinPayParamFactoryTest {

    /** With the pay password typed, coins that cover the price pay the order, as the hub hears. */
    @Test
    public void coinsThatCoverThePricePayTheOrder() throws Exception {
        Checkout checkout = new Checkout(6, 6, "123456");
        checkout.payWithCoins("123456");
        Checkout.until(() -> checkout.page() instanceof SdkCoinPayParamFactory);
        assertEquals("MuMu币抵扣：¥6.00", checkout.text("mumu_sdk_coin_pay_deduct"));
        checkout.tap("mumu_sdk_coin_pay_btn");
        Checkout.until(() -> checkout.page() instanceof PayResultFactory);
        assertEquals("支付成功", checkout.text("mumu_sdk_pay_result_title"));
        checkout.tap("mumu_sdk_close_btn");
        checkout.destroy();
        assertEquals(List.of("0 success"), checkout.hub);
    }

    /** Too few coins are put in and the rest goes to the pay method chosen, here left unpaid. */
    @Test
    public void tooFewCoinsLeaveTheRestToThePayMethod() throws Exception {
        Checkout checkout = new Checkout(30, 6, "123456");
        checkout.payWithCoins("123456");
        Checkout.until(() -> checkout.page() instanceof SdkCoinPayParamFactory);
        assertEquals("还需支付：¥24.00", checkout.text("mumu_sdk_coin_pay_rest"));
        checkout.tap("mumu_sdk_coin_pay_btn");
        checkout.provider();
        assertEquals("支付失败", checkout.text("mumu_sdk_pay_result_title"));
    }
}
