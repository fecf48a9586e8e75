/*
 * A confirmation put together the way an alert is: a message and the labels of its two buttons.
 * It is shown as the SDK's own confirmation (ConfirmDialogFragment and its layout); each button
 * dismisses it and then calls its listener, if it has one.
 */
package com.obbedex.services.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.ConfirmDialogFragment;

public class ConfirmDialog {

    private final FragmentActivity activity;
    private String message;
    private int positiveRes;
    private int negativeRes;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogFragment shown;

    public ConfirmDialog(Context context) {
        activity = (FragmentActivity) context;
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        positiveRes = textRes;
        positiveListener = listener;
        return this;
    }

    public ConfirmDialog setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        negativeRes = textRes;
        negativeListener = listener;
        return this;
    }

    /** Shows the confirmation at once, with the message and labels set on its view. */
    public void show() {
        ConfirmDialogFragment.showConfirmCancel(activity, -1, new ConfirmDialogFragment.ConfirmCallback() {
            @Override
            public void onConfirm() {
                click(positiveListener, DialogInterface.BUTTON_POSITIVE);
            }

            @Override
            public void onCancel() {
                click(negativeListener, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        FragmentManager manager = activity.getSupportFragmentManager();
        manager.executePendingTransactions();
        shown = (DialogFragment) manager.findFragmentByTag("g");
        View view = shown.getView();
        // The layout's first button is the cancel, its second the confirmation.
        ((TextView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_subtitle"))).setText(message);
        ((TextView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button_1"))).setText(negativeRes);
        ((TextView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button_2"))).setText(positiveRes);
    }

    private void click(DialogInterface.OnClickListener listener, int which) {
        if (listener != null) {
            listener.onClick(shown.getDialog(), which);
        }
    }
}
