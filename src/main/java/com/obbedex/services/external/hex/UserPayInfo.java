package com.obbedex.services.external.hex;

/** An account's pay settings, as the server tells them. */
public class UserPayInfo {
    final String userId;
    private final boolean setPayPsw;

    private UserPayInfo(String userId, boolean setPayPsw) {
        this.userId = userId;
        this.setPayPsw = setPayPsw;
    }

    /** The pay settings in the server's account answer, for the account logged in now. */
    public static UserPayInfo convert(UserInfoResponse info) {
        return new UserPayInfo(ConfigManager.getInstance().getUserId(), info.setPayPsw);
    }

    public boolean isSetPayPsw() {
        return setPayPsw;
    }
}
