package com.obbedex.services.external.hex;

import android.app.Activity;
import android.view.WindowManager;

/** Window settings of the SDK's web pages. */
public class WindowHelper {

    /** The page shrinks above the soft keyboard, so the field being typed in stays in sight. */
    public static void setup(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
