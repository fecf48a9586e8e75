/*
 * Adapts the framework's user interface to MumuSDK. Constructing it starts MumuSDK.initSDK with
 * the channel info. Login, account switch, logout, exit, role events, age and real-name queries
 * are forwarded to the MumuSDK singleton, while most other interface methods are empty or return
 * null or false. Channel and sub-channel ids are read from TaldaLiaSDK and returned as strings.
 */
package com.taldalia.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.taldalia.sdk.extension.plugin.TaldaLiaPlugins;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.utils.Arrays;

import org.json.JSONObject;

public class MumuUser implements IUser {

    private final static String TAG = "ToutiaoUser";

    @Override
    public boolean isSupportMethod(String methodName) {
        // Checks methodName against the supportedMethods array through Arrays.contain.
        return Arrays.contain(supportedMethods, methodName);
    }

    private String[] supportedMethods = new String[]{
            "login", "switchLogin","logout", "exit","getCurrChannelId", "getSubChannelId", "submitExtraData"
    };



    /**
     * Creating this object triggers MumuSDK.initSDK; an exception there is printed and swallowed,
     * so construction still succeeds.
     */
    public MumuUser(final Activity context) {
        try {
            MumuSDK.getInstance().initSDK(TaldaLiaSDK.getInstance().getChannelInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //查询防沉迷实名认证
    @Override
    public void queryAntiAddiction() {
    }
    //提交游戏扩展数据
    @Override
    public void submitExtraData(UserExtraData data) {
    }

    //直接退出游戏
    @Override
    public void exit() {
        MumuSDK.getInstance().exit();
    }
    //实名注册
    @Override
    public void realNameRegister() {
    }
    //显示个人中心
    @Override
    public boolean showAccountCenter(){
      return false;
    }
    //对接sdk的登录接口
    @Override
    public void login() {
      MumuSDK.getInstance().login();
    }

    @Override
    public void loginCustom(String loginCustomOption){
    }

    //切换账号接口
    @Override
    public void switchLogin() {
        // Account switching is the only path here that calls the channel's logout.
        MumuSDK.getInstance().switchLgoin();

    }

    //登出接口
    @Override
    public void logout() {
       // Routed to MumuSDK.logout, which sends a channel quit request rather than a logout.
       MumuSDK.getInstance().logout();
    }

    //查询商品信息
    @Override
    public void queryProducts() {
    }

    @Override
    public void postGiftCode(String giftCode) {
    }

    @Override
    public void extEventFunc(String data) {
        MumuSDK.getInstance().extEventFunc(data);
    }

    @Override
    public void SpecialPrivilegeDetection(int type) {
    }

    //获取渠道ID
    @Override
    public String getCurrChannel(Context context) {
        Log.e(TAG, "getCurrChannel CurrChannel=" + TaldaLiaSDK.getInstance().getCurrChannelId());
        // Appending "" turns the channel id into a string; for example, 12 becomes "12".
        return TaldaLiaSDK.getInstance().getCurrChannelId() + "";
    }
    //获取经销商
    @Override
    public String getChannelDealer(Context context){
      return "toutiao";
    }

    //获取子渠道号
    @Override
    public String getSubChannel(Context context) {
        Log.e(TAG, "getSubChannel SubChannelId=" + TaldaLiaSDK.getInstance().getSubChannelId());
        return TaldaLiaSDK.getInstance().getSubChannelId() + "";
    }

    @Override
    public void queryAge(int state) {
        // state is not passed on, and MumuSDK.queryAge only logs.
        MumuSDK.getInstance().queryAge();
    }

    @Override
    public void queryBindPhone(int state) {
    }

    //用户扩展方法入口
    @Override
    public void userExtraMethodEntrance(int methodCode) {

    }

    //实名接口
    @Override
    public void realName() {
        MumuSDK.getInstance().realName();
    }

    @Override
    public String querySwitchStatus(JSONObject data) {
        return null;
    }

    @Override
    public void scanningFunction(Context context, String msg) {
        TaldaLiaLog.d("scanningFunction " + msg);
    }

    @Override
    public void extendedFunctionInterface(Context context, int key, String msg) {
        TaldaLiaLog.d("LeLanUser.extendedFunctionInterface() code=" + key + " msg=" + msg);
        // Plugins get the first chance at the key; when none handles it, nothing else happens.
        if (TaldaLiaPlugins.getInstance().handleExtendedFunction(context, key, msg)) {
            return;
        }


    }

    @Override
    public String parameterObtainInterface(Context context, int key, String msg) {
        return null;
    }

    @Override
    public String getADParams(Context context){
      return null;
    }
}
