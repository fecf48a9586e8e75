/*
 * Shows the given bitmap on a white background, centred in a transparent layout, inside a dialog
 * whose style is looked up by name. The base class calls the overridden hooks: the image size
 * comes straight from the bitmap, createContentView wraps it, and createDialog builds the Dialog
 * and attaches its listeners. Cancelling passes the DialogInterface to the caller's
 * CancelCallback. Any dismissal clears the base class's dialog reference.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class QrImageDialog extends BaseDialog {

    /**
     * Must be non-null before the size hooks or the content view are used, because each of them
     * dereferences it directly.
     */
    private Bitmap bitmap;
    private CancelCallback cancelCallback;

    public QrImageDialog(Activity activity, Bitmap bitmap, CancelCallback cancelCallback) {
        super(activity);
        this.bitmap = bitmap;
        this.cancelCallback = cancelCallback;
    }


    @Override
    protected int getImageHeight() {
        return bitmap.getHeight();
    }

    @Override
    protected int getImageWidth() {
        return bitmap.getWidth();
    }


    @Override
    protected View createContentView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.TRANSPARENT);
        ImageView imageView = new ImageView(activity);
        imageView.setBackgroundColor(Color.WHITE);
        imageView.setImageBitmap(bitmap);
        layout.addView(imageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }


    @Override
    protected Dialog createDialog() {
        Dialog dialog = new Dialog(activity,
                getResourceId("UniSDKMatrixSDK_QrDialog", "style"));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Android's cancel also dismisses, so the dismiss listener below still runs after
                // this.
                cancelCallback.onCancel(dialogInterface);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                PayLogger.log("dialog dismiss");
                // The name is qualified because the local variable dialog in createDialog would
                // otherwise shadow the inherited field.
                QrImageDialog.this.dialog = null;
            }
        });
        return dialog;
    }


    public interface CancelCallback {
        void onCancel(DialogInterface dialog);
    }
}
