/*
 * The in-app browser page: a web view over the whole window, opened with the arguments "url" and
 * "cancelable". The back key goes back in the page's history, and then closes a cancelable page.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obbedex.services.view.webview.WebViewDelegate;
import com.obbedex.services.view.webview.WebViewEx;

public class WebPageView extends LifeView {

    private WebViewEx webView;
    private boolean cancelable;

    @Override
    protected View onCreateView(Activity activity) {
        // The back key passes through the page's root whichever of its views has the focus.
        FrameLayout root = new FrameLayout(activity) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                return event.getKeyCode() == KeyEvent.KEYCODE_BACK && onBackKey(event) || super.dispatchKeyEvent(event);
            }
        };
        webView = new WebViewEx(activity, null);
        webView.setBackgroundColor(Color.WHITE);
        webView.setDelegate(new WebViewDelegate() {
        });
        root.addView(webView);
        cancelable = getArguments().getBoolean("cancelable");
        loadUrl(getArguments().getString("url"));
        return root;
    }

    private boolean onBackKey(KeyEvent event) {
        boolean handled = webView.canGoBack() || cancelable;
        if (handled && event.getAction() == KeyEvent.ACTION_UP) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
        return handled;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
}
