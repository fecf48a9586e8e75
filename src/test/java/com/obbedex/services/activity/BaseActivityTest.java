package com.obbedex.services.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.obbedex.services.external.hex.BackPressListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseActivityTest {

    public static class Page extends Fragment implements BackPressListener {
        boolean keepBack;

        @Override
        public boolean onBackPressed() {
            return keepBack;
        }
    }

    private BaseActivity activity;
    private final Page sms = new Page(), wechat = new Page(), bind = new Page();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        show(sms, true, "SignInUpFragment");
        show(wechat, true, "WechatQrcodeFragment");
        show(bind, true, "BindPhoneFragment");
    }

    private void show(Fragment page, boolean addToBackStack, String tag) {
        activity.showFragment(page, addToBackStack, tag);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void backGoesToThePageFirstThenBackOnePageAndClosesFromTheFirst() {
        bind.keepBack = true;
        activity.onBackPressed();
        assertSame(bind, top());

        bind.keepBack = false;
        activity.onBackPressed();
        assertSame(wechat, top());

        Page other = new Page();
        show(other, false, null);
        activity.goBack();
        assertSame(sms, top());
        assertTrue(activity.isRootPage());
        assertFalse(activity.handleBack());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tagsNamePagesToGoBackToOrTakeAway() {
        activity.popToFragment("WechatQrcodeFragment");
        assertSame(wechat, top());

        activity.removeFragment("WechatQrcodeFragment");
        assertSame(sms, top());
        assertFalse(activity.isFinishing());

        activity.removeFragment("SignInUpFragment");
        assertTrue(activity.isFinishing());
    }
}
