/*
 * Links the loading indicator to the button inside this frame once its XML children are inflated.
 * onFinishInflate finds both children by resource id and hands the indicator to the button. The
 * button must be among the children, because the call is made on it without a null check.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obbedex.services.activity.ResourceHelper;

/**
 * 描述：按钮容器，包含一个自定义按钮和加载中状态View
 */
public class MuMuLoadingButtonLayout extends FrameLayout {
    public MuMuLoadingButtonLayout(@NonNull Context context) {
        super(context);
    }

    public MuMuLoadingButtonLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MuMuLoadingButtonLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        MuMuLoadingButton muMuLoadingButton = findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
        LoadingView loadingView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_loading"));
        muMuLoadingButton.setLoadingView(loadingView);
    }
}
