/*
 * A selectable payment-option tile. It inflates a layout holding a logo image and a
 * selection-state image, keeps the option's key for the caller, and swaps the selection drawable
 * when told whether it is selected. The logo is fetched from a URL through an ImageLoader that is
 * created on first use and kept for later loads.
 */
package com.obbedex.services.usercenter.sdkcoinview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.ImageLoader;

public class PayMethodView extends RelativeLayout{
    /**
     * 支付方式标签+描述icon
     */
    private ImageView labelView;
    /**
     * 支付方式选中状态的icon
     */
    private ImageView selectedBgView;
    /**
     * Saved in initView so loadLogo can build its ImageLoader later.
     */
    Context context;
    /**
     * '支付方式'的key,创建订单时传递给服务器的key
     */
    private String payMethodKey;
    /**
     * Created together with loadOptions on the first non-empty loadLogo call and reused after
     * that.
     */
    ImageLoader imageLoader;
    ImageLoader.ImageLoaderOptions loadOptions;
    public PayMethodView(Context context) {
        super(context);
        getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen",
                "mumu_sdk_platform_coin_pay_method_activity_label_w"));
        getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen",
                "mumu_sdk_platform_coin_pay_method_activity_label_h_new"));
        initView(context);
    }

    public PayMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen",
                "mumu_sdk_platform_coin_pay_method_activity_label_w"));
        getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen",
                "mumu_sdk_platform_coin_pay_method_activity_label_h_new"));
        initView(context);
    }

    public PayMethodView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen",
                "mumu_sdk_platform_coin_pay_method_activity_label_w"));
        getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen",
                "mumu_sdk_platform_coin_pay_method_activity_label_h_new"));
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With this view passed as root, inflate attaches the layout to it and returns this view,
        // so the lookups below search the whole inflated tree.
        View frameView = inflater.inflate(ResourceHelper.getResId("layout","mumu_sdk_fragment_goods_info_pay_method_view"),
                                                                                                    PayMethodView.this);
        selectedBgView = frameView.findViewById(ResourceHelper.getResId("id","mumu_sdk_pay_methods_selected_bg"));
        labelView = frameView.findViewById(ResourceHelper.getResId("id","mumu_sdk_pay_methods_label"));
        this.context = context;
    }

    public String getPayMethodKey() {
        return payMethodKey;
    }

    public void setPayMethodKey(String payMethodKey) {
        this.payMethodKey = payMethodKey;
    }

    /**
     * Swaps in the selected drawable, and showUnselected puts back the other one; neither records
     * the state, so the caller must track which option is chosen.
     */
    public void showSelected() {
        if (selectedBgView != null) {
            selectedBgView.setImageResource(ResourceHelper.getResId("drawable","mumu_sdk_icon_pay_selected_bg"));
        }
    }

    public void showUnselected() {
        if (selectedBgView != null) {
            selectedBgView.setImageResource(ResourceHelper.getResId("drawable","mumu_sdk_icon_pay_no_selected"));
        }
    }

    /**
     * An empty or null URL leaves the current logo untouched; otherwise the image is shown in
     * labelView with memory and disk caching.
     */
    public void loadLogo(String obtLog) {
        if (!TextUtils.isEmpty(obtLog)) {
            // Both are rebuilt when either is missing, so they are always set as a pair before
            // displayImage.
            if (imageLoader == null || loadOptions == null) {
                imageLoader = new ImageLoader(context);
                loadOptions = new ImageLoader.ImageLoaderOptions().cacheInMemory(true).cacheOnDisk(true);
            }
            imageLoader.displayImage(obtLog, labelView, loadOptions);
        }
    }

}
