package com.taldalia.sdk;

import android.app.Activity;
import android.content.Context;

import com.taldalia.sdk.platform.TaldaLiaInitListener;

import org.json.JSONObject;

import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Test-only plug-ins the framework can be configured with, for the game activity's own jobs and the
 * agreement, and a listener that notes what the game hears.
 */
public class Plugins {

    /** A user plug-in that does nothing and supports "exit" only. */
    public static class User implements IUser {
        public User(Activity activity) {
        }

        public boolean isSupportMethod(String m) { return m.equals("exit"); }
        public void queryAntiAddiction() {}
        public void submitExtraData(UserExtraData data) {}
        public void exit() {}
        public void realNameRegister() {}
        public boolean showAccountCenter() { return false; }
        public void login() {}
        public void loginCustom(String option) {}
        public void switchLogin() {}
        public void logout() {}
        public void queryProducts() {}
        public void postGiftCode(String code) {}
        public void extEventFunc(String data) {}
        public void SpecialPrivilegeDetection(int type) {}
        public String getCurrChannel(Context c) { return null; }
        public String getChannelDealer(Context c) { return null; }
        public String getSubChannel(Context c) { return null; }
        public void queryAge(int state) {}
        public void queryBindPhone(int state) {}
        public void userExtraMethodEntrance(int code) {}
        public void realName() {}
        public String querySwitchStatus(JSONObject data) { return null; }
        public void scanningFunction(Context c, String msg) {}
        public void extendedFunctionInterface(Context c, int key, String msg) {}
        public String parameterObtainInterface(Context c, int key, String msg) { return null; }
        public String getADParams(Context c) { return null; }
    }

    /** A pay plug-in that does nothing. */
    public static class Pay implements IPay {
        public boolean isSupportMethod(String m) { return false; }
        public void pay(PayParams data) {}
    }

    /** Configures the plug-ins for the next init. */
    public static void use(String user, String pay) {
        TaldaLiaSDK.getInstance().getChannelInfo().setProperty("USER_PLUGIN", user);
        TaldaLiaSDK.getInstance().getChannelInfo().setProperty("PAY_PLUGIN", pay);
    }

    /** A game listener that adds "method firstArgument" to heard for each call. */
    public static TaldaLiaInitListener listener(List<String> heard) {
        return (TaldaLiaInitListener) Proxy.newProxyInstance(Plugins.class.getClassLoader(),
                new Class<?>[]{TaldaLiaInitListener.class},
                (p, m, a) -> {
                    heard.add(m.getName() + (a == null ? "" : " " + a[0]));
                    return null;
                });
    }
}
