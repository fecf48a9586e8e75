package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayParamFactoryTest {

    /** The QR page shows the provider's code; an order nobody paid fails when the payer says it is done. */
    @Test
    public void theQrCodeIsShownAndAnUnpaidOrderFails() throws Exception {
        Checkout checkout = new Checkout(30);
        checkout.tap("mumu_sdk_pay_method_3");
        checkout.tap("mumu_sdk_input_button");
        Checkout.until(() -> checkout.page() instanceof PayParamFactory && ((ImageView) checkout.view("mumu_sdk_qr_pay_image")).getDrawable() != null);
        assertEquals("¥25.00", checkout.text("mumu_sdk_qr_pay_price"));
        checkout.tap("mumu_sdk_qr_pay_done");
        Checkout.until(() -> checkout.page() instanceof PayResultFactory);
        assertEquals("支付失败", checkout.text("mumu_sdk_pay_result_title"));
    }
}
