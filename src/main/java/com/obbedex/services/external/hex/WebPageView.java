/*
 * The in-app browser page: a web view over the whole window, opened with the arguments "url" and
 * "cancelable". The back key goes back in the page's history, and then closes a cancelable page.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

import com.obbedex.services.view.webview.WebViewDelegate;
import com.obbedex.services.view.webview.WebViewEx;

public class WebPageView extends LifeView {

    private WebViewEx webView;
    private boolean cancelable;

    @Override
    protected View onCreateView(Activity activity) {
        webView = new WebViewEx(activity, null);
        webView.setBackgroundColor(Color.WHITE);
        webView.setDelegate(new WebViewDelegate() {
        });
        webView.setOnKeyListener((v, keyCode, event) -> {
            boolean back = keyCode == KeyEvent.KEYCODE_BACK && (webView.canGoBack() || cancelable);
            if (back && event.getAction() == KeyEvent.ACTION_UP) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
            return back;
        });
        cancelable = getArguments().getBoolean("cancelable");
        loadUrl(getArguments().getString("url"));
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
}
