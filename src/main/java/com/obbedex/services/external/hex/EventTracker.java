/*
 * Static front end for analytics: each method builds a property map with fixed keys and hands it,
 * with an event name, to the EventTracker3 singleton. init must configure that singleton first;
 * setEnabled and flush pass straight through. Account values (account_id, android_id) and
 * setGlobalProperties are stored as shared properties on EventTracker3 rather than per event. Role
 * events also update the session's PageDurationTracker or the HeartBeatScheduler, so their
 * periodic reports carry the current role. clearAccount undoes the account part.
 */
package com.obbedex.services.external.hex;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obbedex.services.external.MuMuGameEventType;

import java.util.HashMap;

import org.json.JSONObject;

public class EventTracker {

    public static void flush() {
        EventTracker3.getInstance().flush();
    }

    public static void trackInitSdk() {
        HashMap<String, Object> eventProperties = new HashMap<>();
        // app_ver is read from DeviceIdentity each time the event is built.
        eventProperties.put("app_ver", DeviceIdentity.getAppVersion());
        EventTracker3.getInstance().track("init_sdk", eventProperties);
    }


    public static void trackFloatingBallHide(String accountId, String packageName, String appName) {
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("account_id", accountId);
        eventProperties.put("package_name", packageName);
        eventProperties.put("app_name", appName);
        EventTracker3.getInstance().track("floating_ball_hide", eventProperties);
    }


    /**
     * Resets the page-duration tracker if the session has one, then overwrites both account
     * properties with empty strings so later events stop carrying the previous account.
     */
    public static void clearAccount() {
        PageDurationTracker pageTracker = UserSession.getInstance().getPageDurationTracker();
        if (pageTracker != null) {
            pageTracker.reset();
        }
        EventTracker3.getInstance().setProperty("account_id", "");
        EventTracker3.getInstance().setProperty("android_id", "");
    }

    /**
     * currency is always "CNY". The order fields are added only when orderState and its order info
     * are both non-null; otherwise the event still fires with just the result code and currency.
     */
    public static void trackPaymentResult(int payState, PayOrderState orderState) {
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("payment_result_code", payState);
        eventProperties.put("currency", "CNY");
        if (orderState != null && orderState.getOrderInfo() != null) {
            // A price that does not read as a number, such as "9.9 yuan", only leaves cash out;
            // the other order fields are still sent.
            try {
                eventProperties.put("cash", Double.parseDouble(orderState.getOrderInfo().price));
            } catch (NumberFormatException ignore) {
            }

            eventProperties.put("sn", orderState.getOrderInfo().sn);
            eventProperties.put("product_id", orderState.getOrderInfo().productId);
            eventProperties.put("product_name", orderState.getOrderInfo().productName);
            eventProperties.put("server", orderState.getOrderInfo().server);
            eventProperties.put("role_id", orderState.getOrderInfo().roleId);
        }
        EventTracker3.getInstance().track("payment_result", eventProperties);
    }

    /**
     * price is the value parsed into cash; text that is not a number leaves cash out instead
     * of stopping the event.
     */
    public static void trackPaymentRequest(String price, String currency, String sn, String productId, String productName, String server, String roleId) {
        HashMap<String, Object> eventProperties = new HashMap<>();
        try {
            eventProperties.put("cash", Double.parseDouble(price));
        } catch (NumberFormatException ignore) {
        }
        eventProperties.put("currency", currency);
        eventProperties.put("sn", sn);
        eventProperties.put("product_id", productId);
        eventProperties.put("product_name", productName);
        eventProperties.put("server", server);
        eventProperties.put("role_id", roleId);
        EventTracker3.getInstance().track("payment_request", eventProperties);
    }

    /**
     * The caller supplies eventName, so one method serves every upgrade step. newVerMd5 is
     * recorded under upgrade_md5 and bytes under upgrade_size.
     */
    public static void trackUpgrade(String eventName, String newVer, String newVerUrl, String newVerMd5, long bytes) {
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("app_ver", DeviceIdentity.getAppVersion());
        eventProperties.put("upgrade_ver", newVer);
        eventProperties.put("upgrade_url", newVerUrl);
        eventProperties.put("upgrade_md5", newVerMd5);
        eventProperties.put("upgrade_size", bytes);
        EventTracker3.getInstance().track(eventName, eventProperties);
    }

    public static void trackRoleEvent(MuMuGameEventType type, String accountId, String roleId, String roleName, String roleLevel, String server, String serverName) {
        // Only the three listed event types are recorded; a null or any other type returns before
        // anything is tracked or updated.
        if (type == null) return;
        String eventName;
        switch (type) {
            case ROLE_UPGRADE:
                eventName = "role_upgrade";
                break;
            case LOGIN_SUCCESS:
                eventName = "role_login_success";
                break;
            case ROLE_CREATE_SUCCESS:
                eventName = "role_create_success";
                break;
            default:
                return;
        }
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("account_id", accountId);
        eventProperties.put("role_id", roleId);
        eventProperties.put("role_name", roleName);
        eventProperties.put("role_level", roleLevel);
        eventProperties.put("server", server);
        eventProperties.put("server_name", serverName);
        EventTracker3.getInstance().track(eventName, eventProperties);
        // After tracking, the same six values go to the page-duration tracker, if there is one, in
        // the same order.
        PageDurationTracker pageTracker = UserSession.getInstance().getPageDurationTracker();
        if (pageTracker != null) {
            pageTracker.updateSession(accountId, roleId, roleName, roleLevel, server, serverName);
        }
    }

