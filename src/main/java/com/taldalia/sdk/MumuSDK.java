/*
 * Connects the game framework to the channel Api in two phases. initSDK installs activity
 * lifecycle hooks and an event listener, then starts the privacy agreement check. Only when event
 * 991005 arrives does initChannelSDK show the logo, register the shared HubAction and call
 * Api.init. Results then come back through that HubAction, which turns channel init, login, logout
 * and quit outcomes into TaldaLiaSDK calls. The static privacyAgreed flag and mAction are shared
 * by the lifecycle hooks and these callbacks, so onStart and onDestroy act differently before and
 * after channel initialization.
 */
package com.taldalia.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.GameEventType;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.taldalia.sdk.extension.plugin.activity.PrivacyActivity;
import com.taldalia.sdk.log.TaldaLiaLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single bridge between TaldaLiaSDK and the channel Api. It holds channel initialization back until
 * the privacy agreement is accepted, relays login, logout and quit callbacks, and forwards
 * payments and role events.
 */
public class MumuSDK {

    private static String TAG = "TaldaLiaSDK_MumuSDK";
    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static MumuSDK instance = null;


    /**
     * Base address to which pay appends the current channel id to form the notify URL.
     */
    private static final String PAY_CALLBACK_URL = "https://sdk.studio.example/pay/mumu/payCallback/";

    /**
     * Stays null until initChannelSDK runs; onDestroy checks it before unregistering.
     */
    private static HubAction mAction;

    /**
     * Static and false at start; set by event 991004 and read by onStart to choose the window
     * focus state.
     */
    private static boolean privacyAgreed;

    public static MumuSDK getInstance() {
        if (instance == null) {
            instance = new MumuSDK();
        }
        return instance;
    }

    private MumuSDK() {
    }
    /**
     * Set only after a code-0 login whose JSON was built; cleared by failed logins, onLogout and
     * switchLgoin.
     */
    boolean isLogin = false;
    /**
     * Records the outcome of the last onInit callback: true only for code 0.
     */
    boolean isInit = false;

    /**
     * The listener is added before checkAndShowAgreement so events raised by the agreement flow
     * are not missed; the channel Api is not touched until event 991005 starts initChannelSDK.
     */
    public void initSDK(SDKParams params) {

        //Activity 生命周期回调
        TaldaLiaSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {

            @Override
            public void onNewIntent(Intent intent) {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                TaldaLiaLog.d("onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode);
            }

            @Override
            public void onDestroy() {
                // mAction is null when channel init never ran, for example when the agreement was
                // never accepted; after unregistering, System.exit ends the whole process, not
                // just this activity.
                if (mAction != null) {
                    Api.getInstance().unregister(mAction);
                }
                System.exit(0);
            }

            @Override
            public void onStart() {
                TaldaLiaLog.d("onStart");
                // The focus state follows privacyAgreed on every start: false before the agreement
                // event, true after it.
                if (privacyAgreed) {
                    TaldaLiaLog.d("onStart: t");
                    TaldaLiaSDK.getInstance().getContext().onWindowFocusChanged(true);
                } else {
                    TaldaLiaLog.d("onStart: f");
                    TaldaLiaSDK.getInstance().getContext().onWindowFocusChanged(false);
                }
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onResume() {
                TaldaLiaLog.d("onResume.....");

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onRestart() {

            }
        });

        // Only codes 991004 and 991005 are acted on; other codes fall through the switch. Any
        // exception, including one thrown inside initChannelSDK, is logged here and does not
        // propagate.
        EventHandler.getInstance().addListener(new IEventListener() {
            @Override
            public void onEvent(Context context, int code, boolean success, String msg, Object data) {
                try {
                    switch (code) {
                        case 991004:// 隐私协议已同意
                            privacyAgreed = true;
                            break;
                        case 991005: {// 同意后初始化渠道SDK
                            EventHandler.getInstance().makeCallLog("Mumu.initChannelSDK");
                            initChannelSDK();
                            break;
                        }
                    }
                } catch (Exception e) {
                    TaldaLiaLog.e("EventHandler onEvent error: " + e.toString());
                }
            }
        });

        // Starts the agreement check; channel init depends on the listener above receiving 991005.
        PrivacyActivity.checkAndShowAgreement();

    }


    /**
     * 初始化渠道sdk
     */
    private void initChannelSDK() {
        Log.d(TAG, "initChannelSDK...");

        // The Runnable only logs, and the register and init calls below do not wait for it; they
        // run right after this call returns.
        Api.getInstance().displayChannelLogo(TaldaLiaSDK.getInstance().getContext(), 0, new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "闪屏已显示");
            }
        });

