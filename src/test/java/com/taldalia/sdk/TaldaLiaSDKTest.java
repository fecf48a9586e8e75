package com.taldalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obmelor.xianxia.UnityPlayerActivity;
import com.taldalia.sdk.platform.TaldaLiaPlatform;
import com.taldalia.sdk.plugin.TaldaLiaPay;
import com.taldalia.sdk.plugin.TaldaLiaUser;
import com.taldalia.sdk.verify.UToken;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaldaLiaSDKTest {

    private final List<String> heard = new ArrayList<>();
    private final TaldaLiaSDK sdk = TaldaLiaSDK.getInstance();
    private final Activity game = Robolectric.buildActivity(Activity.class).get();

    @Test
    public void pluginsAreBuiltAndTheirResultsReachTheGame() throws Exception {
        Plugins.use(Plugins.User.class.getName(), Plugins.Pay.class.getName());
        TaldaLiaPlatform.getInstance().init(game, Plugins.listener(heard));
        assertSame(game, Plugins.User.activity);
        assertTrue(TaldaLiaUser.getInstance().isSupport("exit"));

        sdk.onResult(1, "init success");
        sdk.onLoginResult("{\"appid\":\"app\",\"uid\":\"u1\",\"nickName\":\"n\",\"token\":\"t1\"}");
        sdk.onResult(5, "login fail");
        sdk.onLogout();
        assertEquals(List.of("onInitResult 1", "onLoginResult 4", "onLoginResult 5", "onLogout"), heard);
        UToken token = sdk.getUToken();
        assertEquals("u1 t1 0", token.getUID() + " " + token.getToken() + " "
                + new JSONObject(token.getExtension()).getInt("is_visitor"));

        PayParams order = new PayParams();
        TaldaLiaPay.getInstance().pay(order);
        assertSame(order, Plugins.Pay.last);
        assertFalse(order.getOrderID().isEmpty());
    }

    @Test
    public void withoutUserPluginInitFailsAndNothingIsSupported() {
        Plugins.use("com.taldalia.sdk.NoSuchUser", "com.taldalia.sdk.NoSuchPay");
        TaldaLiaPlatform.getInstance().init(game, Plugins.listener(heard));
        TaldaLiaPlatform.getInstance().login(game);
        assertEquals(List.of("onInitResult 2"), heard);
        assertFalse(TaldaLiaUser.getInstance().isSupport("exit"));
    }

    @Test
    public void secondInitForTheSameActivityOnlyReplacesTheListener() {
        Plugins.use(Plugins.User.class.getName(), Plugins.Pay.class.getName());
        TaldaLiaPlatform.getInstance().init(game, Plugins.listener(new ArrayList<>()));
        int built = Plugins.User.built;
        TaldaLiaPlatform.getInstance().init(game, Plugins.listener(heard));
        sdk.onResult(2, "init failed");
        assertEquals(built, Plugins.User.built);
        assertEquals(List.of("onInitResult 2"), heard);
    }

    @Test
    public void unreadableLoginFails() {
        Plugins.use(Plugins.User.class.getName(), Plugins.Pay.class.getName());
        TaldaLiaPlatform.getInstance().init(game, Plugins.listener(heard));
        sdk.onLoginResult("{\"uid\":\"u1\"}");
        assertEquals(List.of("onLoginResult 5"), heard);
    }

    @Test
    public void theGameActivityLifecycleReachesThePluginCallback() {
        Plugins.use(Plugins.User.class.getName(), Plugins.Pay.class.getName());
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).create();
        sdk.setActivityCallback(new ActivityCallbackAdapter() {
            @Override public void onStart() { heard.add("start"); }
            @Override public void onResume() { heard.add("resume"); }
            @Override public void onPause() { heard.add("pause"); }
            @Override public void onStop() { heard.add("stop"); }
            @Override public void onDestroy() { heard.add("destroy"); }
        });
        game.start().resume().pause().stop().destroy();
        assertEquals(List.of("start", "resume", "pause", "stop", "destroy"), heard);
    }
}
