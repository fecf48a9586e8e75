/*
 * Feeds a login answer through an HttpCallback whose processResult returns a verification URL, and
 * checks that a WebVerifyFragment takes the screen before onSuccess or onError runs. The URL's
 * cancelable parameter decides whether the page can be left, which the tests read from the title
 * bar, the back key and the close button. Only the JavaScript bridge's onVerify call lets the
 * login go on to onSuccess.
 */
package com.obbedex.services.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.HttpCallback;
import com.obbedex.services.external.hex.LoginResponse;
import com.obmelor.xianxia.R;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A login answer that names a web verification page passes through it first. */
@RunWith(RobolectricTestRunner.class)
public class WebVerifyTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own activity and outcome.
     */
    private final BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
    /**
     * Null until a callback runs; "ok" from onSuccess, the error message from onError.
     */
    private String outcome;

    {
        // Runs after the field initializers above in textual order, so screen is already built.
        ResourceHelper.init(screen);
    }

    /** The page that got the answer, with the verification page over it once it names one. */
    private Fragment answer(final String page) {
        // A plain fragment is shown first, so the verification page has one to go over and the
        // returned fragment shows which of them is on top.
        screen.showFragment(new Fragment());
        new HttpCallback<LoginResponse>(screen) {
            @Override
            protected String processResult(LoginResponse r) {
                return page;
            }

            @Override
            public void onSuccess(LoginResponse r) {
                outcome = "ok";
            }

            @Override
            public void onError(int code, String msg) {
                outcome = msg;
            }
        }.execute(new LoginResponse());
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void thePassedPageLetsTheLoginThroughAndAFixedOneCannotBeLeft() throws Exception {
        // With cancelable=false the title bar is hidden, and back leaves outcome null because
        // neither callback ran.
        Fragment page = answer("http://127.0.0.1/page/verify?ticket=t&cancelable=false");
        assertTrue(page instanceof WebVerifyFragment);
        assertEquals(View.GONE, screen.findViewById(R.id.mumu_sdk_h5_title_bar).getVisibility());
        screen.onBackPressed();
        assertEquals(null, outcome);

        Object bridge = shadowOf((WebView) screen.findViewById(R.id.mumu_sdk_webverify_webview)).getJavascriptInterface("MuMuJsBridge");
        Method onVerify = bridge.getClass().getMethod("onVerify", String.class);
        // setAccessible lets invoke work even when the bridge's class is not public.
        onVerify.setAccessible(true);
        onVerify.invoke(bridge, "passed");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ok", outcome);
        assertFalse(screen.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof WebVerifyFragment);
    }

    @Test
    public void closingTheCheckCancelsTheLogin() {
        answer("http://127.0.0.1/page/verify?ticket=t&cancelable=true");
        // With cancelable=true, the close button ends the login through onError with the cancel
        // string.
        screen.findViewById(R.id.mumu_sdk_h5_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.mumu_sdk_login_cancel), outcome);
    }
}
