/*
 * Stand-in for the Sensors Data analytics SDK (outside code): it logs what it is given, one line a
 * call, and sends nothing anywhere.
 */
package com.universal.sensorsdata.analytics.android.sdk;

import org.json.JSONObject;

public class UniversalSensorsDataAPI {
    private static final UniversalSensorsDataAPI INSTANCE = new UniversalSensorsDataAPI();

    public static UniversalSensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public void login(String loginId) {
        System.out.println("SensorsData login " + loginId);
    }

    public void track(String eventName) {
        System.out.println("SensorsData track " + eventName);
    }

    public void track(String eventName, JSONObject properties) {
        System.out.println("SensorsData track " + eventName + " " + properties);
    }
}
