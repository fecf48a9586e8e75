package com.obbedex.services.external.hex;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Text weight of the SDK's tabs and buttons: the chosen tab and the buttons are bold, the other
 * tabs plain.
 */
public class TextStyleUtils {

    public static void select(TextView view) {
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public static void deselect(TextView view) {
        view.setTypeface(Typeface.DEFAULT);
    }
}
