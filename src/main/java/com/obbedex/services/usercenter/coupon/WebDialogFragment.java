/*
 * Shows a web page in a dialog. showUrl passes the address through the arguments, onCreateView
 * builds a transparent web view with a loading indicator, and onViewCreated attaches callbacks and
 * starts the load. A load error on the main address shows a toast and closes the dialog, and a
 * finished load reveals the page and hides the indicator. The dialog closes itself when paused,
 * and its dismiss goes through only while the fragment is resumed.
 */
package com.obbedex.services.usercenter.coupon;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.webview.WebViewDelegate;
import com.obbedex.services.view.webview.WebViewEx;

public class WebDialogFragment extends DialogFragment {
    private String url = "";
    private LoadingView loadingView;
    private WebViewEx webView;
    /**
     * The url is kept in the arguments, so it is restored when the fragment is recreated. The
     * dialog is shown under the tag "g".
     */
    public static void showUrl(final FragmentActivity activity, @NonNull final String url) {
        final DialogFragment df = new WebDialogFragment();
        Bundle args = new Bundle();
        args.putString("WEB_DIALOG_URL", url);
        df.setArguments(args);
        df.show(activity.getSupportFragmentManager(),
                "g");
        df.setCancelable(true);
    }

    @Override
    public void dismiss() {
        // super.dismiss runs only while the fragment is resumed; otherwise the call does nothing.
        if (isResumed()) {
            super.dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, ResourceHelper.getResId("style", "MuMuSdkWebDialog"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = View.inflate(getContext(), ResourceHelper.getResId("layout", "mumu_sdk_dialog_webview"), null);
        loadingView = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_dialog_webview_loading"));
        webView = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_dialog_webview"));
        webView.setBackgroundColor(Color.TRANSPARENT);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes the dialog through the guarded dismiss above.
        dismiss();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        url = getArguments().getString("WEB_DIALOG_URL");
        webView.setDelegate(new WebViewDelegate() {
            @Override
            public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a failure of the main url closes the dialog. Errors for other addresses are
                // ignored.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.equals(url)) {
                    Toast.makeText(getActivity(), getString( ResourceHelper.getResId("string", "mumu_sdk_user_center_webview_load_fail_tips")),
                            Toast.LENGTH_SHORT).show();
                    WebDialogFragment.this.dismiss();
                }
            }

            @Override
            public void onPageFinished(WebView view, String finishedUrl) {
                if (!TextUtils.isEmpty(finishedUrl) && finishedUrl.equals(url)) {
                    // Clearing history when the main page finishes removes the earlier entries
                    // from the web view.
                    webView.clearHistory();
                }
                // Any finished url, not only the main one, reveals the web view and hides the
                // indicator.
                webView.setVisibility(View.VISIBLE);
                loadingView.hideProgress();
            }
        });
        webView.loadUrl(url);
        // The indicator is shown right after the load starts and hidden again in onPageFinished.
        loadingView.showProgress();
    }
}
