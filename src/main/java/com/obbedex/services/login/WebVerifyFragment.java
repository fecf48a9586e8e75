/*
 * Hosts a verification web page in a fragment and reports its outcome through the handler held by
 * UserSession. newInstance packs the url and a cancelable flag into the arguments, which
 * onCreateView reads on every call before wiring the back, close and refresh buttons and a
 * delegate on the WebViewEx. The page reports success through the delegate's onVerify, which
 * passes its first argument to finishWithResult, while close reports failure with a null result;
 * both then leave through activity.goBack. When the fragment is not cancelable, the title bar is
 * hidden and back presses do nothing.
 */
package com.obbedex.services.login;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.obbedex.services.external.hex.BaseFragment;
import com.obbedex.services.external.hex.BackPressListener;
import com.obbedex.services.external.hex.MumuLogger;
import com.obbedex.services.external.hex.UserSession;
import com.obbedex.services.external.hex.WindowHelper;
import com.obbedex.services.view.webview.WebViewDelegate;
import com.obbedex.services.view.webview.WebViewEx;

public class WebVerifyFragment extends BaseFragment implements BackPressListener {

    private String url;
    private boolean cancelable;
    private View rootView;
    private WebViewEx webView;
    private ImageView loadingView;
    private TextView titleView;
    private View refreshContainer;

    /**
     * The url must not be null; cancelable decides whether the title bar is shown and whether back
     * can leave the page.
     */
    public static Fragment newInstance(@NonNull String url, boolean cancelable) {
        Fragment fragment = new WebVerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("cancelable", cancelable);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_fragment_h5"), container, false);
        } else {
            // Reusing the cached view: detach it from its previous parent first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        Bundle bundle = getArguments();
        // Arguments are read on every call, not only the first, so url and cancelable are
        // refreshed when the cached view is reused; url defaults to an empty string and cancelable
        // to true.
        url = bundle.getString("url", "");
        cancelable = bundle.getBoolean("cancelable", true);

        MumuLogger.logDebug(new Object[]{"WebView-VerifyUrl:" + url + cancelable});
        // Listeners and the delegate are set again on each call, replacing those on a reused view,
        // and the page is reloaded at the end.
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
                loadVerifyUrl(url);
            }
        });
        rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_h5_title_bar")).setVisibility(cancelable ? View.VISIBLE : View.GONE);
        loadingView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_h5_loading"));
        titleView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title"));
        webView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_webverify_webview"));
        refreshContainer = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_refresh_container"));
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setDelegate(new WebViewDelegate() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // No navigation is intercepted here; every link is left to the web view.
                return false;
            }

            @Override
            public void onVerify(String... args) {
                // An onVerify call with no arguments is ignored, and any arguments after the first
                // are dropped.
                if (args.length > 0) {
                    finishWithResult(args[0]);
                }
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                // When the verify page itself finishes loading, history is cleared, so back on
                // that page finds nothing to return to and closes instead.
                if (!TextUtils.isEmpty(pageUrl) && pageUrl.equals(WebVerifyFragment.this.url)) {
                    webView.clearHistory();
                }
                hideLoadingIndicator();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a failure of the verify page itself shows the retry view.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http") && failingUrl.equals(WebVerifyFragment.this.url)) {
                    // Showing the retry view also makes back close the page, because onBackPressed
                    // checks refreshContainer before the web view history.
                    refreshContainer.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });
        loadVerifyUrl(url);
		return rootView;
	}

    @Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
		if (activity != null) {
			WindowHelper.setup(activity);
		}
	}

    @Override
    public boolean onBackPressed() {
        // A non-cancelable page does nothing on back and still reports the press as handled.
        if (!cancelable) {
            return true;
        }
        // Example: after following a link from the verify page, back returns to the verify page;
        // that load clears history, so the next back closes.
        if (refreshContainer.getVisibility() == View.VISIBLE || !webView.canGoBack()) {
            close();
        } else {
            webView.goBack();
        }
        return true;
    }

    @Override
    public void close() {
        // Reports a failed verification with a null result before leaving; finishWithResult
        // follows the same order of handler first, then goBack.
        UserSession.getInstance().getHandler().onVerifyResult(false, null);
        activity.goBack();
    }

    private void loadVerifyUrl(String url) {
        // Used for the first load and by the refresh button: it clears history, starts the load,
        // shows the spinner and swaps the retry view back out for the web view.
        webView.clearHistory();
        webView.loadUrl(url);
        showLoadingIndicator();
        refreshContainer.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    private void showLoadingIndicator() {
        // findViewById returns null when the layout lacks the loading id, so both indicator
        // methods return early in that case.
        if (loadingView == null) {
            return;
        }
        // A fresh rotate animation with a linear interpolator is loaded on each call, giving a
        // constant-speed spin until hideLoadingIndicator clears it in onPageFinished.
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                ResourceHelper.getResId("anim", "mumu_sdk_rotate"));
        animation.setInterpolator(new LinearInterpolator());
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(animation);
    }

    private void hideLoadingIndicator() {
        if (loadingView == null) {
            return;
        }
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    private void finishWithResult(String result) {
        UserSession.getInstance().getHandler().onVerifyResult(true, result);
        activity.goBack();
    }

    public interface VerifyCallback {
        void onVerifySuccess(String result);

        void onVerifyFailure(String message);
    }

    public interface LoginCallback {
        void onSuccess(String result);

        void onCancel();
    }
}
