package com.obbedex.services.view.webview;

import android.webkit.WebView;

/** What a page does with its WebViewEx's events; each does nothing unless overridden. */
public abstract class WebViewDelegate {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        onPageError(view, errorCode, description, failingUrl);
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    /** The web page's call of MuMuJsBridge.onVerify(result), on the main thread. */
    public void onVerify(String... args) {
    }

    /** A page failed to load (onReceivedError under its other name). */
    public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
