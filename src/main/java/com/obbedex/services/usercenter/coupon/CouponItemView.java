/*
 * A coupon card showing value, type, title, usable game and channel, validity range, a status
 * icon, an optional reason and a mobile-only badge. bindWithState fills the card from a coupon
 * record and a state. EXPIRED and DISABLE both switch it to dimmed colors and backgrounds, NONE
 * hides the status icon, and the other states each pick an icon. bind is the stateless entry: it
 * tells EXPIRED from NONE by comparing the expiry with a time fixed when the view was built.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.CouponListResponse.CouponInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>
 * desc: 优惠券展示控件
 * </p>
 */
public class CouponItemView extends FrameLayout {

    /**
     * NONE, which bind uses for unexpired coupons, hides the status icon. Only EXPIRED and DISABLE
     * dim the card.
     */
    public enum CouponState {
        NONE, SELECT, UN_SELECT, EXPIRED, DISABLE
    }

    private View leftView;
    private TextView titleView;
    private TextView valueView;
    private TextView typeView;
    private TextView gameView;
    private TextView channelView;
    private TextView validView;
    private ImageView statusView;
    private TextView infoView;
    private TextView mobileOnlyView;

    /**
     * Uses the device locale. formatDate treats timestamps as seconds and multiplies them by 1000.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
    /**
     * Seconds since the epoch at construction time. bind compares it with the expiry, so a view
     * that is bound again keeps its first timestamp.
     */
    private long now = System.currentTimeMillis() / 1000;

    public CouponItemView(@NonNull Context context) {
        this(context, null);
    }

    public CouponItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, ResourceHelper.getResId("layout", "mumu_sdk_coupon_item_normal"), this);
        leftView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_left"));
        titleView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_title"));
        valueView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_value"));
        typeView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_min_charge"));
        gameView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_usable_game"));
        channelView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_usable_channel"));
        validView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_valid"));
        statusView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_status"));
        infoView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_info"));
        mobileOnlyView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_mobile_only"));
    }

    public int resolveColor(int color) {
        return getResources().getColor(color);
    }

    public String getStringRes(int res) {
        return getContext().getString(res);
    }

    public String formatDate(long stamp) {
        // Example: stamp 86400 becomes 86,400,000 ms, which formats as 1970.01.02 under a UTC
        // default time zone.
        return dateFormat.format(new Date(stamp * 1000));
    }

    public void bind(CouponInfo info) {
        bindWithState(info, now > info.getExpiredTime() ? CouponState.EXPIRED : CouponState.NONE, null);
    }

    /**
     * Every call resets colors, visibility and images, so a view bound again shows none of its
     * earlier state. Example: DISABLE with a reason gives dim colors, no status image and the
     * visible reason. SELECT with a null reason gives a brand-colored title and the select icon,
     * and hides the reason view.
     */
    public void bindWithState(CouponInfo coupon, CouponState state, String info) {
        boolean disable = state == CouponState.EXPIRED || state == CouponState.DISABLE;

        leftView.setBackgroundResource(ResourceHelper.getResId("drawable", disable ? "mumu_sdk_coupon_item_left_disable_bg" : "mumu_sdk_coupon_item_left_enable_bg"));

        //数值和类型
        valueView.setText(String.format(getStringRes(ResourceHelper.getResId("string", "mumu_sdk_coupon_par_value")), String.valueOf(coupon.getValue() / 100)));
        valueView.setTextColor(disable ? resolveColor(ResourceHelper.getResId("color", "mumu_sdk_global_white_50")) : Color.WHITE);
        typeView.setText(coupon.getTypeDesc());
        typeView.setTextColor(disable ? resolveColor(ResourceHelper.getResId("color", "mumu_sdk_global_white_50")) : Color.WHITE);

        //标题，可用游戏和可用渠道
        titleView.setText(coupon.getTitle());
        titleView.setTextColor(resolveColor(disable ? ResourceHelper.getResId("color", "mumu_sdk_coupon_disable_text") : ResourceHelper.getResId("color", "mumu_sdk_global_brand")));

        gameView.setText(coupon.getUsableGame());
        gameView.setTextColor(resolveColor(disable ? ResourceHelper.getResId("color", "mumu_sdk_coupon_disable_text") : ResourceHelper.getResId("color", "mumu_sdk_global_black")));
        channelView.setText(coupon.getUsableChannel());
        channelView.setTextColor(resolveColor(disable ? ResourceHelper.getResId("color", "mumu_sdk_coupon_disable_text") : ResourceHelper.getResId("color", "mumu_sdk_global_black")));
        //渠道为空时隐藏
        channelView.setVisibility(TextUtils.isEmpty(coupon.getUsableChannel()) ? GONE : VISIBLE);

        //有效期
        validView.setText(String.format(getStringRes(ResourceHelper.getResId("string", "mumu_sdk_coupon_valid_time")), formatDate(coupon.getBeginUseTime()), formatDate(coupon.getExpiredTime())));
        validView.setTextColor(resolveColor(disable ? ResourceHelper.getResId("color", "mumu_sdk_coupon_disable_text") : ResourceHelper.getResId("color", "mumu_sdk_global_black")));

        //状态图标
        statusView.setVisibility(state == CouponState.NONE ? GONE : VISIBLE);
        // DISABLE clears the image while the view stays visible, which leaves an empty status
        // slot. NONE matches no case, and that view was hidden just above.
        switch (state) {
            case SELECT:
                statusView.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_coupon_select"));
                break;
            case UN_SELECT:
                statusView.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_coupon_unselect"));
                break;
            case EXPIRED:
                statusView.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_coupon_outdated"));
                break;
            case DISABLE:
                statusView.setImageBitmap(null);
                break;
        }

        //失效原因
        infoView.setVisibility(TextUtils.isEmpty(info) ? GONE : VISIBLE);
        // setText runs even when the view is hidden, so a null reason also clears text left from a
        // previous bind.
        infoView.setText(info);

        mobileOnlyView.setVisibility(coupon.isMobileOnly() ? VISIBLE : GONE);
        // The badge background is set only while the badge is shown.
        if (coupon.isMobileOnly()) {
            mobileOnlyView.setBackgroundResource(ResourceHelper.getResId("drawable", disable ? "mumu_sdk_mobile_coupon_invalid" : "mumu_sdk_mobile_coupon"));
        }
    }
}
