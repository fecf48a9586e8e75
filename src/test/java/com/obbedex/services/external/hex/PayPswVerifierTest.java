/*
 * Checks that paying with coins and a wrong pay password shows the wrong password toast and leaves
 * the checkout page on top.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayPswVerifierTest {

    @Test
    public void aWrongPayPasswordStaysOnTheCheckout() throws Exception {
        // Price 6, 6 coins and pay password 123456; 654321 is typed instead.
        Checkout checkout = new Checkout(6, 6, "123456");
        checkout.payWithCoins("654321");
        // The toast comes after the backend answers, so the test polls for it.
        Checkout.until(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(checkout.page() instanceof GoodsInfoFragment);
    }
}
