/*
 * Lets the user pick one coupon for an order amount, or none, and hands the choice back to the
 * target fragment. The view is built first. Then onActivityCreated parses the price into fen,
 * restores the earlier choice and calls loadCoupons. The reply is split into usable and unusable
 * lists by whether the adapter has a reason for each coupon's id. The radio tabs set tabMode,
 * which decides which list the adapter shows, how the list is laid out and whether taps can
 * select. The confirm button, the header's "none" option and back all end in closeWithResult,
 * which pops this fragment off the back stack.
 */
package com.obbedex.services.usercenter.coupon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.BaseFragment;
import com.obbedex.services.external.hex.CouponListResponse;
import com.obbedex.services.external.hex.CouponOrderResult;
import com.obbedex.services.external.hex.CouponQueryResponse;
import com.obbedex.services.external.hex.BackPressListener;
import com.obbedex.services.external.hex.HttpCallback;
import com.obbedex.services.external.hex.MumuApi;
import com.obbedex.services.external.hex.MumuLogger;
import com.obbedex.services.view.LoadingView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 折扣券选择 fragment
 */
public class CouponSelectFragment extends BaseFragment implements BackPressListener {

    /**
     * 1 可用券
     * 2 不可用券
     */
    private int tabMode;
    /**
     * Amount in hundredths of the price string given to newInstance. For example "12.5" becomes
     * 1250. It is sent to queryCoupon and handed back as "select_price".
     */
    private int totalPrice = 0;

    // 不使用优惠券的头部视图
    private CouponNoneView headerView;
    // 优惠券列表
    private ListView couponList;
    // 无可用优惠券提示
    private TextView placeHolder;
    // 已选择的优惠券
    private CouponOrderResult.CouponInfo selectedCouponData = new CouponOrderResult.CouponInfo();
    // 优惠券列表
    private CouponAdapter couponAdapter;
    /**
     * Visible only on tab 1 when that tab has coupons; updateListLayout switches it.
     */
    private Button confirmButton;
    /**
     * Hidden while loading; its listener sets tabMode and refreshes the layout.
     */
    private RadioGroup tabGroup;
    // 加载菊花
    private LoadingView loadingView;
    // 当前选择的一个优惠券
    private CouponListResponse.CouponInfo selectedCoupon;
    // 是否是原始数据
    private boolean pristine = true;
    /**
     * Filled by onSuccess: coupons the adapter has no reason for land here and the rest in
     * unusableCoupons. Both lists are emptied before each fill and on failure.
     */
    private ArrayList<CouponListResponse.CouponInfo> usableCoupons = new ArrayList<>();
    private ArrayList<CouponListResponse.CouponInfo> unusableCoupons = new ArrayList<>();


    /**
     * @param price         选择优惠券所需的金额
     * @param selectedCoupon 已选择的优惠券对象
     */
    public static CouponSelectFragment newInstance(@NonNull final String price,
                                                   final CouponOrderResult.CouponInfo selectedCoupon) {
        // The price stays a string in the arguments and onActivityCreated converts it to fen. A
        // null coupon is stored as is and replaced by an empty coupon later.
        final CouponSelectFragment coupon = new CouponSelectFragment();
        final Bundle args = new Bundle();
        args.putSerializable("select_coupon", selectedCoupon);
        args.putString("select_price", price);
        coupon.setArguments(args);
        return coupon;
    }

