package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {
    private final MumuApi api = MumuApi.getInstance();

    @Test
    public void smsLoginRegistersAndAPasswordThenLogsInByUid() throws Exception {
        Backend backend = new Backend();
        LoginResponse first = backend.login("13800001111");
        assertTrue(first.register);
        assertTrue(first.bindMobile);
        assertFalse(first.setPsw);

        assertEquals(0, Backend.call(a -> api.setPassword(first.userToken, "secret66", a)).code);
        LoginResponse again = Backend.<LoginResponse>call(a -> api.fetchByTicketPair(String.valueOf(first.uid), "secret66", a)).value;
        assertEquals(first.gameUid, again.gameUid);
        assertTrue(again.setPsw);
        assertFalse(again.register);
    }

    @Test
    public void aWrongSmsCodeReachesOnError() throws Exception {
        Backend backend = new Backend();
        String code = backend.sms("13800002222");
        String wrong = code.equals("123456") ? "654321" : "123456";

        Backend.Answer<LoginResponse> answer = Backend.call(a -> api.fetchByEmailPair("13800002222", wrong, a));
        assertEquals(4004, answer.code);
        assertEquals("验证码错误或已过期", answer.msg);
    }

    @Test
    public void aRefusedInputLeavesTheVerificationForTheNextTry() throws Exception {
        Backend backend = new Backend();
        backend.login("13800004444");
        String code = backend.sms("13800004444");
        String ticket = Backend.<TicketResponse>call(a -> api.verifyCaptcha("13800004444", code, a)).value.ticket;
        String next = backend.sms("13900004444");
        String wrong = next.equals("123456") ? "654321" : "123456";
        assertEquals(4004, Backend.call(a -> api.fetchByKeyTriple("13900004444", wrong, ticket, a)).code);
        assertEquals(0, Backend.call(a -> api.fetchByKeyTriple("13900004444", next, ticket, a)).code);

        String again = backend.sms("13900004444");
        String payTicket = Backend.<TicketResponse>call(a -> api.verifyCaptcha("13900004444", again, a)).value.ticket;
        assertEquals(4015, Backend.call(a -> api.modifyPassword(true, payTicket, "12345", a)).code);
        assertEquals(0, Backend.call(a -> api.modifyPassword(true, payTicket, "123456", a)).code);
    }

    @Test
    public void bindingAMobileThatHasItsOwnAccountAnswers2001() throws Exception {
        Backend backend = new Backend();
        backend.login("13800003333");
        LoginResponse registered = Backend.<LoginResponse>call(a -> api.fetchSignedPassword("secret66", a)).value;
        String code = backend.sms("13800003333");

        // 2001 goes on as a login (BindPhoneFragment takes it in onResult); a plain callback sees an error.
        Backend.Answer<LoginResponse> bound = Backend.call(a -> api.fetchOrderStatus(registered.ticket, "13800003333", code, a));
        assertEquals(2001, bound.code);
        assertEquals("该手机号已有账号，已为你登录该账号", bound.msg);
    }
}
