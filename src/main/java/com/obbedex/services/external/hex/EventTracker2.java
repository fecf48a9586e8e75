/*
 * The login pages' analytics: a page shown and a button tapped, each with the page's properties
 * (LoginPageView.fromType), sent as the old login pages send theirs.
 */
package com.obbedex.services.external.hex;

import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker2 {

    /** page holds the page type too. */
    public static void trackShow(int pageType, JSONObject page) {
        UniversalSensorsDataAPI.sharedInstance().track("LoginPageView", page);
    }

    /** The label is added to page, which each call makes new. */
    public static void trackClick(String label, JSONObject page) {
        try {
            UniversalSensorsDataAPI.sharedInstance().track("LoginPageClick", page.put("button_name", label));
        } catch (JSONException e) {
            MumuLogger.logException(e);
        }
    }
}
