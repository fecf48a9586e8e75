/*
 * Turns a text view into a captcha-request button tied to an input field. The button is enabled
 * only while the bound field has text. A click must first pass the HistoryProvider check, or the
 * user must confirm the privacy dialog. Then the account is submitted through the input layout and
 * a 60-second CaptchaTimer starts. Both setup and bindEditText must run before a click can start
 * the countdown. While the timer runs, text changes are passed to it as a pending flag instead of
 * re-enabling the button, and resetState or detaching cancels it.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.HistoryProvider;
import com.obbedex.services.view.PrivacyConfirmDialog;

public class MuMuCaptchaButton2 extends TextView {

    /**
     * Field whose text gates the button; null until bindEditText, and startCountdown returns early
     * while it is null.
     */
    private EditText editText;
    private MuMuLoginInputLayout inputLayout;
    /**
     * A new timer is created on every start; while it is still null, updateCountdown and the text
     * watcher treat it as not running.
     */
    private CaptchaTimer countdown;
    private HistoryProvider captchaChecker;
    private CaptchaTimer.Callback2 callback;

    public MuMuCaptchaButton2(Context context) {
        this(context, null);
    }

    public MuMuCaptchaButton2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MuMuCaptchaButton2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The label resource is looked up by name, so the same id is reused wherever the label is
        // restored.
        setText(ResourceHelper.getResId("string", "mumu_sdk_login_button_captcha"));
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onCaptchaClick();
            }
        });
    }

    /**
     * The flag tells whether the bound field is now empty. While the timer runs it goes to
     * setPending; once the timer has stopped, the default label is restored. Before the first
     * countdown nothing happens.
     */
    private void updateCountdown(boolean empty) {
        if (countdown != null) {
            if (countdown.isRunning()) {
                countdown.setPending(empty);
            } else {
                setText(ResourceHelper.getResId("string", "mumu_sdk_login_button_captcha"));
            }
        }
    }

    private void startCountdown() {
        // Both a non-empty field and an input layout are required; otherwise the click ends
        // silently, so clicking before setup shows no change.
        if (editText == null) {
            return;
        }
        if (TextUtils.isEmpty(editText.getText().toString())) {
            return;
        }
        if (inputLayout != null) {
            inputLayout.submitAccountAndFocusPassword();
            // Disabled for the whole countdown; the text watcher re-enables only when no timer is
            // running.
            setEnabledAndColor(false);
            // 60000 ms total with 1000 ms ticks gives 60 one-second steps; this view is handed to
            // the timer, and expiry is forwarded to the callback from setup if one is set.
            countdown = new CaptchaTimer(60000L, 1000L, this, new CaptchaTimer.Callback2() {

                @Override
                public void onExpired() {
                    if (callback != null) {
                        callback.onExpired();
                    }
                }
            });
            countdown.start();
        }
    }

    void onCaptchaClick() {
        // With no checker the click proceeds as if the check passed; on failure the countdown
        // starts only from the dialog's confirm callback.
        boolean success = captchaChecker != null ? captchaChecker.check() : true;
        if (success) {
            startCountdown();
        } else {
            PrivacyConfirmDialog.showPrivacyConfirm(getContext(), captchaChecker, new PrivacyConfirmDialog.PositiveListener() {

                @Override
                public void onConfirm() {
                    startCountdown();
                }
            });
        }
    }

    public void bindEditText(EditText editText) {
        this.editText = editText;
        // The initial state mirrors the current text, so a pre-filled field starts enabled.
        setEnabledAndColor(!TextUtils.isEmpty(editText.getText()));
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skipped while the timer runs so typing cannot re-enable the button
                // mid-countdown; e.g. clearing the field with 30 s left keeps it disabled and
                // passes empty=true to the timer.
                if (countdown == null || !countdown.isRunning()) {
                    setEnabledAndColor(!TextUtils.isEmpty(s));
                }
                boolean empty = TextUtils.isEmpty(s);
                updateCountdown(empty);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Stores the references that onCaptchaClick and startCountdown read; until this runs a click
     * cannot start a countdown.
     */
    public void setup(MuMuLoginInputLayout inputLayout,
                      HistoryProvider captchaChecker, CaptchaTimer.Callback2 callback) {
        this.inputLayout = inputLayout;
        this.captchaChecker = captchaChecker;
        this.callback = callback;
    }

    /**
     * 重置计时器和按钮状态
     */
    public void resetState() {
        if (countdown != null) {
            countdown.cancel();
        }
        // After cancelling, the label is restored and the enabled state is recomputed from the
        // field's text; with no field bound, the enabled state is left unchanged.
        setText(ResourceHelper.getResId("string", "mumu_sdk_login_button_captcha"));
        if (editText != null) {
            Editable editable = editText.getText();
            setEnabledAndColor(editable != null && editable.length() > 0);

        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels any running timer when the view leaves the window.
        if (countdown != null) {
            countdown.cancel();
        }
    }

    /**
     * Only toggles the enabled state; no color is set here.
     */
    public void setEnabledAndColor(boolean enabled) {
        setEnabled(enabled);
    }
}
