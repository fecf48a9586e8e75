package com.obbedex.services.external.hex;

/**
 * An account offered on the share-login page: its id and a line that tells the player which
 * account it is. ShareLoginInfo is the same under the list adapter's name.
 */
public class ShareLoginAccount {
    private int id;
    private String desc;

    public int getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }
}
