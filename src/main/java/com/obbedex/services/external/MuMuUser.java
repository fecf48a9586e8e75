package com.obbedex.services.external;

/**
 * The account a login hands to the game: the game uid and token, the nickname and how the player
 * logged in (101 = password).
 */
public class MuMuUser {
    private final String uid;
    private final String nickName;
    private final String token;
    private final int loginType;

    public MuMuUser(String uid, String nickName, String token, int loginType) {
        this.uid = uid;
        this.nickName = nickName;
        this.token = token;
        this.loginType = loginType;
    }

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getToken() {
        return token;
    }

    public int getLoginType() {
        return loginType;
    }
}
