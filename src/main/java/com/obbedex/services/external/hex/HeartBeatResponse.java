package com.obbedex.services.external.hex;

/**
 * A heartbeat's answer: the next beat is due in data.ttl seconds. An anti-addiction warning comes
 * as data.warning (HTML), with data.logout when the player's session ends with it.
 */
public class HeartBeatResponse extends BaseResponse {
    public Data data;

    public static class Data {
        public int ttl;
        public String warning;
        public boolean logout;
    }
}
