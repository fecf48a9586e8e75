package com.obbedex.services.external.hex;

/**
 * A heartbeat's answer: the next beat is due in data.ttl seconds.
 */
public class HeartBeatResponse extends BaseResponse {
    public Data data;

    public static class Data {
        public int ttl;
    }
}
