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

    public static void showToast(Context context, String msg) { show(context, msg); }

    public static void showToast(String msg) { show(msg); }

    public static void showToast(int resId) { show(resId); }

    public static void showSuccessToast(int resId) { show(resId); }

    public static void showMessage(String msg) { show(msg); }
}
