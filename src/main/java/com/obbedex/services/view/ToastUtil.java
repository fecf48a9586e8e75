/*
 * Short messages at the bottom of the screen. The forms without a context use the one given to
 * ResourceHelper.init.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.widget.Toast;

import com.obbedex.services.activity.ResourceHelper;

public class ToastUtil {

    public static void show(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(String msg) {
        show(ResourceHelper.getContext(), msg);
    }

    public static void show(int resId) {
        show(ResourceHelper.getContext().getString(resId));
    }
}
