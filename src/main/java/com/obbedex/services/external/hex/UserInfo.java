package com.obbedex.services.external.hex;

/**
 * The logged-in account as the account pages read and change it. A login's {@link UserSession}
 * is one; ConfigManager hands it out and keeps it.
 */
public interface UserInfo {
    String getToken();

    String getMobile();

    boolean isBindMobile();

    void setUsername(String username);

    void setMobile(String mobile);

    void setBindMobile(boolean bindMobile);

    void setBindWechat(boolean bindWechat);
}
