/*
 * Stand-in for the channel hub's UserInfo (the "yofun" hub is outside code): the account a login
 * gives the game.
 */
package com.netease.yofun.external.data;

public class UserInfo {
    private final String uid;
    private final String nickName;
    private final String token;

    public UserInfo(String uid, String nickName, String token) {
        this.uid = uid;
        this.nickName = nickName;
        this.token = token;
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
}
