/*
 * Takes the Checkout helper's pay page to the coupon list and back twice: once choosing the first
 * row, which keeps the full price, and once choosing the second row and confirming, which lowers
 * it.
 */
package com.obbedex.services.usercenter.coupon;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.obbedex.services.external.hex.Checkout;
import com.obbedex.services.external.hex.GoodsInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponSelectFragmentTest {

    /** "No coupon" (the list's first row) gives the full 19.99, to the fen; a coupon then lowers it. */
    @Test
    public void noCouponKeepsThePriceToTheFenAndACouponLowersIt() throws Exception {
        Checkout checkout = new Checkout(19.99);
        checkout.tap("mumu_sdk_pay_coupon_arrow");
        // More than two rows means the list holds the no-coupon row and at least one coupon, so
        // item 1 below is a coupon.
        Checkout.until(() -> checkout.page() instanceof CouponSelectFragment && list(checkout).getCount() > 2);
        list(checkout).getChildAt(0).performClick();
        Checkout.until(() -> checkout.page() instanceof GoodsInfoFragment && checkout.text("mumu_sdk_pay_real_pay").equals("¥19.99"));
        checkout.tap("mumu_sdk_pay_coupon_arrow");
        Checkout.until(() -> checkout.page() instanceof CouponSelectFragment && list(checkout).getCount() > 2);
        list(checkout).performItemClick(null, 1, 0);
        checkout.tap("mumu_sdk_coupon_set_btn");
        Checkout.until(() -> checkout.page() instanceof GoodsInfoFragment);
        // 19.99 with the chosen coupon gives 18.99, one yuan off.
        assertEquals("¥18.99", checkout.text("mumu_sdk_pay_real_pay"));
    }

    private static ListView list(Checkout checkout) {
        return (ListView) checkout.view("mumu_sdk_uc_coupon_select_list");
    }
}
