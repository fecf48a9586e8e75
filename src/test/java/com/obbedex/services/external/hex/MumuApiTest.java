/*
 * Checks that MumuApi reports an unreachable backend through its callback, with code -1 and the
 * network error message.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

/** hex.MumuApi's error path, which no page meets: a call with no answer still reaches its callback. */
@RunWith(RobolectricTestRunner.class)
public class MumuApiTest {

    @Test
    public void aBackendThatCannotBeReachedIsANetworkError() throws Exception {
        int closed;
        // Binding port 0 takes a free port, and closing the socket leaves that port with nothing
        // listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The base URL property points MumuApi at that dead port; initDevice then fails to
        // connect.
        System.setProperty("mumu.base.url", "http://127.0.0.1:" + closed + "/");
        Backend.Answer<DeviceInfo> answer = Backend.call(a -> MumuApi.getInstance().initDevice(a));
        assertEquals(-1, answer.code);
        assertEquals("网络异常，请稍后重试", answer.msg);
    }
}
