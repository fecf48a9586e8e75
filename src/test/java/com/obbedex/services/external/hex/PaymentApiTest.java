package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentApiTest {
    private final MumuApi api = MumuApi.getInstance();

    @Test
    public void aFiftyYuanOrderGetsItsBestCouponAndTheReasonsForTheOthers() throws Exception {
        new Backend().login("13800006666");

        PayMethodsInfo methods = Backend.<PayMethodsInfo>call(a -> api.fetchPayMethods(1, a)).value;
        assertEquals(5, methods.items.size());
        assertEquals("payment_alipay_app", methods.defaultChoice);

        CouponOrderResult best = Backend.<CouponOrderResult>call(a -> api.fetchCouponOrder(5000, 1, a)).value;
        assertEquals(3, best.getUsableCount());
        assertEquals(500, best.getOrderInfo().getDeductPrice());
        assertEquals(4500, best.getOrderInfo().getShouldPay());

        CouponQueryResponse query = Backend.<CouponQueryResponse>call(a -> api.fetchByKey(2000, best.getOrderInfo().getCouponId(), a)).value;
        assertEquals(best.getOrderInfo().getCouponId(), query.getCoupons().get(0).getId());
        assertEquals(4, query.getCoupons().size());
        assertEquals("满30元可用", query.getReasons().get(0).getReason());
        assertEquals("未到使用时间", query.getReasons().get(1).getReason());
    }
}
