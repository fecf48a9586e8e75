/*
 * The SDK's web view: JavaScript on, and its events handed to a WebViewDelegate. Pages call the SDK
 * through the script object MuMuJsBridge.
 */
package com.obbedex.services.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Routes the web view's page, title and error events and the page's verify calls to one
 * WebViewDelegate. The constructor only turns on scripts and DOM storage, so nothing reaches a
 * delegate until setDelegate has run.
 */
public class WebViewEx extends WebView {

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    /**
     * The delegate must not be null: every callback below calls it unchecked, so the first event
     * would throw.
     */
    public void setDelegate(final WebViewDelegate delegate) {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True stops the WebView loading url itself; the base delegate returns false, so
                // loading goes on.
                return delegate.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                delegate.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                delegate.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                delegate.onReceivedTitle(view, title);
            }
        });
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onVerify(final String result) {
                // Script calls arrive on a WebView background thread, so post moves the delegate
                // call onto the UI thread.
                post(() -> delegate.onVerify(result));
            }
        }, "MuMuJsBridge");
    }
}