    /**
     * With hasResult and a target fragment, the target's onActivityResult gets request code 2,
     * RESULT_OK, the current selectedCouponData and totalPrice in fen. Without a target nothing is
     * delivered. The back stack is popped in every case, so selectedCouponData must already hold
     * the choice before this is called.
     */
    private void closeWithResult(boolean hasResult) {
        if (hasResult && getTargetFragment() != null) {
            final Intent intent = new Intent();
            intent.putExtra("select_coupon", selectedCouponData);
            intent.putExtra("select_price", totalPrice);
            getTargetFragment().onActivityResult(2, Activity.RESULT_OK,
                    intent);
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Looks up an index, with the header already subtracted, in the list for the current tab. It
     * returns null when the index is at or past the end or when tabMode is neither 1 nor 2. For
     * example, with three usable coupons on tab 1, pos 2 gives the third coupon and pos 3 gives
     * null.
     */
    private CouponListResponse.CouponInfo getCouponAt(final int pos) {
        CouponListResponse.CouponInfo couponAtPos = null;
        if (tabMode == 1 && usableCoupons != null && usableCoupons.size() > 0
                && usableCoupons.size() > pos) {
            couponAtPos = usableCoupons.get(pos);
        } else if (tabMode == 2 && unusableCoupons != null
                && unusableCoupons.size() > 0 && unusableCoupons.size() > pos) {
            couponAtPos = unusableCoupons.get(pos);
        }
        return couponAtPos;
    }

    /**
     * 显示加载控件
     *
     * @param loading 是否正在加载
     */
    private void setLoading(final boolean loading) {
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the tab row's space, so the layout below does not
            // move when loading ends.
            tabGroup.setVisibility(View.INVISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
            tabGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新列表布局
     */
    private void updateListLayout() {
        // Both tabs use the same top and right margins, and only the bottom margin resource
        // differs. With any other tabMode, hasData stays false, so the placeholder is shown and
        // the list is hidden.
        boolean hasData = false;
        if (tabMode == 1) {
            if (usableCoupons == null || usableCoupons.size() == 0) {
                hasData = false;
                confirmButton.setVisibility(View.GONE);
            } else {

                hasData = true;
                confirmButton.setVisibility(View.VISIBLE);
                // The cast holds only while the list's parent is a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) couponList
                        .getLayoutParams();
                int top = couponList
                        .getResources()
                        .getDimensionPixelSize(
                                ResourceHelper.getResId(
                                        "dimen",
                                        "mumu_sdk_coupon_selected_page_list_margin_top"));
                int right = couponList
                        .getResources()
                        .getDimensionPixelSize(
                                ResourceHelper.getResId(
                                        "dimen",
                                        "mumu_sdk_coupon_selected_page_list_margin_right"));
                int bottom = couponList
                        .getResources()
                        .getDimensionPixelSize(
                                ResourceHelper.getResId(
                                        "dimen",
                                        "mumu_sdk_coupon_selected_page_list_margin_bottom_no_empty"));
                params.setMargins(0, top, right, bottom);
                couponList.setLayoutParams(params);
            }

        } else if (tabMode == 2) {
            confirmButton.setVisibility(View.GONE);
            if (unusableCoupons == null || unusableCoupons.size() == 0) {
                hasData = false;
            } else {
                hasData = true;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) couponList
                        .getLayoutParams();
                int top = couponList
                        .getResources()
                        .getDimensionPixelSize(
                                ResourceHelper.getResId(
                                        "dimen",
                                        "mumu_sdk_coupon_selected_page_list_margin_top"));
                int right = couponList
                        .getResources()
                        .getDimensionPixelSize(
                                ResourceHelper.getResId(
                                        "dimen",
                                        "mumu_sdk_coupon_selected_page_list_margin_right"));
                int bottom = couponList
                        .getResources()
                        .getDimensionPixelSize(
                                ResourceHelper.getResId(
                                        "dimen",
                                        "mumu_sdk_coupon_selected_page_list_margin_bottom_dis_usable_no_empty"));
                params.setMargins(0, top, right, bottom);
                couponList.setLayoutParams(params);
            }

        }
        placeHolder.setVisibility(hasData ? View.GONE : View.VISIBLE);
        couponList.setVisibility(hasData ? View.VISIBLE : View.GONE);
    }

    /**
     * Called before each refill and on failure, so coupons from an earlier load never mix with new
     * ones.
     */
    private void clearCoupons() {
        usableCoupons.clear();
        unusableCoupons.clear();
    }

    /**
     * Builds the no-coupon result: an empty id, the full totalPrice to pay and nothing deducted.
     * It reads totalPrice, so the amount is right only after onActivityCreated has parsed the
     * price.
     */
    private CouponOrderResult.CouponInfo createEmptyCoupon() {
        CouponOrderResult.CouponInfo result = new CouponOrderResult.CouponInfo();
        result.setCouponId("");
        result.setShouldPay(totalPrice);
        result.setDeductPrice(0);
        result.setCouponPar(0);
        return result;
    }

    /**
     * 拉取后台优惠券数据
     */
    private void loadCoupons() {
        setLoading(true);
        MumuApi.getInstance().queryCoupon(totalPrice,
                selectedCouponData.getCouponId(),
                new HttpCallback<CouponQueryResponse>(getActivity()) {
                    @Override
                    public void onFailure(int status, String desc) {
                        // Both callbacks return early once the fragment is no longer added, so a
                        // late reply does not touch this fragment's views.
                        if (!isAdded()) {
                            return;
                        }
                        // On failure the "none" header is removed. Only onCreateView adds it, so
                        // it stays gone until the view is rebuilt. Both lists are then emptied, so
                        // the placeholder shows on either tab.
                        if (couponList.getHeaderViewsCount() > 0
                                && headerView != null) {
                            couponList.removeHeaderView(headerView);
                        }
                        Toast.makeText(getActivity(), desc, Toast.LENGTH_SHORT)
                                .show();
                        setLoading(false);

                        clearCoupons();
                        updateListLayout();
                    }

                    @Override
                    public void onSuccess(CouponQueryResponse response) {
                        if (!isAdded()) {
                            return;
                        }
                        setLoading(false);
                        clearCoupons();

                        final ArrayList<CouponListResponse.CouponInfo> coupons = response.getCoupons();
                        // Reasons must be set before the loop, because hasReason reads them to
                        // sort each coupon. An id with a reason goes to unusableCoupons.
                        couponAdapter.setReasons(response.getReasons());
                        if (coupons != null && !coupons.isEmpty()) {
                            for (int i = 0; i < coupons.size(); i++) {
                                CouponListResponse.CouponInfo couponInfo = coupons.get(i);
                                if (couponAdapter.hasReason(couponInfo.getId())) {
                                    unusableCoupons.add(couponInfo);
                                } else {
                                    usableCoupons.add(couponInfo);
                                }
                            }
                            // The adapter is detached and reattached only when the reply held
                            // coupons.
                            couponList.setAdapter(null);
                            couponList.setAdapter(couponAdapter);

                        }
                        updateAdapterData();
                        updateListLayout();
                    }
                });
    }

    /**
     * Gives the adapter the current tab's list only when that list is non-empty. Otherwise the
     * adapter keeps its earlier data, and updateListLayout hides the list instead.
     */
    private void updateAdapterData() {
        if (tabMode == 1 && usableCoupons != null && usableCoupons.size() > 0) {
            couponAdapter.setCoupons(usableCoupons);
        } else if (tabMode == 2 && unusableCoupons != null
                && unusableCoupons.size() > 0) {
            couponAdapter.setCoupons(unusableCoupons);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press, and the fragment closes without sending a
        // result.
        closeWithResult(false);
        return true;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Exact in fen ("19.99" gives 1999). A price string that is not a number throws here.
        totalPrice = new BigDecimal(getArguments().getString(
                "select_price", "0")).movePointRight(2).intValue();
        // Anything that is not a CouponOrderResult.CouponInfo, including null, falls back to the
        // empty coupon.
        final Serializable coupon = getArguments().getSerializable(
                "select_coupon");
        if (coupon instanceof CouponOrderResult.CouponInfo) {
            selectedCouponData = (CouponOrderResult.CouponInfo) coupon;
        } else {
            selectedCouponData = createEmptyCoupon();
        }

        couponAdapter = new CouponAdapter(getActivity(), true);

        // The adapter starts with the earlier choice's id as its selected id.
        couponAdapter.setSelectedId(selectedCouponData.getCouponId());
        headerView.setSelect(!TextUtils.isEmpty(selectedCouponData.getCouponId()));
        couponList.setAdapter(couponAdapter);
        couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                // Any tap, even on tab 2, clears pristine, and the confirm button reads this flag.
                pristine = false;
                // Positions count the header row, so the header count is subtracted to get the
                // coupon index.
                final CouponListResponse.CouponInfo coupon = getCouponAt(position - couponList.getHeaderViewsCount());
                // Only tab 1 can change the selection. Tapping the selected coupon again clears
                // it, and tapping another coupon selects that one.
                if (coupon != null && tabMode == 1) {
                    if (!TextUtils.isEmpty(couponAdapter.getSelectedId())
                            && !TextUtils.isEmpty(coupon.getId())
                            && coupon.getId().equals(couponAdapter.getSelectedId())) {
                        couponAdapter.setSelectedId("");
                        selectedCoupon = null;
                    } else {
                        couponAdapter.setSelectedId(coupon.getId());
                        selectedCoupon = coupon;
                    }
                }
            }
        });
        // Runs after the adapter exists, because the reply callbacks use couponAdapter.
        loadCoupons();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View root = inflater.inflate(
                ResourceHelper.getResId("layout", "mumu_sdk_coupon_select"),
                container, false);
        root.findViewById(
                ResourceHelper.getResId("id", "mumu_sdk_coupon_selected_back"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back arrow closes without a result, the same as onBackPressed.
                        closeWithResult(false);
                    }
                });
        couponList = (ListView) root
                .findViewById(ResourceHelper.getResId("id",
                        "mumu_sdk_uc_coupon_select_list"));
        placeHolder = (TextView) root
                .findViewById(ResourceHelper.getResId("id",
                        "mumu_sdk_uc_coupon_select_place_holder"));
        confirmButton = (Button) root
                .findViewById(ResourceHelper.getResId("id",
                        "mumu_sdk_coupon_set_btn"));
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leads to one of three outcomes: close with no result, close with the empty
                // coupon, or fill selectedCouponData from selectedCoupon and return it. An earlier
                // choice counts only if it has an id and the adapter has no reason against it.
                boolean selectId = false;
                int price = 0;
                int couponValue = 0;
                // 之前已选中可用的优惠券
                if ((selectedCouponData != null && !TextUtils
                        .isEmpty(selectedCouponData.getCouponId()))
                        && !couponAdapter.hasReason(selectedCouponData.getCouponId())) {
                    // 用户未选任何优惠券
                    if (pristine) {
                        closeWithResult(false);
                        return;
                    }

                    if (selectedCoupon != null
                            && !TextUtils.isEmpty(selectedCoupon.getId())
                            && !couponAdapter.hasReason(selectedCoupon.getId())) {
                        selectId = true;
                        // The amount to pay is never below 1. With totalPrice 1000 and value 300,
                        // the user pays 700 and 300 is deducted. With value 1500 the difference is
                        // -500, so the deduction becomes 999 and the amount to pay becomes 1.
                        price = totalPrice - selectedCoupon.getValue();
                        couponValue = price <= 0 ? totalPrice - 1 : selectedCoupon.getValue();
                        price = price <= 0 ? 1 : price;
                        // 用户选中一个优惠券
                    } else if (pristine == false && selectedCoupon == null) {
                        // The user tapped away the earlier coupon, so the empty coupon is returned
                        // and the full amount is charged.
                        selectedCouponData = createEmptyCoupon();
                        closeWithResult(true);
                        return;
                    } else {
                        // Reached when selectedCoupon has an empty id or the adapter lists a
                        // reason for it. Nothing is sent, and the earlier choice stands.
                        closeWithResult(false);
                        return;
                    }
                } else {
                    // 之前未选优惠券
                    if (selectedCoupon == null
                            || TextUtils.isEmpty(selectedCoupon.getId())
                            || couponAdapter.hasReason(selectedCoupon.getId())) {
                        // Without a usable earlier choice, only a tapped coupon that has an id and
                        // no reason produces a result.
                        closeWithResult(false);
                        return;
                    }

                    selectId = true;
                    price = totalPrice - selectedCoupon.getValue();
                    couponValue = price <= 0 ? totalPrice - 1 : selectedCoupon.getValue();
                    price = price <= 0 ? 1 : price;
                }
                if (selectId) {
                    // Writes into selectedCouponData. couponPar keeps the full face value, while
                    // deductPrice may be capped at totalPrice - 1.
                    selectedCouponData.setCouponId(selectedCoupon.getId());
                    selectedCouponData.setDeductPrice(couponValue);
                    selectedCouponData.setCouponPar(selectedCoupon.getValue());
                    selectedCouponData.setShouldPay(price);
                    closeWithResult(true);
                }

            }
        });
        loadingView = (LoadingView) root
                .findViewById(ResourceHelper.getResId("id",
                        "mumu_sdk_uc_coupon_select_loading"));
        // Clearing the adapter lets addHeaderView work on older ListView versions, which reject
        // headers once an adapter is set.
        couponList.setAdapter(null);
        if (null !=headerView) {
            couponList.removeHeaderView(headerView);
        }
        headerView = new CouponNoneView(getActivity())
                .setClickListener(new CouponNoneView.OnNoneClickListener() {
                    @Override
                    public void onNoneClick() {
                        selectedCouponData = createEmptyCoupon();
                        // The null check covers a click that comes before onActivityCreated has
                        // created the adapter.
                        if (couponAdapter != null) {
                            couponAdapter.setSelectedId(selectedCouponData
                                    .getCouponId());
                        }
                        headerView.setSelect(!TextUtils.isEmpty(selectedCouponData .getCouponId()));
                        // Picking "none" returns the empty coupon at once, without the confirm
                        // button.
                        closeWithResult(true);
                    }

                });
        // Added as the list's first row, which is why item positions are shifted by
        // getHeaderViewsCount.
        couponList.addHeaderView(headerView);

        tabGroup = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coupon_selected_tab"));
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                // Every child is cast to RadioButton, so the group must hold only radio buttons.
                // All are reset to normal weight, and then the checked one is made bold.
                for (int index = 0; index < radioGroup.getChildCount(); index++) {
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(index);
                    radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                RadioButton selectedRadioButton = radioGroup.findViewById(checkedId);
                selectedRadioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                if (checkedId == ResourceHelper.getResId("id", "mumu_sdk_coupon_can_used")) {
                    MumuLogger.logDebug("TAG", "onCheckedChanged: 1");
                    tabMode = 1;
                    // An empty list is not passed to the adapter; updateListLayout hides the list
                    // instead.
                    if (usableCoupons != null && usableCoupons.size() > 0) {
                        couponAdapter.setCoupons(usableCoupons);
                    }
                } else if (checkedId == ResourceHelper.getResId("id", "mumu_sdk_coupon_can_dis_used")) {
                    MumuLogger.logDebug("TAG", "onCheckedChanged: 2");
                    tabMode = 2;
                    if (unusableCoupons != null && unusableCoupons.size() > 0) {
                        couponAdapter.setCoupons(unusableCoupons);
                    }
                }
                updateListLayout();
            }
        });
        // The listener is already attached, so checking the first tab lets it set tabMode and the
        // layout. On first creation both lists are still empty, so the adapter, which does not
        // exist yet, is not touched.
        View firstTab = tabGroup.getChildAt(0);
        if (firstTab instanceof RadioButton) {
            ((RadioButton) firstTab).setChecked(true);
        }
        return root;
    }
}
