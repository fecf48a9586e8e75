/*
 * Shows one web page in a WebViewEx, with a title bar whose text follows the page title, a
 * spinning loading image, and a refresh panel that replaces the web view when the main URL fails
 * to load. The URL comes from the "url" argument set by newInstance. onCreateView wires the
 * buttons and the web delegate and then calls loadUrl, and the delegate hides the spinner and
 * trims history as pages finish. Back navigation moves through the web history first and hands
 * control to the host activity when there is none or when the refresh panel is showing.
 */
package com.obbedex.services.external.hex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.view.webview.WebViewDelegate;
import com.obbedex.services.view.webview.WebViewEx;

public class H5Fragment extends BaseFragment implements BackPressListener {
    /**
     * Read from the arguments on each view creation, with an empty string as the fallback. The
     * error and page-finished callbacks compare URLs against this value.
     */
    private String url;

    private ImageView loadingView;
    private TextView titleView;
    private WebViewEx webView;
    private View refreshContainer;
    private View rootView;

    /**
     * Clears history before loading, so back navigation cannot return to pages from before a
     * refresh. It also restores the loading state: spinner on, refresh panel hidden, web view
     * shown.
     */
    private void loadUrl(String url) {
        webView.clearHistory();
        webView.loadUrl(url);
        showLoading();
        refreshContainer.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the URL in the arguments bundle under "url", which onCreateView reads back.
     */
    public static Fragment newInstance(@NonNull String url) {
        Fragment fragment = new H5Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void hideLoading() {
        // loadingView is null until onCreateView has looked it up, so calls made before then do
        // nothing.
        if (loadingView == null) {
            return;
        }

        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    private void showLoading() {
        if (loadingView == null) {
            return;
        }

        // A linear interpolator keeps the rotation at constant speed instead of easing at each
        // repeat.
        Animation animation = AnimationUtils.loadAnimation(getContext(), ResourceHelper.getResId("anim", "mumu_sdk_rotate"));
        animation.setInterpolator(new LinearInterpolator());
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(animation);
    }

    @Override
    public boolean onBackPressed() {
        // Back goes to the host when the refresh panel is visible or the web view has no history,
        // and otherwise steps back one web page. It returns true in every case.
        if (refreshContainer.getVisibility() == View.VISIBLE || !webView.canGoBack()) {
            activity.goBack();
        } else {
            webView.goBack();
        }
        return true;
    }

    @Override
    public void close() {
        // Close finishes the whole host activity rather than only leaving this fragment.
        activity.finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view recreation. A reused root is first detached from
        // its old parent, because a view can have only one parent, and endViewTransition ends any
        // pending removal before it is removed.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_fragment_h5"), container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        url = getArguments().getString("url", "");
        MumuLogger.logDebug("WebView-h5:" + url);

        rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_back_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_h5_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_refresh_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(url);
            }
        });
        loadingView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_h5_loading"));
        titleView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title"));
        webView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_webverify_webview"));
        refreshContainer = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_refresh_container"));

        // A transparent background lets the layout behind the web view show through before the
        // page paints.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setDelegate(new WebViewDelegate() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, final String failingUrl) {
                // Only an http(s) failure of exactly the main URL switches to the refresh panel. Errors of subresources or other pages are ignored.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http")) {
                    if (failingUrl.equals(H5Fragment.this.url)) {
                        refreshContainer.setVisibility(View.VISIBLE);
                        refreshContainer.bringToFront();
                        H5Fragment.this.webView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning false lets the web view load every navigated URL itself.
                return false;
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                titleView.setText(title);
            }

            @Override
            public void onPageFinished(WebView webView, String finishedUrl) {
                if (!TextUtils.isEmpty(finishedUrl)) {
                    // When the main URL finishes, history is cleared again, so the main page
                    // becomes the first entry and back from it goes to the host.
                    if (finishedUrl.equals(url)) {
                        H5Fragment.this.webView.clearHistory();
                    }

                }
                // The spinner is hidden after any page finishes, not only the main URL.
                hideLoading();
            }
        });

        // The page is reloaded on every view creation, including when the root view is reused.
        loadUrl(url);

        return rootView;
    }
}
