/*
 * Shows a non-cancelable, modal loading dialog with a single message line, styled with a no-dim
 * theme. Instances come only from the static factories, which build, set the text and show the
 * dialog in one call. A null or empty message falls back to the loading string.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;

public class ProgressDialog extends Dialog {
    private TextView messageView;

    /**
     * The layout is inflated and the message view bound here, so setMessage is usable straight
     * after construction.
     */
    private ProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(ResourceHelper.getResId("layout", "mumu_sdk_progress_dialog"));
        setCancelable(false);

        messageView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_alert_text"));
    }

    /**
     * Returns the dialog so factories can chain show onto construction.
     */
    private ProgressDialog showDialog() {
        show();
        return this;
    }

    public static ProgressDialog create(Activity activity) {
        return createWithMessage(activity, null);
    }

    public static ProgressDialog createWithResId(Activity activity, int resId) {
        return new ProgressDialog(activity,
                ResourceHelper.getResId("style", "MuMuSdkProgressDiaog_noBackgroundDim"))
                .setMessage(resId)
                .showDialog();
    }

    public static ProgressDialog createWithMessage(Activity activity, String message) {
        return new ProgressDialog(activity,
                ResourceHelper.getResId("style", "MuMuSdkProgressDiaog_noBackgroundDim"))
                .setMessage(TextUtils.isEmpty(message) ? activity.getResources().getString(ResourceHelper.getResId("string", "mumu_sdk_loading")) : message)
                .showDialog();
    }

    public ProgressDialog setMessage(int resId) {
        messageView.setText(resId);
        return this;
    }

    public ProgressDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }
}
