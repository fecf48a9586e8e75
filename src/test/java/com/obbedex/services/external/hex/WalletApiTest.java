package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletApiTest {
    private final MumuApi api = MumuApi.getInstance();

    @Test
    public void aCoinOrderStaysUnpaidAndAnExchangeCodeGivesOneCoupon() throws Exception {
        new Backend().login("13800007777");

        CoinChoicesResponse.Data coins = Backend.<CoinChoicesResponse>call(a -> api.fetchUserInfo(a)).value.data;
        CoinChoicesResponse.CoinChoice six = coins.choices.get(0);
        assertEquals(60, six.coins);
        String order = Backend.<CoinOrderResponse>call(a -> api.fetchAmountRecords(six.price, six.coins, six.getChoiceId(), a)).value.data.orderId;
        PayOrderResponse2.PayOrderData state = Backend.<PayOrderResponse2>call(a -> api.fetchOrder(order, a)).value.data;
        assertEquals(order, state.orderId);
        assertEquals(0, state.status);

        assertEquals("满50减10", Backend.<CouponExchangeResponse>call(a -> api.fetchByCode("mumu2025", a)).value.getInfo().getTitle());
        assertEquals(4023, Backend.call(a -> api.fetchByCode("MUMU2025", a)).code);
        WalletInfoResponse.Data wallet = Backend.<WalletInfoResponse>call(a -> api.fetchUnusedCoins(a)).value.data;
        assertEquals(6, wallet.coupon.unReadCount);
        assertTrue(wallet.coupon.isSelected);
        assertEquals(6, Backend.<CouponListResponse>call(a -> api.fetchExpiredCoupons(a)).value.getCoupons().size());
        assertTrue(Backend.<GiftListResponse>call(a -> api.fetchAgreement(a)).value.getGiftList().get(1).isExpired());
    }
}
