package com.taldalia.sdk.verify;

/**
 * A verified login, as the game receives it. uid and sdkUserID are the channel account, userID
 * the studio account (0: none), unionTag and unionUID the channel app and the account in it,
 * timestamp the time of verification in seconds, extension a JSON text with is_visitor.
 */
public class UToken {

    private final int userID;
    private final String uid;
    private final String sdkUserID;
    private final String unionTag;
    private final String unionUID;
    private final String token;
    private final long timestamp;
    private final String extension;

    public UToken(int userID, String uid, String sdkUserID, String unionTag, String unionUID,
                  String token, long timestamp, String extension) {
        this.userID = userID;
        this.uid = uid;
        this.sdkUserID = sdkUserID;
        this.unionTag = unionTag;
        this.unionUID = unionUID;
        this.token = token;
        this.timestamp = timestamp;
        this.extension = extension;
    }

    public int getUserID() {
        return userID;
    }

    public String getUID() {
        return uid;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getUnionTag() {
        return unionTag;
    }

    public String getUnionUID() {
        return unionUID;
    }

    public String getToken() {
        return token;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getExtension() {
        return extension;
    }
}
