/*
 * Inflates a loading-button layout into itself at construction and links its MuMuLoadingButton to
 * the LoadingView beside it. It then forces fixed sizes in code: a 340x36 dp container, 18 sp
 * button text and a 14x14 dp spinner. Exceptions from inflation or sizing are logged, not thrown,
 * so a failure leaves a partial or empty layout rather than breaking the host screen.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.DimenUtil;
import com.obbedex.services.external.hex.MumuLogger;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.MuMuLoadingButton;

public class MuMuLoadingButtonLayout2  extends FrameLayout {
    public MuMuLoadingButtonLayout2(@NonNull Context context) {
        super(context);
        initView();
    }

    public MuMuLoadingButtonLayout2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MuMuLoadingButtonLayout2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * All three constructors route here, so the inflation runs once per instance.
     */
    private void initView() {
        try {
            inflateButton();
        } catch (Exception e) {
            MumuLogger.logException(e);
        }
    }

    private void inflateButton() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if (layoutInflater == null) {
            return;
        }
        // With attachToRoot true the returned view is this layout itself, so the size set below
        // applies to this layout.
        View container = layoutInflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_input_button2"), this, true);
        if (container == null) {
            return;
        }
        MuMuLoadingButton button = container.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
        LoadingView loadingView = container.findViewById(ResourceHelper.getResId("id", "mumu_sdk_loading"));
        if (button != null) {
            // The loading view is passed even when the lookup returned null.
            button.setLoadingView(loadingView);
        }
        // 在代码中调整尺寸
        try {
            int loadingSize = DimenUtil.dpToPx(14);
            int w = DimenUtil.dpToPx(340);
            int h = DimenUtil.dpToPx(36);
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            // During construction this layout has usually not been added to a parent yet, so it
            // has no params; FrameLayout params are then created, otherwise the existing params
            // keep their type and are overwritten.
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(w, h);
            }
            lp.width = w;
            lp.height = h;
            container.setLayoutParams(lp);
            DimenUtil.setTextSize(button, 18);
            // The spinner is sized twice, through its layout params (only if present) and through
            // setSize, both to 14 dp.
            if (loadingView != null) {
                ViewGroup.LayoutParams loadingParams = loadingView.getLayoutParams();
                if (loadingParams != null) {
                    loadingParams.height = loadingSize;
                    loadingParams.width = loadingSize;
                    loadingView.setLayoutParams(loadingParams);
                }
                loadingView.setSize(loadingSize, loadingSize);
            }
        } catch (Exception e) {
            MumuLogger.logException(e);
        }
    }
}
