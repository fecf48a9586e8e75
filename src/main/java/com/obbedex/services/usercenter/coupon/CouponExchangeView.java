/*
 * A text field and button that redeem a typed coupon code. Typing enables the button only while
 * the trimmed text is non-empty. Both the button and an Enter key from the keyboard send the
 * trimmed code to the exchange request. A progress dialog is shown while the request runs. On
 * success the returned coupon goes to the listener, if one is set, and a success toast is shown;
 * on failure the callback's base handling runs.
 */
package com.obbedex.services.usercenter.coupon;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.ActivityHttpCallback;
import com.obbedex.services.external.hex.CouponExchangeResponse;
import com.obbedex.services.external.hex.CouponListResponse.CouponInfo;
import com.obbedex.services.external.hex.MumuApi;
import com.obbedex.services.view.ProgressDialog;
import com.obbedex.services.view.ToastUtil;

/**
 * <p>
 * desc:使用券兑换码兑换券的控件
 * </p>
 */
public class CouponExchangeView extends FrameLayout {

    /**
     * May stay null, in which case a successful exchange only shows the toast.
     */
    private OnExchangeListener exchangeListener;
    private TextView exchangeButton;
    private EditText codeInput;

    public CouponExchangeView(@NonNull Context context) {
        this(context, null);
    }

    public CouponExchangeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponExchangeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, ResourceHelper.getResId("layout", "mumu_sdk_coupon_item_exchange"), this);
        codeInput = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_exchange_code"));
        exchangeButton = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_exchange_btn"));

        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty; for example, three spaces leave the
                // button disabled.
                boolean canExchangeCode = s != null && s.toString().trim().length() > 0;
                exchangeButton.setEnabled(canExchangeCode);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on an Enter key event whose action is SEND or 0, as the button would: only
                // while it is enabled (a code typed), so the key's release after its press, which
                // cleared the field, sends nothing. Returning false keeps the editor's default
                // handling.
                if (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && (actionId == EditorInfo.IME_ACTION_SEND || actionId == 0)
                        && exchangeButton.isEnabled()) {
                    exchangeCoupon(codeInput.getText().toString().trim());
                }
                return false;
            }
        });

        exchangeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                exchangeCoupon(codeInput.getText().toString().trim());
            }
        });
    }

    /**
     * 兑换券
     */
    private void exchangeCoupon(String code) {
        // Created from the hosting activity and dismissed in both the failure and the success
        // callback.
        final ProgressDialog progress = ProgressDialog.create(getActivity());

        // Clearing the field fires the text watcher, which disables the button. The button then
        // stays off until a new code is typed, so a pending request cannot be repeated by
        // clicking.
        codeInput.setText("");
        MumuApi.getInstance().exchangeCoupon(code, new ActivityHttpCallback<CouponExchangeResponse>(getActivity()) {
            @Override
            public void onFailure(String result) {
                // The base failure handling runs before the dialog is dismissed.
                super.onFailure(result);
                progress.dismiss();
            }

            @Override
            public void onSuccess(CouponExchangeResponse response) {
                progress.dismiss();
                // A response without coupon info skips the listener but still shows the success
                // toast.
                if (response.getInfo() != null && exchangeListener != null) {
                    exchangeListener.onExchangeSuccess(response.getInfo());
                }
                ToastUtil.show(CouponExchangeView.this.getContext(), CouponExchangeView.this.getContext().getString(ResourceHelper.getResId("string", "mumu_sdk_coupon_success_exchange")), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 设置兑换成功监听器
     */
    @UiThread
    public CouponExchangeView setExchangeListener(OnExchangeListener exchangeListener) {
        // Returning this lets the call be chained after construction.
        this.exchangeListener = exchangeListener;
        return this;
    }

    /**
     * 获取activity页面实例
     */
    public Activity getActivity() {
        // The progress dialog and the HTTP callback both take an Activity, so the view's context
        // is cast to one.
        return getContext() != null ? (Activity) getContext() : null;
    }

    public interface OnExchangeListener {
        /**
         * 兑换成功时回调
         */
        void onExchangeSuccess(@NonNull CouponInfo couponInfo);
    }
}
