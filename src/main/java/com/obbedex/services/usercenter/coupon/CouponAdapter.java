/*
 * A list adapter that turns coupon records into coupon row views and works out each row's state.
 * Callers replace the list, prepend single coupons, set the selected id and load unavailability
 * reasons. getView then ranks each coupon: expired over disabled (it has a reason), over selected,
 * over unselected. In read-only mode, coupons are shown without any selection state. The
 * constructor flag picks one of two row view classes.
 */
package com.obbedex.services.usercenter.coupon;

import static com.obbedex.services.usercenter.coupon.CouponItemView.CouponState.DISABLE;
import static com.obbedex.services.usercenter.coupon.CouponItemView.CouponState.EXPIRED;
import static com.obbedex.services.usercenter.coupon.CouponItemView.CouponState.SELECT;
import static com.obbedex.services.usercenter.coupon.CouponItemView.CouponState.UN_SELECT;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obbedex.services.external.hex.CouponListResponse.CouponInfo;
import com.obbedex.services.external.hex.CouponReasonResponse.CouponReason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponAdapter extends BaseAdapter {
    private Context context;
    private boolean newStyle;
    private boolean readOnly = false;
    private List<CouponInfo> coupons = new ArrayList<>();

    /**
     * 当前选中的优惠券ID，如果无，为空字符串
     */
    private String selectedId = "";

    /**
     * 券不可用理由
     */
    private Map<String, String> reasons = new HashMap<>();

    /**
     * Current time in seconds, taken once when the adapter is built and compared with each
     * coupon's expiry. A coupon that expires while the adapter lives keeps the state it had.
     */
    private long now = System.currentTimeMillis() / 1000;

    CouponAdapter(Context context, boolean newStyle) {
        this.context = context;
        this.newStyle = newStyle;
    }

    public String getSelectedId() {
        return selectedId;
    }

    /**
     * Inserted at index 0, so the added coupon appears at the top of the list.
     */
    public void addCoupon(CouponInfo couponInfo) {
        this.coupons.add(0, couponInfo);
        super.notifyDataSetChanged();
    }

    /**
     * This setter does not notify the list, so new reasons show only after the next change
     * notification. A later entry with the same coupon id overwrites an earlier one.
     */
    public void setReasons(@Nullable ArrayList<CouponReason> reasons) {
        this.reasons.clear();
        if (reasons != null) {
            for (CouponReason reason : reasons) {
                this.reasons.put(reason.getCouponId(), reason.getReason());
            }
        }
    }

    public void setCoupons(List<CouponInfo> couponList) {
        this.coupons.clear();
        if (couponList != null && !couponList.isEmpty()) {
            this.coupons.addAll(couponList);
        }
        super.notifyDataSetChanged();
    }

    public boolean hasReason(String couponId) {
        return reasons.containsKey(couponId);
    }

    public void setReadOnly() {
        this.readOnly = true;
    }

    /**
     * 设置选择的id
     */
    public void setSelectedId(String selectedId) {
        // Null becomes the empty string, so the equals call in getView always has a receiver.
        this.selectedId = TextUtils.isEmpty(selectedId) ? "" : selectedId;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public CouponInfo getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponInfo item = getItem(position);

        if (!newStyle) {
            CouponItemView view;

            if (parent instanceof CouponItemView) {
                view = (CouponItemView) parent;
            } else {
                view = new CouponItemView(context);
            }

            if (readOnly) {
                view.bind(item);
            } else {
                // Example: with now at 1000, a coupon expiring at 999 is EXPIRED even if it is
                // selected or has a reason. One expiring at 2000 with a reason is DISABLE and
                // shows that reason text.
                view.bindWithState(item, now > item.getExpiredTime() ? EXPIRED :
                        hasReason(item.getId()) ? DISABLE : selectedId.equals(item.getId()) ? SELECT : UN_SELECT,
                        reasons.get(item.getId()));
            }

            return view;
        }

        CouponItemView2 view;

        if (parent instanceof CouponItemView) {
            view = (CouponItemView2) parent;
        } else {
            view = new CouponItemView2(context);
        }

        // The second row style applies the same state order through its own bind methods.
        if (readOnly) {
            view.bindCoupon(item);
        } else {
            view.bindCouponWithState(item, now > item.getExpiredTime() ? EXPIRED :
                    hasReason(item.getId()) ? DISABLE : selectedId.equals(item.getId()) ? SELECT : UN_SELECT,
                    reasons.get(item.getId()));
        }

        return view;
    }
}
