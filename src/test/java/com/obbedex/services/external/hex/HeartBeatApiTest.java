package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatApiTest {
    private final MumuApi api = MumuApi.getInstance();

    @Test
    public void aBeatOfTheLoggedInGameUserGetsItsTtlAndAStaleTokenDoesNot() throws Exception {
        LoginResponse login = new Backend().login("13800005555");

        HeartBeatResponse beat = Backend.<HeartBeatResponse>call(a -> api.fetchByNameTriple(login.gameUid, login.gameToken, "mumu-1", a)).value;
        assertEquals(60, beat.data.ttl);
        assertEquals(4010, Backend.call(a -> api.fetchByNameTriple(login.gameUid, "stale", "mumu-1", a)).code);
    }
}
