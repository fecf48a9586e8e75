package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WechatQrApiTest {
    private final MumuApi api = MumuApi.getInstance();

    @Test
    public void aNewWechatUserIsAskedToBindAMobileAfterTheScan() throws Exception {
        Backend backend = new Backend();
        QrcodeResponse qr = Backend.<QrcodeResponse>call(a -> api.fetchNotice(a)).value;
        assertTrue(qr.getQrcodeUrl().startsWith(backend.base));

        assertEquals(1302, Backend.call(a -> api.fetchSignedUser(qr.getWechatTicket(), a)).code);
        backend.phone("scan?wechat_ticket=" + qr.getWechatTicket() + "&wechat_id=wx-lin");
        LoginResponse scanned = Backend.<LoginResponse>call(a -> api.fetchSignedUser(qr.getWechatTicket(), a)).value;
        assertEquals(3002, scanned.code);

        String code = backend.sms("13800004444");
        LoginResponse bound = Backend.<LoginResponse>call(a -> api.fetchOrderStatus(scanned.ticket, "13800004444", code, a)).value;
        assertEquals(scanned.uid, bound.uid);
        assertTrue(bound.isBindWechat);
        assertTrue(bound.bindMobile);
    }
}
