/*
 * The "no coupon" choice shown with the coupon list. It is a single text row: clicks anywhere on
 * the view go to an optional listener, and setSelect switches its look between two background and
 * text-color pairs.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;

/**
 * <p>
 * desc: 不使用优惠券
 * </p>
 */
public class CouponNoneView extends FrameLayout {

    /**
     * May be null; clicks are then ignored.
     */
    private OnNoneClickListener clickListener;
    private TextView textView;

    public CouponNoneView(@NonNull Context context) {
        this(context, null);
    }

    public CouponNoneView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponNoneView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, ResourceHelper.getResId("layout", "mumu_sdk_coupon_item_none"), this);
        textView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_coupon_item_none"));
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onNoneClick();
                }
            }
        });
    }

    /**
     * 设置不使用优惠券点击事件监听
     */
    public CouponNoneView setClickListener(OnNoneClickListener clickListener) {
        // Returns this so the call can be chained after construction.
        this.clickListener = clickListener;
        return this;
    }

    /**
     * 标记不使用优惠券为选中状态
     */
    public void setSelect(boolean selected) {
        // Each branch sets both the background and the text color, so repeated calls with either
        // value always leave a matching pair.
        if (selected) {
            textView.setTextColor(getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_coupon_none_text")));
            textView.setBackgroundResource(ResourceHelper.getResId("drawable", "mumu_sdk_coupon_none_bg"));
        } else {
            textView.setBackgroundResource(ResourceHelper.getResId("drawable", "mumu_sdk_coupon_none_select_bg"));
            textView.setTextColor(Color.WHITE);
        }
    }

    public interface OnNoneClickListener {
        /**
         * "不使用优惠券"点击时调用
         */
        void onNoneClick();
    }
}
