package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebPageViewTest {

    @Test
    public void thePageShowsOverTheActivityOnScreenAndBackClosesIt() {
        LifeViewStack stack = new LifeViewStack(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, stack.getActivity());

        Bundle args = new Bundle();
        args.putString("url", "http://127.0.0.1/help");
        args.putBoolean("cancelable", true);
        WebPageView page = new WebPageView();
        page.setArguments(args);
        stack.push(page);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        WebView web = (WebView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        assertEquals("http://127.0.0.1/help", shadowOf(web).getLastLoadedUrl());
        assertSame(page, stack.getTopView());
        assertTrue(page.isActive());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(page.isActive());
        assertNull(stack.getTopView());
        assertFalse(activity.isFinishing());
    }
}
