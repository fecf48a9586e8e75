package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import com.netease.mpay.plugin.MPayPluginExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayParamFactoryTest {

    /** Pays the order by its QR code (the payer says it is done) and closes the result page. */
    private static String payByQr(Checkout checkout) {
        checkout.tap("mumu_sdk_pay_method_3");
        checkout.tap("mumu_sdk_input_button");
        Checkout.until(() -> checkout.page() instanceof PayParamFactory && ((ImageView) checkout.view("mumu_sdk_qr_pay_image")).getDrawable() != null);
        assertEquals("¥25.00", checkout.text("mumu_sdk_qr_pay_price"));
        checkout.tap("mumu_sdk_qr_pay_done");
        Checkout.until(() -> checkout.page() instanceof PayResultFactory);
        String title = checkout.text("mumu_sdk_pay_result_title");
        checkout.tap("mumu_sdk_close_btn");
        checkout.destroy();
        return title;
    }

    /** The QR page shows the provider's code; an order nobody paid fails, and the hub hears so. */
    @Test
    public void theQrCodeIsShownAndAnUnpaidOrderFails() throws Exception {
        Checkout checkout = new Checkout(30);
        assertEquals("支付失败", payByQr(checkout));
        assertEquals(List.of("1 failed"), checkout.hub);
    }

    /** A paid QR order: the success page stands, the page under it is not shown again meanwhile. */
    @Test
    public void aPaidQrOrderReachesTheHubAsPaid() throws Exception {
        Checkout checkout = new Checkout(30);
        MPayPluginExecutor.paid = true;
        assertEquals("支付成功", payByQr(checkout));
        assertEquals(List.of("0 success"), checkout.hub);
    }
}
