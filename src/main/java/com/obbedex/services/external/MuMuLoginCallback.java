package com.obbedex.services.external;

/**
 * Answer to {@link MuMuApiInterface#login}: the logged-in user, or a non-zero code when the player
 * closed the login or it failed.
 */
public interface MuMuLoginCallback {
    void onLoginSuccess(MuMuUser user);

    void onLoginFailed(int code, String msg);
}
