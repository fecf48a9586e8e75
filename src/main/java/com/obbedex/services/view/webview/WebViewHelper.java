package com.obbedex.services.view.webview;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

public class WebViewHelper {

    /**
     * The address of the web verification page to open, with whether the player may close it as
     * its "cancelable" parameter; null when there is nothing to open or no screen to open it on.
     */
    public static String buildWebUrl(Activity activity, String url, boolean cancelable) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return null;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("cancelable", String.valueOf(cancelable)).build().toString();
    }
}
