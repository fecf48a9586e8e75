package com.obbedex.services.external.hex;

import java.util.HashMap;

/**
 * Taps on the floating ball and its bubbles, counted per visit: a ball tap starts a visit
 * ({@link #reset}), and each report carries the visit number and the page the tap opens.
 */
public class StatManager {
    private static final StatManager INSTANCE = new StatManager();
    private int visit;

    public static StatManager getInstance() {
        return INSTANCE;
    }

    public synchronized void reset() {
        visit++;
    }

    public synchronized void report(String event, String url) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("url", url);
        properties.put("visit", visit);
        EventTracker3.getInstance().track(event, properties);
    }
}
