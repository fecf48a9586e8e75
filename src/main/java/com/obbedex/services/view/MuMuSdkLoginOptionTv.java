/*
 * Styles a text view as a tappable login option. Every constructor applies the shared style, which
 * includes a click handler that forwards to whatever listener setArrowOption stored last.
 * setArrowOption may also add a right-hand arrow drawable. Style failures are caught and printed,
 * so construction still succeeds.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.DimenUtil;
import com.obbedex.services.external.hex.ViewUtil;

public class MuMuSdkLoginOptionTv extends TextView {
    // 点击回调
    private OptionClickListener onOptionClickListener = null;

    public MuMuSdkLoginOptionTv(Context context) {
        super(context);
        initOption();
    }

    public MuMuSdkLoginOptionTv(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initOption();
    }

    public MuMuSdkLoginOptionTv(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initOption();
    }

    // 初始化选项样式
    private void initOption() {
        try {
            // A failure part-way leaves the remaining style steps unapplied.
            applyOptionStyle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置公用样式
     */
    private void applyOptionStyle() {
        // Sets 3 dp padding on every side, 6 dp between text and drawable, and a 27 dp minimum
        // height, all through DimenUtil.dpToPx.
        final int padding = DimenUtil.dpToPx(3);
        final int drawablePadding = DimenUtil.dpToPx(6);

        // 最小高度适配
        setMinHeight(DimenUtil.dpToPx(27));
        // drawable间隙适配
        setCompoundDrawablePadding(drawablePadding);
        // padding适配
        setPadding(padding, padding, padding, padding);
        // 点击事件
        ViewUtil.setOnClick(this, new ViewUtil.ViewClickCallback() {
            @Override
            public void onClick() {
                // The listener is read at click time, so one set later by setArrowOption takes
                // effect without rewiring the click.
                if (onOptionClickListener != null) {
                    onOptionClickListener.onOptionClick();
                }
            }
        });
        // 文字大小适配
        DimenUtil.setTextSize(this, 16);

        // 设置文字颜色
        Resources resources = getResources();
        if (resources != null) {
            int colorId = ResourceHelper.getResId("color", "mumu_sdk_option_text_color");
            // Uses a color state list, so the text colour can change with the view's state.
            setTextColor(ResourcesCompat.getColorStateList(resources, colorId, null));
        }
    }

    /**
     * 显示选项右箭头样式选项
     *
     * @param hasArrow true -> 显示 | false -> 隐藏
     */
    public void setArrowOption(boolean hasArrow, OptionClickListener listener) {
        // 点击事件设置
        this.onOptionClickListener = listener;
        // 资源
        Resources resources = getResources();
        // 箭头点击
        if (hasArrow && resources != null) {
            // The listener is replaced even when no arrow is added. Passing false leaves any arrow
            // set earlier in place.
            int arrowWidth = DimenUtil.dpToPx(4);
            int arrowHeight = DimenUtil.dpToPx(10);
            // 箭头图片 selector
            int resId = ResourceHelper.getResId("drawable", "mumu_sdk_arrow_option_selector");
            Drawable arrowDrawable = ResourcesCompat.getDrawable(resources, resId, null);
            // setCompoundDrawables uses the drawable's own bounds, here 4 by 10 dp, and clears the
            // left, top and bottom drawables.
            if (arrowDrawable != null) {
                // 设置区域大小，否则不显示
                arrowDrawable.setBounds(0, 0, arrowWidth, arrowHeight);
                // 设置图片
                setCompoundDrawables(null, null, arrowDrawable, null);
            }
        }
    }

    /**
     * 控件点击回调
     */
    public interface OptionClickListener {
        /**
         * 点击回调
         */
        void onOptionClick();
    }
}