    /**
     * Stores account_id and android_id as shared properties before tracking, so this event and
     * every later one carry them until clearAccount runs. The event has no properties of its own.
     */
    public static void trackAccountEvent(String accountId, String eventName) {
        EventTracker3.getInstance().setProperty("account_id", accountId);
        EventTracker3.getInstance().setProperty("android_id", DeviceIdentity.getAndroidId(UserSession.getContext()));
        EventTracker3.getInstance().track(eventName, new HashMap<String, Object>());
    }

    /**
     * Passes the caller's map straight through without copying it.
     */
    public static void trackEventWithProperties(@NonNull String eventName, HashMap<String, Object> eventProperties) {
        EventTracker3.getInstance().track(eventName, eventProperties);

    }

    public static void trackPopupShow(String eventName, String popupId) {
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("popup_id", popupId);
        EventTracker3.getInstance().track(eventName, eventProperties);
    }

    public static void trackBubbleEvent(@NonNull String eventName, int bubbleType) {
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("bubble_type", bubbleType);
        EventTracker3.getInstance().track(eventName, eventProperties);
    }

    public static void setEnabled(boolean isOn) {
        EventTracker3.getInstance().setEnabled(isOn);
    }

    /**
     * popup_id comes from popupId. The other three keys are added only when their value is
     * non-empty, and popupCopy is stored under popup_copy.
     */
    public static void trackPopupEvent(String eventName, String popupId, String popupUserCenter, String popupUrl, String popupCopy) {
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("popup_id", popupId);
        if (!TextUtils.isEmpty(popupUserCenter)) {
            eventProperties.put("popup_usercenter", popupUserCenter);
        }
        if (!TextUtils.isEmpty(popupUrl)) {
            eventProperties.put("popup_url", popupUrl);
        }
        if (!TextUtils.isEmpty(popupCopy)) {
            eventProperties.put("popup_copy", popupCopy);
        }
        EventTracker3.getInstance().track(eventName, eventProperties);
    }

    public static void trackEvent(@NonNull String eventName) {
        EventTracker3.getInstance().trackEvent(eventName);
    }

    /**
     * onlineTime is the online time; zero or a negative value tracks nothing. Example: 120 sends
     * role_online_time with online_time 120.
     */
    static void trackRoleOnlineTime(String accountId, String roleId, String roleName, String roleLevel, String server, String serverName, long onlineTime) {
        if (onlineTime <= 0)
            return;
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("account_id", accountId);
        eventProperties.put("role_id", roleId);
        eventProperties.put("role_name", roleName);
        eventProperties.put("role_level", roleLevel);
        eventProperties.put("server", server);
        eventProperties.put("server_name", serverName);
        eventProperties.put("online_time", onlineTime);
        EventTracker3.getInstance().track("role_online_time", eventProperties);
    }

    public static void setGlobalProperties(HashMap<String, Object> properties) {
        // EventTracker3 gets a copy of the map, so later changes by the caller do not reach it;
        // the same values also go to HeartBeatScheduler as a JSONObject.
        EventTracker3.getInstance().setProperties(new HashMap<String, Object>(properties));
        HeartBeatScheduler.updateProperties(new JSONObject(properties));
    }

    public static void init(String appId, String game, boolean isDebug, boolean isRelogin) {
        EventTracker3.EventConfig config = new EventTracker3.EventConfig();
        // projectName is the channel name with "game" appended, so a channel "abc" gives
        // "abcgame".
        config.projectName = ChannelUtil.ChannelInfo.getChannelName(UserSession.getContext()) + "game";
        config.debug = isDebug;
        config.appId = appId;
        config.sdkName = "mumusdk";
        config.sdkVersion = "3.2.37";
        // The userId from ConfigManager is set only on a first login; a relogin leaves it unset
        // and sets the relogin flag instead.
        if (!isRelogin) {
            config.userId = ConfigManager.getInstance().getUserId();
        }
        config.relogin = isRelogin;
        config.game = game;
        EventTracker3.getInstance().init(config);

    }

    public static void trackRoleEventDetailed(MuMuGameEventType type, final String accountId, String roleId, String roleName, long roleLevel,
                         String serverId, String serverName, String roleType, String partyName, long powerNum, long vipLevel, long gameMoney) {
        // Same event-type filter as trackRoleEvent, with more role fields; a null or any other
        // type returns early.
        if (type == null) return;
        String eventName;
        switch (type) {
            case LOGIN_SUCCESS:
                eventName = "role_login_success";
                break;
            case ROLE_CREATE_SUCCESS:
                eventName = "role_create_success";
                break;
            case ROLE_UPGRADE:
                eventName = "role_upgrade";
                break;
            default:
                return;
        }
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("account_id", accountId);
        eventProperties.put("role_id", roleId);
        eventProperties.put("role_name", roleName);
        eventProperties.put("role_level", roleLevel);
        eventProperties.put("server_id", serverId);
        eventProperties.put("server_name", serverName);
        eventProperties.put("role_type", roleType);
        eventProperties.put("party_name", partyName);
        eventProperties.put("power_num", powerNum);
        eventProperties.put("game_vip_level", vipLevel);
        eventProperties.put("game_money", gameMoney);
        EventTracker3.getInstance().track(eventName, eventProperties);
        // HeartBeatScheduler gets the event name and every role value in argument order, so
        // heartbeat reports follow the latest role.
        HeartBeatScheduler.onRoleEvent(eventName, accountId, roleId, roleName, roleLevel, serverId, serverName, roleType, partyName, powerNum, vipLevel, gameMoney);
    }
}
