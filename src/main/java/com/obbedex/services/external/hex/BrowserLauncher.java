/*
 * Shows a URL in the SDK's in-app web page on the shared LifeViewStack. If an active web page is
 * already on top, it loads the URL there; otherwise it pushes a new page with the URL and cancel
 * flag as arguments. open always allows going back.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;

public class BrowserLauncher {

    public static void open(String url) {
        showWebPage(url, true);
    }

    private static void showWebPage(String url, boolean allowGoBack) {
        LifeViewStack lifeViewStack = UserSession.getLifeViewStack();
        // With no activity there is nowhere to show the page, so the call only logs and returns.
        if (lifeViewStack.getActivity() == null) {
            MumuLogger.logError(new Object[]{"LifeViewStack activity is null" + lifeViewStack});
            return;
        }

        LifeView topPage = lifeViewStack.getTopView();
        // reuse the web page already on top instead of stacking a new one
        if (topPage instanceof WebPageView && topPage.isActive()) {
            WebPageView webPage = (WebPageView) topPage;
            webPage.loadUrl(url);
            webPage.setCancelable(allowGoBack);
        } else {
            Bundle args = new Bundle();
            // The keys "url" and "cancelable" are the arguments the new WebPageView receives.
            args.putString("url", url);
            args.putBoolean("cancelable", allowGoBack);
            WebPageView webPage = new WebPageView();
            webPage.setArguments(args);
            lifeViewStack.push(webPage);
        }
    }
}
