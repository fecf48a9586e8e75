package com.obbedex.services.external.hex;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obbedex.backend.BackendServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/** For the tests: a fresh backend stand-in, one call run to its answer, and a login. */
public final class Backend {
    final String base;

    public Backend() throws IOException {
        base = BackendServer.start(0);
        System.setProperty("mumu.base.url", base);
    }

    /** The answer a callback got on the main thread (WeChat polls count 1302 and 3002 as answers). */
    static final class Answer<T extends BaseResponse> extends ApiCallback<T> {
        T value;
        int code = -2;
        String msg;

        Answer() {
            super(null);
        }

        @Override
        public void onSuccess(T t) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            value = t;
            code = t.code;
        }

        @Override
        public void onFailure(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    /** Makes the call, then lets the main looper run until its callback has answered. */
    static <T extends BaseResponse> Answer<T> call(Consumer<Answer<T>> request) throws InterruptedException {
        Answer<T> answer = new Answer<>();
        request.accept(answer);
        for (int i = 0; i < 2000 && answer.code == -2; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }

    /** What the user's phone does: reads its last SMS code, or scans a QR code. */
    String phone(String query) throws IOException {
        try (InputStream in = new URL(base + "phone/" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Registers this device and sends an SMS code to the mobile, returning the code. */
    String sms(String mobile) throws Exception {
        DeviceInfo device = Backend.<DeviceInfo>call(a -> MumuApi.getInstance().initDevice(a)).value;
        ConfigManager.getInstance().setDeviceInfo(device.getDeviceId(), device.getDeviceKey());
        call(a -> MumuApi.getInstance().sendSmsCode(mobile, "login", a));
        return phone("sms?mobile=" + mobile);
    }

    /** Logs in by SMS code and keeps the session, as the login screen does. */
    public LoginResponse login(String mobile) throws Exception {
        String code = sms(mobile);
        LoginResponse login = Backend.<LoginResponse>call(a -> MumuApi.getInstance().loginWithSms(mobile, code, a)).value;
        UserSession session = new UserSession();
        session.setToken(login.userToken);
        ConfigManager.getInstance().saveSession(session);
        return login;
    }
}
