package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.obbedex.services.activity.ResourceHelper;

/** A dialog that shows an image: subclasses give the image's size, the content and the Dialog. */
public abstract class BaseDialog {
    protected final Activity activity;
    protected Dialog dialog;

    protected BaseDialog(Activity activity) {
        this.activity = activity;
    }

    protected abstract int getImageHeight();

    protected abstract int getImageWidth();

    protected abstract View createContentView();

    protected abstract Dialog createDialog();

    /** A resource id by name and type (in this order, unlike ResourceHelper). */
    protected int getResourceId(String name, String type) {
        return ResourceHelper.getResId(type, name);
    }

    public void show() {
        dialog = createDialog();
        dialog.setContentView(createContentView(), new ViewGroup.LayoutParams(getImageWidth(), getImageHeight()));
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
