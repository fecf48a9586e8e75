/*
 * Shows a guide dialog with a looping frame animation, a "don't show again" check box, and cancel
 * and hide buttons. onCreate wires the views. onStart and onStop start and stop a main-thread
 * Handler loop that swaps the image every second. Both buttons end in dismiss, and the
 * hideRequested flag they set first decides which listener callback runs. Every dismiss reports
 * the check box state to the listener before that callback.
 */
package com.obbedex.services.floating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.MumuLogger;

public class GuideDialog extends Dialog {


    private ImageView guideImageView;
    private boolean visible;
    private int guideIndex;
    private FloatingGuideCheckBoxView checkBoxView;
    private GuideListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean hideRequested = false;

    public GuideDialog(Context context) {
        super(context, ResourceHelper.getResId("style", "MuMuSdkGuideDialog"));
    }

    /**
     * Returns null when the activity is gone or finishing, or when showing throws. The listener is
     * attached only after show(), so a dismiss during show() reports to no one.
     */
    public static GuideDialog show(Activity activity, GuideListener listener) {
        try {
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            GuideDialog dialog = new GuideDialog(activity);
            dialog.show();
            dialog.setCancelable(true);
            dialog.setListener(listener);
            return dialog;
        } catch (Exception e) {
            MumuLogger.logException(e);
        }
        return null;
    }

    //用户点了取消时调用
    private void onCancelClicked() {
        try {
            // Cleared so dismiss reports a cancel, not a hide.
            hideRequested = false;
            dismiss();
        } catch (Exception e) {
            MumuLogger.logException(e);
        }
    }

    /**
     * visible is written before anything else so a frame already posted sees the new state and
     * stops. Passing false, or having no image view, clears every pending callback instead of
     * posting.
     */
    private void setAnimating(boolean animating) {
        visible = animating;
        try {
            if (this.guideImageView == null || !animating || handler == null) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (guideImageView == null || !visible) {
                            return;
                        }
                        // The index steps 0, 1, 2, 3 and back to 0, one step per second. The
                        // frames shown are guide_2, guide_3, guide_2, guide_1 in turn, so the
                        // cycle runs 1-2-3-2 before repeating.
                        if (guideIndex >= 3) {
                            guideIndex = 0;
                        } else {
                            guideIndex++;
                        }
                        String resName;
                        if (guideIndex == 3) {
                            resName = "mumu_sdk_floating_guide_2";
                        } else if (guideIndex == 2) {
                            resName = "mumu_sdk_floating_guide_3";
                        } else if (guideIndex == 1) {
                            resName = "mumu_sdk_floating_guide_2";
                        } else {
                            resName = "mumu_sdk_floating_guide_1";
                        }
                        int resId = ResourceHelper.getResId("drawable",resName);
                        if (resId != 0) {
                            guideImageView.setImageResource(resId);
                            // Re-arms the next frame only after a drawable resolved; a missing
                            // resource (id 0) ends the loop.
                            setAnimating(visible);
                        }
                    } catch (Exception e) {
                        //noinspection CallToPrintStackTrace
                        e.printStackTrace();
                    }
                }
            }, 1000);
        } catch (Exception e) {
            MumuLogger.logException(e);
        }
    }

    //用户点了隐藏时调用
    private void onHideClicked() {
        try {
            // Set before dismiss so the listener gets onHide instead of onCancel.
            hideRequested = true;
            dismiss();
        } catch (Exception e) {
            MumuLogger.logException(e);
        }
    }

    public void setListener(GuideListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            boolean checked = checkBoxView != null && checkBoxView.isChecked();
            listener.onDismiss(checked);
            if (hideRequested) {
                listener.onHide();
            } else {
                listener.onCancel();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ids are looked up by name at runtime. The cancel and hide buttons must exist in this
        // layout, or setting their listeners throws.
        setContentView(ResourceHelper.getResId("layout","mumu_sdk_floating_guide"));
        guideImageView = findViewById(ResourceHelper.getResId("id","mumu_sdk_floating_gif_view"));
        checkBoxView = findViewById(ResourceHelper.getResId("id","mumu_sdk_floating_check_box_view"));
        findViewById(ResourceHelper.getResId("id","mumu_sdk_floating_cancel_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });
        findViewById(ResourceHelper.getResId("id","mumu_sdk_floating_hide_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHideClicked();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Animation runs only while the dialog is started; onStop stops it and drops queued frames
        // so nothing touches the view afterwards.
        setAnimating(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        setAnimating(false);
    }

    public interface GuideListener {
        void onCancel();

        void onHide();

        void onDismiss(boolean noLongerShowAgain);
    }
}
