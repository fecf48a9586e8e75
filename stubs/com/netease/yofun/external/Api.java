/*
 * Stand-in for the channel hub's Api (the "yofun" hub is outside code). It does the hub's work by
 * handing each call on to this project's MuMu SDK (MuMuApi) and turning the SDK's answers into
 * calls on every registered HubAction.
 */
package com.netease.yofun.external;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuUser;
import com.obbedex.services.external.hex.UserSession;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Api {
    private static final Api INSTANCE = new Api();
    /** Code the SDK raises when anti-addiction logs the player out. */
    private static final int CODE_FORCED_LOGOUT = 202;

    private final List<HubAction> actions = new CopyOnWriteArrayList<>();
    /** The role of the last game event; a purchase is made for it. */
    private GameEventInfo role = new GameEventInfo();

    public static Api getInstance() {
        return INSTANCE;
    }

    /** The hub starts the MuMu SDK with the application, before any activity. */
    public void applicationAttach(Application application) {
        UserSession.attach(application);
    }

    /** The SDK needs nothing more once the application is made. */
    public void applicationCreate(Application application) {
    }

    public void register(HubAction action) {
        actions.add(action);
    }

    public void unregister(HubAction action) {
        actions.remove(action);
    }

    /** Shows no logo of its own: the runnable runs after delayMs on the main thread. */
    public void displayChannelLogo(Activity activity, int delayMs, Runnable done) {
        new Handler(Looper.getMainLooper()).postDelayed(done, delayMs);
    }

    public void init(Activity activity) {
        MuMuApi.getInstance().setMuMuGlobalEventCallback(code -> {
            if (code == CODE_FORCED_LOGOUT) {
                actions.forEach(a -> a.onLogout(code));
            }
        });
        MuMuApi.getInstance().init(activity, (code, msg) -> actions.forEach(a -> a.onInit(code, msg)));
    }

    public void login(Activity activity) {
        MuMuApi.getInstance().login(activity, new MuMuLoginCallback() {
            @Override
            public void onLoginSuccess(MuMuUser user) {
                UserInfo info = new UserInfo(user.getUid(), user.getNickName(), user.getToken());
                actions.forEach(a -> a.onLogin(0, "login success", info));
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                actions.forEach(a -> a.onLogin(code, msg, null));
            }
        });
    }

    public void logout(Activity activity) {
        MuMuApi.getInstance().logout(activity);
        actions.forEach(a -> a.onLogout(0));
    }

    /** Leaving the game ends a logged-in player's session first: the SDK lets go and the game hears of the logout. */
    public void quit(Activity activity) {
        MuMuApi.getInstance().quit(activity, realQuit -> {
            if (realQuit && UserSession.getInstance().isLogin()) {
                MuMuApi.getInstance().exit();
                actions.forEach(a -> a.onLogout(0));
            }
            actions.forEach(a -> a.onQuit(realQuit));
        });
    }

    /** The game's reserved text goes with the order as the SDK's callback info. */
    public void pay(Activity activity, PayInfo info) {
        String price = BigDecimal.valueOf(info.actualPrice).stripTrailingZeros().toPlainString();
        MuMuApi.getInstance().pay(activity, info.goodsName, info.goodsId, price, info.gameOrderId, role.serverId,
                role.roleId, role.roleName, info.reserved, (code, msg) -> actions.forEach(a -> a.onPay(code, msg, info)));
    }

    public void uploadGameEventInfo(Activity activity, GameEventInfo info) {
        role = info;
        MuMuApi.getInstance().uploadGameEvent(activity, MuMuGameEventType.valueOf(info.eventType.name()),
                info.roleId, info.roleName, info.roleLevel, info.serverId, info.serverName, info.roleType,
                info.partyName, info.powerNum, info.gameVipLevel, info.gameMoney);
    }
}
