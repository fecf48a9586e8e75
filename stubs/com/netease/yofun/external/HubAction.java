/*
 * Stand-in for the channel hub's HubAction (the "yofun" hub is outside code): the game's receiver
 * of the hub's answers. Code 0 means success.
 */
package com.netease.yofun.external;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

public interface HubAction {
    void onInit(int code, String msg);

    void onSplash();

    void onLogin(int code, String msg, UserInfo userInfo);

    void onPay(int code, String msg, PayInfo payInfo);

    void onLogout(int code);

    void onQuit(boolean realQuit);

    void onIsShowingSdkUi(boolean showing);
}
