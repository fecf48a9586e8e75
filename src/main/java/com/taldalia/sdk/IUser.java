/*
 * Lists the account calls a channel's user plug-in answers: login, logout and exit, real-name,
 * anti-addiction, age and phone checks, role reports and channel names. Most calls return nothing,
 * so any outcome has to come back by another path.
 */
package com.taldalia.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * A channel's user plug-in, built with the game activity; its constructor starts the channel.
 * TaldaLiaPlatform forwards the game's account calls to it.
 */
public interface IUser {

    boolean isSupportMethod(String methodName);

    void queryAntiAddiction();

    /**
     * data's dataType says which role event is being reported; the codes are listed on
     * UserExtraData.
     */
    void submitExtraData(UserExtraData data);

    void exit();

    void realNameRegister();

    boolean showAccountCenter();

    void login();

    void loginCustom(String loginCustomOption);

    void switchLogin();

    void logout();

    void queryProducts();

    void postGiftCode(String giftCode);

    void extEventFunc(String data);

    void SpecialPrivilegeDetection(int type);

    String getCurrChannel(Context context);

    String getChannelDealer(Context context);

    String getSubChannel(Context context);

    void queryAge(int state);

    void queryBindPhone(int state);

    void userExtraMethodEntrance(int methodCode);

    void realName();

    String querySwitchStatus(JSONObject data);

    void scanningFunction(Context context, String msg);

    /**
     * Takes the same arguments as TaldaLiaPlugins.handleExtendedFunction, whose keys include 1001
     * and 8002.
     */
    void extendedFunctionInterface(Context context, int key, String msg);

    String parameterObtainInterface(Context context, int key, String msg);

    String getADParams(Context context);
}
