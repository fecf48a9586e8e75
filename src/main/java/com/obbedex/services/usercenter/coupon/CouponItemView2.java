/*
 * A FrameLayout row that inflates the coupon item layout and fills its text and icon views from a
 * CouponInfo. The constructors all chain to the three-argument one, which inflates the layout and
 * looks up the child views by resource name through ResourceHelper. bindCoupon works out a state
 * from the coupon's expiry and then hands off to bindCouponWithState. That method writes the
 * value, type, title, game, validity range, status icon, info line and mobile-only marker, so one
 * view can be bound again for another coupon.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.CouponListResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CouponItemView2 extends FrameLayout {

	private TextView valueView;
	private TextView typeView;
	private TextView titleView;
	private TextView usableGameView;
	private TextView validView;
	private ImageView statusIcon;
	private TextView infoView;
	/**
	 * Each instance has its own formatter with the pattern year.month.day separated by dots, so it
	 * is not shared between rows.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
    /**
     * Captured once, in seconds, when the view is built: the expiry check in bindCoupon compares
     * against this instant, not the time of binding.
     */
    private long nowSeconds = System.currentTimeMillis() / 1000;
	private TextView mobileOnlyView;

	public CouponItemView2(@NonNull Context context) {
		this(context, null);
	}

	public CouponItemView2(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CouponItemView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Inflating with this as root attaches the layout's children to this FrameLayout, and the
		// findViewById lookups below depend on that.
		inflate(context, ResourceHelper.getResId("layout", "mumu_sdk_new_coupon_item_normal"), this);
		// 左侧区域
		View rootView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_left"));

		titleView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_title"));
		valueView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_value"));
		typeView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_min_charge"));
		usableGameView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_usable_game"));
		TextView usableChannelView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_usable_channel"));
		validView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_valid"));
		statusIcon = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_status"));
		infoView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_info"));
		mobileOnlyView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_mobile_only"));
	}

	/**
	 * The discount is stored in tenths; whole results drop the decimal: 80 gives 8.0, which equals
	 * 8, so "8"; 85 gives 8.5, which is not 8, so "8.5".
	 */
	public static String formatDiscount(int discount) {
		double value = (double) discount / 10;
		int whole = (int) value;
		if (value == whole) {
			return String.valueOf(whole);
		}
		return String.valueOf(value);
	}

	public String getResString(int resId) {
		return getContext().getString(resId);
	}

	/**
	 * The time is in epoch seconds, so it is scaled to milliseconds for Date; the multiplication
	 * is done in long.
	 */
	public String formatDate(long time) {
		return dateFormat.format(new Date(time * 1000));
	}

	public void bindCoupon(CouponListResponse.CouponInfo couponInfo) {
		// A coupon counts as expired only when the current second is strictly after expiredTime;
		// at the exact second it is still NONE. Passing null info hides the info line.
		CouponItemView.CouponState state = nowSeconds > couponInfo.getExpiredTime() ? CouponItemView.CouponState.EXPIRED : CouponItemView.CouponState
				.NONE;
		bindCouponWithState(couponInfo, state, null);
	}

	public void bindCouponWithState(CouponListResponse.CouponInfo couponInfo, CouponItemView.CouponState state, String info) {

		if (state == CouponItemView.CouponState.EXPIRED || state == CouponItemView.CouponState.DISABLE) {
		}

		// A positive discount selects the discount template. Otherwise the par value template gets
		// value / 100 as an integer, which truncates: 1050 shows as 10.
		if (couponInfo.getDiscount() > 0) {
			valueView.setText(String.format(getResString(ResourceHelper.getResId("string", "mumu_sdk_new_coupon_discount_value")),
					formatDiscount(couponInfo.getDiscount())));
		} else {
			valueView.setText(String.format(getResString(ResourceHelper.getResId("string", "mumu_sdk_new_coupon_par_value")),
					String.valueOf
							(couponInfo.getValue() / 100)));
		}
		typeView.setText(couponInfo.getTypeDesc());
		titleView.setText(couponInfo.getTitle());
		usableGameView.setText(couponInfo.getUsableGame());
		// The validity template receives two arguments in order: the formatted begin time, then
		// the formatted expiry time.
		validView.setText(
				String.format(getResString(ResourceHelper.getResId("string", "mumu_sdk_coupon_valid_time")),
						formatDate(couponInfo.getBeginUseTime()),
						formatDate(couponInfo.getExpiredTime())));

		// The icon is hidden only for NONE. SELECT, UN_SELECT, EXPIRED and DISABLE all show it,
		// with the image chosen below.
		statusIcon.setVisibility(state == CouponItemView.CouponState.NONE ? GONE : VISIBLE);

        switch (state) {
            case SELECT:
            	statusIcon.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_coupon_select"));
                break;
            case UN_SELECT:
            	statusIcon.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_coupon_unselect"));
                break;
            case EXPIRED:
            	statusIcon.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_coupon_outdated"));
                break;
            case DISABLE:
            	// DISABLE clears the image while the icon stays VISIBLE, because only NONE hides
            	// it.
            	statusIcon.setImageBitmap(null);
		            break;
            default:
                break;
        }
        // Null or empty info hides the line, so a rebound row does not keep space for old text.
        infoView.setVisibility(TextUtils.isEmpty(info) ? GONE : VISIBLE);
        infoView.setText(info);

        // The mobile-only marker is set on every bind in both directions, so a reused view
        // reflects the current coupon.
        mobileOnlyView.setVisibility(couponInfo.isMobileOnly() ? VISIBLE : GONE);

		}
}
