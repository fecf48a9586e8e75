/*
 * The pages' main button. While loading it shows its LoadingView in place of the label and takes
 * no taps.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MuMuLoadingButton extends Button {

    private LoadingView loadingView;
    /** The label put aside while loading; null when not loading. */
    private CharSequence label;

    public MuMuLoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingView(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    public boolean isLoading() {
        return label != null;
    }

    public void startLoading() {
        if (isLoading()) {
            return;
        }
        label = getText();
        setText("");
        setEnabled(false);
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }
    }

    public void stopLoading() {
        if (!isLoading()) {
            return;
        }
        setText(label);
        label = null;
        setEnabled(true);
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }
}