        // A single HubAction receives every channel result and is kept in the static mAction so
        // onDestroy can unregister it.
        mAction = new HubAction() {
            @Override
            public void onInit(final int code, final String msg) {
                Log.d(TAG, "mumu init success i ：" + code);
                // Code 0 reports 1 with "init success" to TaldaLiaSDK; any other code, for example
                // -1, reports 2 with "init failed".
                if (code == 0) {
                    isInit = true;
                    TaldaLiaSDK.getInstance().onResult(1, "init success");
                } else {
                    isInit = false;
                    TaldaLiaSDK.getInstance().onResult(2, "init failed");
                }
            }

            @Override
            public void onSplash() {
                Log.d(TAG, "onSplash......");

            }

            @Override
            public void onLogin(int code, String msg, UserInfo userInfo) {
                TaldaLiaLog.d("onLogin：当前状态码：" + code);
                try {
                    // On code 0 the user fields are packed into one JSON string with keys appid,
                    // uid, nickName and token, where appid comes from the YOFUN_APPID channel
                    // setting; isLogin is set only after onLoginResult returns.
                    if (code == 0) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("appid", TaldaLiaSDK.getInstance().getChannelInfo().getString("YOFUN_APPID"));
                        jsonObject.put("uid", userInfo.getUid());
                        jsonObject.put("nickName", userInfo.getNickName());
                        jsonObject.put("token", userInfo.getToken());
                        TaldaLiaSDK.getInstance().onLoginResult(jsonObject.toString());
                        isLogin = true;
                    } else {
                        isLogin = false;
                        TaldaLiaSDK.getInstance().onResult(5, "login fail  code: " + code);
                    }
                } catch (JSONException e) {
                    // A JSONException thrown while building the login JSON is reported with the
                    // same code 5 as a failed login, with the exception message added.
                    isLogin = false;
                TaldaLiaSDK.getInstance().onResult(5, "login fail  code: " + code+" msg: "+e.getMessage());
                }


            }

            @Override
            public void onPay(int code, String msg, PayInfo payInfo) {
                // The payment outcome is only logged; nothing is passed to TaldaLiaSDK here.
                TaldaLiaLog.d("onPay: code: " + code + "  msg: " + msg + "  info:" + payInfo);

            }

            @Override
            public void onLogout(int code) {
                TaldaLiaLog.d("onLogout");
                // Every logout code clears isLogin and notifies TaldaLiaSDK.
                isLogin = false;
                TaldaLiaSDK.getInstance().onLogout();

            }

            @Override
            public void onQuit(boolean realQuit) {
                TaldaLiaLog.d("onQuit: " + realQuit);
                // Only a real quit finishes the current activity; realQuit false leaves it
                // running.
                if (realQuit) {
                    TaldaLiaSDK.getInstance().getContext().finish();
                }

            }

