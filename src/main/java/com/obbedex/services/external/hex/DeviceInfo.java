package com.obbedex.services.external.hex;

/**
 * The device registration: the id sent with every request and its key.
 */
public class DeviceInfo extends BaseResponse {
    private String deviceId;
    private String deviceKey;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }
}
