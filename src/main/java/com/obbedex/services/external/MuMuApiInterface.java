package com.obbedex.services.external;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.obbedex.services.external.hex.EventHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The public SDK contract. Both MuMuApi and the object it wraps implement it, so any method added
 * here must be added to both.
 */
public interface MuMuApiInterface {
    /**
     * 初始化SDK
     * 
     * @param activity the game's Activity
     * @param cb initialization callback
     */
    public void init(Activity activity, @NonNull MuMuInitCallback cb);
    /**
     * Overload of init that takes muMuId, channel and useYohoGame explicitly. MuMuApi passes them
     * through unchanged, in this order, after the same ResourceHelper setup as the short form. cb
     * must not be null.
     */
    public void init(Activity activity,String muMuId,String channel, boolean useYohoGame, @NonNull MuMuInitCallback cb);

    /**
     * 登陆接口
     * 
     * @param act the game's Activity
     * @param cb login callback
     */
    public void login(Activity act, @NonNull MuMuLoginCallback cb);

    /**
     * logout interface
     * 
     * @param act the game's Activity
     */
    public void logout(Activity act);

    /**
     * Pay interface
     * 
     * @param act the game's Activity
     * @param name product name
     * @param productId product id
     * @param price product price
     * @param orderId order id
     * @param zoneid area Id
     * @param roleid role Id
     * @param roleName role name
     * @param callbackInfo additional message
     * @param payCallback pay callback, fail or success
     */
    public void pay(Activity act, String name, String productId,
            String price, String orderId, String zoneid, String roleid,
            String roleName, String callbackInfo,
            @NonNull MuMuPayCallback payCallback);

    /**
     * exit the service
     */
    public void exit();

    /**
     * kill the process
     */
    public void kill();

    /**
     * exit the service
     * 
     * @param act the game's Activity
     * @param cb quit callback
     */
    public void quit(Activity act, @NonNull MuMuQuitCallback cb); 

    /**
     * Switch debug mode on or off.
     * 
     * @param debug
     */
    public void setDebugMode(boolean debug);

    /**
     * set global event callback object to received event
     * 
     * @param callback
     */
	public void setMuMuGlobalEventCallback(@Nullable MuMuGlobalEventCallback callback);
    
    /**
     * @return the handler of {@link MuMuApi}
     */
    @UiThread
    public EventHandler getHandler (); 

    /**
     * Registers the login callback.
     */
    public void registerLoginCallback();

    /**
     * 设置是否允许预加载webview
     */
    public void setAllowWebViewPreload(boolean allow);

    /**
     * activity must not be null. Unlike init, MuMuApi forwards this call without any
     * ResourceHelper setup.
     */
    public void splash(@NonNull Activity activity);

    /**
     * 上传游戏事件
     */
    public void uploadGameEvent(Activity activity, final MuMuGameEventType platformType,
                                String platformEventId,
                                String platformEventName,
                                long extraEventId,
                                String extraEventName,
                                String extraEventValue1,
                                String extraEventValue2,
                                String extraEventValue3,
                                long orderNum,
                                long orderId,
                                long orderReason);
    /**
     * 上传游戏事件
     */
    public void uploadGameEvent(Activity activity, final MuMuGameEventType platformType,
                                String extraEventId,
                                String extraEventName,
                                String extraEventValue1,
                                String extraEventValue2,
                                String extraEventValue3);


    /**
     * 统计事件
     */
    public void uploadGameEvent(Activity activity, HashMap<String , Object > jsonObject);

    /**
     *
     * @return  功能特性
     */
    public Map<String, String> clientFeature();
}