            @Override
            public void onIsShowingSdkUi(boolean sdkUI) {
                // SDK展示界面的状态回调
                TaldaLiaLog.d("onIsShowingSdkUi sdkUI: " + sdkUI);

            }
        };
        // Registered before init so that the init outcome can reach onInit.
        Api.getInstance().register(mAction);

        Api.getInstance().init(TaldaLiaSDK.getInstance().getContext());
    }

    public void login() {
        // The result arrives later through mAction.onLogin, not as a return value.
        Api.getInstance().login(TaldaLiaSDK.getInstance().getContext());

    }

    public void switchLgoin() {
        Log.d(TAG, "switchLgoin");
        // isLogin is cleared right away, before the channel answers; TaldaLiaSDK is notified only
        // when onLogout fires.
        isLogin = false;
        Api.getInstance().logout(TaldaLiaSDK.getInstance().getContext());

    }

    public void logout() {
        TaldaLiaLog.d(TAG + ".logout");
        // Logout is handled as a quit request: it calls exit, not Api.logout, and leaves isLogin
        // unchanged.
        exit();

    }

    public void exit() {
        TaldaLiaLog.d(TAG + ".exit");
      // Any quit outcome is handled in onQuit, which finishes the activity only for a real quit.
      Api.getInstance().quit(TaldaLiaSDK.getInstance().getContext());
    }


    public void showUserCenter() {
        // Only logs; no channel call is made.
        Log.d(TAG, "showUserCenter");

    }


    @Deprecated
    public void submitGameData(UserExtraData userExtraData) {
        // Only logs; role data goes through extEventFunc instead.
        Log.d(TAG, "submitGameData");
    }

    public void pay(final PayParams data) {
        // Does nothing when TaldaLiaSDK has no user token, so no channel payment starts before a
        // token exists. The order is sent as one item whose goods, order and actual prices all
        // equal data.getPrice(), in CNY, and the outcome is only logged in onPay.
        if (TaldaLiaSDK.getInstance().getUToken() != null) {
            Log.d(TAG, "pay");
            PayInfo info = new PayInfo();
            info.setGameOrderId(data.getOrderID());
            info.setGoodsId(data.getProductId());
            info.setGoodsName(data.getProductName());
            info.setGoodsCount(1);
            info.setGoodsPrice(data.getPrice());
            info.setOrderPrice(data.getPrice());
            info.setActualPrice(data.getPrice());
            info.setCurrency("CNY");
            // For example, with channel id 12 the notify URL is the base address followed by 12.
            String callbackUrl = PAY_CALLBACK_URL + TaldaLiaSDK.getInstance().getCurrChannelId();
            TaldaLiaLog.d("pay.setNotifyUrl: " + callbackUrl);
            info.setNotifyUrl(callbackUrl);
            // The order's extension string is passed in the reserved field.
            info.setReserved(data.getExtension());
            Api.getInstance().pay(TaldaLiaSDK.getInstance().getContext(), info);
        }

    }

    public void realName() {
        Log.d(TAG, "realName not support");
        // 渠道不支持实名
    }

    public void queryAge() {
        TaldaLiaLog.d("queryAge not support");
        // 渠道不支持查询
    }


    //角色事件上报：roleCreate 角色创建，roleUp 角色升级，roleLogin 角色登录
    public void extEventFunc(String data) {
        // Parsing and dispatch run in separate try blocks; if data is not valid JSON, eventType
        // stays empty, maps to -1 and is logged as unsupported.
        TaldaLiaLog.d("extEventFunc data: " + data);
        String eventType = "";
        String serverID = "";
        String serverName = "";
        String roleID = "";
        String roleName = "";
        String roleLevel = "";
        String vip = "";
        String professionName = "";
        String moneyNum = "";
        String power = "";
        String partyName = "";
        try {
            // optString returns an empty string for absent keys, so missing fields become ""
            // rather than null.
            JSONObject json = new JSONObject(data);
            eventType = json.optString("eventType");//事件类型

            serverID = json.optString("serverID");//游戏服务器 ID
            serverName = json.optString("serverName");//区服名称
            roleID = json.optString("roleID");
            roleName = json.optString("roleName");
            json.optString("roleCTime");
            roleLevel = json.optString("roleLevel");
            json.optString("roleGender");
            vip = json.optString("vip");
            json.optString("professionID");
            professionName = json.optString("professionName");
            moneyNum = json.optString("moneyNum");//当前角色拥有游戏币数量
            power = json.optString("power");
            partyName = json.optString("partyName");//当前游戏角色所属帮派
            json.optString("dailyActive");
            json.optString("innerVersion");//当前游戏版本

        } catch (Exception e) {
            TaldaLiaLog.d("extEventFunc json error: " + e.getMessage());
        }
        try {
            // eventType is first mapped to an index; unlisted types keep -1 and reach the default
            // branch.
            int index = -1;
            switch (eventType) {
                case "roleCreate":
                    index = 0;
                    break;
                case "roleUp":
                    index = 1;
                    break;
                case "roleLogin":
                    index = 2;
                    break;
                case "showAdvice":
                    index = 3;
                    break;
                case "rename":
                    index = 4;
                    break;
            }
            switch (index) {
                // Create, level-up and login events build the same fields and differ only in
                // GameEventType. Long.parseLong needs roleLevel, power, vip and moneyNum to be
                // whole numbers: an empty or non-numeric value, such as vip "", throws
                // NumberFormatException, which is caught below, so the event is logged and not
                // uploaded.
                case 0:
                    TaldaLiaLog.d("角色创建成功");
                    GameEventInfo gameEventInfoRoleCreate =
                            new GameEventInfo.GameEventInfoBuilder()
                                    .eventType(GameEventType.ROLE_CREATE_SUCCESS)//事件类型
                                    .roleId(roleID)//角色 id
                                    .roleName(roleName)//用户名称
                                    .roleLevel(Long.parseLong(roleLevel))//用户等级
                                    .serverId(serverID)//服务器 id
                                    .serverName(serverName)//服务器名称
                                    .roleType(professionName)//用户类别
                                    .partyName(partyName)//帮派
                                    .powerNum(Long.parseLong(power))//用户战力
                                    .gameVipLevel(Long.parseLong(vip))//游戏内 vip 等级
                                    .gameMoney(Long.parseLong(moneyNum))//游戏币或是金额数量
                                    .build();
                    Api.getInstance().uploadGameEventInfo(TaldaLiaSDK.getInstance().getContext(), gameEventInfoRoleCreate);
                    break;
                // For example, eventType "roleUp" gives index 1 and is sent as ROLE_UPGRADE with
                // the same fields as roleCreate.
                case 1:
                    TaldaLiaLog.d("角色升级");
                    GameEventInfo gameEventInfoRoleUp =
                            new GameEventInfo.GameEventInfoBuilder()
                                    .eventType(GameEventType.ROLE_UPGRADE)
                                    .roleId(roleID)
                                    .roleName(roleName)
                                    .roleLevel(Long.parseLong(roleLevel))
                                    .serverId(serverID)
                                    .serverName(serverName)
                                    .roleType(professionName)
                                    .partyName(partyName)
                                    .powerNum(Long.parseLong(power))
                                    .gameVipLevel(Long.parseLong(vip))
                                    .gameMoney(Long.parseLong(moneyNum))
                                    .build();
                    Api.getInstance().uploadGameEventInfo(TaldaLiaSDK.getInstance().getContext(), gameEventInfoRoleUp);
                    break;
                // roleLogin lands here and is sent as LOGIN_SUCCESS.
                case 2:
                    TaldaLiaLog.d("角色登录成功");
                    GameEventInfo gameEventInfoLogin =
                            new GameEventInfo.GameEventInfoBuilder()
                                    .eventType(GameEventType.LOGIN_SUCCESS)
                                    .roleId(roleID)
                                    .roleName(roleName)
                                    .roleLevel(Long.parseLong(roleLevel))
                                    .serverId(serverID)
                                    .serverName(serverName)
                                    .roleType(professionName)
                                    .partyName(partyName)
                                    .powerNum(Long.parseLong(power))
                                    .gameVipLevel(Long.parseLong(vip))
                                    .gameMoney(Long.parseLong(moneyNum))
                                    .build();
                    Api.getInstance().uploadGameEventInfo(TaldaLiaSDK.getInstance().getContext(), gameEventInfoLogin);
                    break;
                // showAdvice is accepted but nothing is sent to the channel.
                case 3:
                    break;
                // rename is only logged; no event reaches the channel.
                case 4:
                    TaldaLiaLog.d("lelan updateRoleInfo eventType: " + eventType);
                    break;
                default:

                    TaldaLiaLog.d("Unsupported eventType: " + eventType);
                    break;
            }
        } catch (Exception e) {
            // Catches number-parsing failures and any exception from the upload call, so none
            // reach the caller.
            TaldaLiaLog.d("extEventFunc Exception: " + e.getMessage());
        }

    }


}
