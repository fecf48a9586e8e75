/*
 * The SDK's overlays: views put over the game's window, like the floating ball and its popups, so
 * that they can all be taken off together.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class OverlayManager {

    private static final OverlayManager INSTANCE = new OverlayManager();

    private final List<View> overlays = new ArrayList<>();

    public static OverlayManager getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity, View overlay, WindowManager.LayoutParams params) {
        activity.getWindowManager().addView(overlay, params);
        overlays.add(overlay);
    }

    /** Takes every overlay still on screen off it. */
    public void dismiss() {
        for (View overlay : overlays) {
            if (overlay.isAttachedToWindow()) {
                ((WindowManager) overlay.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
            }
        }
        overlays.clear();
    }
}
