/*
 * Opens a URL through BrowserLauncher while a plain activity is on screen. It checks that the web
 * page sits over that activity's content and on top of the session's LifeViewStack, and that the
 * back key closes the page without finishing the activity.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPageViewTest {

    /** The floating ball's link opens the SDK's web page over the activity on screen; back closes it. */
    @Test
    public void thePageShowsOverTheActivityOnScreenAndBackClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The session's shared stack; the page is read from its top after opening.
        LifeViewStack stack = UserSession.getLifeViewStack();

        BrowserLauncher.open("http://127.0.0.1/help");
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on the page being the last child added to the content view, with its WebView as
        // that child's first child.
        WebView web = (WebView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        assertEquals("http://127.0.0.1/help", shadowOf(web).getLastLoadedUrl());
        LifeView page = stack.getTopView();
        assertTrue(page instanceof WebPageView && page.isActive());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The back press is taken by the page: it goes inactive, the stack is left empty and the
        // activity stays open.
        assertFalse(page.isActive());
        assertNull(stack.getTopView());
        assertFalse(activity.isFinishing());
    }
}
