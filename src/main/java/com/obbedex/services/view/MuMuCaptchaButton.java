/*
 * A text button that requests an SMS verification code and then counts down before another can be
 * sent. On a click it first checks an optional protocol checkbox. It then reads the phone number
 * from a bound input or, in scene-only mode, sends for the scene alone. The request goes through
 * ensureDeviceAndSend, which registers the device first when no device id is stored. Right after
 * the request is issued, the button is disabled and a 120-second countdown starts. Results reach
 * an optional SendListener, and a failure cancels the countdown and restores the button.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.EventTracker;
import com.obbedex.services.external.hex.HeartBeatScheduler;
import com.obbedex.services.external.hex.HttpCallback;
import com.obbedex.services.external.hex.BaseResponse;
import com.obbedex.services.external.hex.ConfigManager;
import com.obbedex.services.external.hex.MumuApi;
import com.obbedex.services.external.hex.SimpleTextWatcher;
import com.obbedex.services.external.hex.ViewUtil;
import com.obbedex.services.external.hex.CaptchaCountDownTimer;
import com.obbedex.services.external.hex.DeviceInfo;
import com.obbedex.services.login.WechatAuthHelper;

import java.util.concurrent.TimeUnit;

public class MuMuCaptchaButton extends TextView {
    /**
     * Paints the short divider bar drawn at the left edge in onDraw.
     */
    private final Paint paint = new Paint();
    private CaptchaCountDownTimer countDownTimer;
    private String scene;
    private EditText accountInput;
    /**
     * Set by setScene; lets sendVerifyCode send for the scene alone when no account is given.
     */
    private boolean sceneOnly;

    private SendListener sendListener;

    @ColorInt
    private final int disabledColor;

    @ColorInt
    private final int brandColor;
    @ColorInt
    private final int brandAltColor;
    private boolean fromLogin = false;
    ProtocolCheckBoxView protocolCheckBox;

    public MuMuCaptchaButton(Context context) {
        this(context, null);
    }

    public MuMuCaptchaButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MuMuCaptchaButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        paint.setColor(context.getResources().getColor(ResourceHelper.getResId("color","mumu_sdk_global_white_10")));

        disabledColor = getResources().getColor(ResourceHelper.getResId("color","mumu_sdk_global_dis_enable"));
        brandColor = getResources().getColor(ResourceHelper.getResId("color","mumu_sdk_global_brand_1"));
        brandAltColor = getResources().getColor(ResourceHelper.getResId("color","mumu_sdk_global_brand_4"));
        super.setTextColor(brandColor);
        super.setText(ResourceHelper.getResId("string","mumu_sdk_login_button_captcha"));

        super.setGravity(Gravity.CENTER);
        // Clicks are wired through super because this class's own setOnClickListener throws. An
        // unchecked protocol box shows a toast and sends nothing.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(protocolCheckBox!= null && protocolCheckBox.isProtocolChecked() == false){
                    String protocolDetailContent = protocolCheckBox.getContext().getString(ResourceHelper.getResId("string","mumu_sdk_login_protocol_toast"));
                    ToastUtil.show( protocolDetailContent);
                } else {
                    sendSms();
                }
            }
        });
    }

    /**
     * stop is true when the input has just become empty. A running countdown receives it through
     * setPending; once the countdown has ended, the label returns to the request-code text.
     */
    private void refreshCountDown(boolean stop) {
        if (countDownTimer != null) {
            if (countDownTimer.isRunning()) {
                countDownTimer.setPending(stop);
            } else {
                setText(ResourceHelper.getResId("string","mumu_sdk_login_button_captcha"));
            }
        }
    }

    /**
     * An empty bound input is reported to the listener as a failure and returns before any request
     * or countdown. Without a bound input the account is null, so only the scene-only branch of
     * sendVerifyCode can send.
     */
    private void sendSmsFromInput() {
        final String account;
        if (accountInput != null) {
            account = accountInput.getText().toString();
            if (TextUtils.isEmpty(account)) {
                if (sendListener != null) {
                    sendListener.onSendResult(false, getContext().getString(ResourceHelper.getResId("string","mumu_sdk_login_error_account_null")));
                }
                return;
            }
        } else {
            account = null;
        }
        ensureDeviceAndSend(account, new HttpCallback<BaseResponse>(getActivity()) {
            @Override
            public void onAuthRequired() {
                // When the server asks for authorization, WeChat authorization runs, and on
                // success the whole send is repeated from the input, which restarts the countdown.
                WechatAuthHelper.authorize(MuMuCaptchaButton.this.getActivity(), new WechatAuthHelper.WechatAuthCallback() {
                    @Override
                    public void onFailure(int status, String message) {
                        if (sendListener != null) {
                            sendListener.onSendResult(false, message);
                        }
                    }

                    @Override
                    public void onSuccess(String wxAuthCode) {
                        sendSmsFromInput();
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                // The countdown was started right after the request was issued, so a failure
                // cancels it and returns the button to its enabled label.
                countDownTimer.cancel();
                if (sendListener != null) {
                    sendListener.onSendResult(false, msg);
                }
                setEnabledAndColor(true);
                setText(getContext().getString(ResourceHelper.getResId("string","mumu_sdk_login_button_captcha")));
                ToastUtil.show( msg);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                if (fromLogin) {
                    EventTracker.trackEvent("login_sms_send_by_login");
                }
                if (sendListener != null) {
                    sendListener.onSendResult(true, "");
                }
            }
        });

        setEnabledAndColor(false);

        // A send again after the pre-login check replaces a countdown still running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs for 120000 ms with a 1000 ms interval; the line after it replaces the alternate
        // colour just set with the disabled colour before the countdown starts.
        countDownTimer = new CaptchaCountDownTimer(TimeUnit.SECONDS.toMillis(120), 1000, this);
        setTextColor(disabledColor);
        countDownTimer.start(brandColor, brandAltColor);
    }

    private Activity getActivity() {
        return ViewUtil.getActivity(getContext());
    }

    public void sendSms() {
        EventTracker.trackEvent("login_sms_send");
        sendSmsFromInput();
    }

    /**
     * 绑定输入参数，用于设置按钮状态和发送验证码
     *
     * @param accountInput controlled input
     * @param scene        sms scene
     */
    public void bindAccountInput(EditText accountInput, String scene) {
        this.scene = scene;
        this.accountInput = accountInput;
        setEnabledAndColor(!TextUtils.isEmpty(accountInput.getText()));
        accountInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While a countdown runs, typing does not re-enable the button; otherwise the
                // button is enabled only while the input has text.
                if (countDownTimer == null || !countDownTimer.isRunning()) {
                    setEnabledAndColor(!TextUtils.isEmpty(s));
                }
                refreshCountDown(TextUtils.isEmpty(s));
            }
        });
    }

    /**
     * only send verify code, bind account as caller
     *
     * @param scene sms scene
     */
    public void setScene(String scene) {
        // Scene-only mode: the button is enabled at once and sends without reading an account.
        this.scene = scene;
        sceneOnly = true;
        setEnabledAndColor(true);
    }

    /**
     * 如果用户没经历过游戏直接到sdk。需要init接口
     *
     * @param account  手机号
     * @param callback http callback
     */
    public void ensureDeviceAndSend(final String account, final HttpCallback<BaseResponse> callback) {
        // An empty stored device id means the device is not registered. initDevice stores the
        // returned id and key before the code is sent, and its failure goes to the same callback.
        if (TextUtils.isEmpty(ConfigManager.getInstance().getDeviceId())) {
            MumuApi.getInstance().initDevice(new HttpCallback<DeviceInfo>(getActivity()) {
                @Override
                public void onSuccess(DeviceInfo result) {
                    ConfigManager.getInstance().setDeviceInfo(result.getDeviceId(), result.getDeviceKey());
                    sendVerifyCode(account, callback);
                }

                @Override
                public void onFailure(int code, String msg) {
                    callback.onFailure(code, msg);
                }
            });
        } else {
            sendVerifyCode(account, callback);
        }
    }

    public void markFromLogin() {
        fromLogin = true;
    }

    /**
     * 发送验证码
     */
    public void sendVerifyCode(String account, HttpCallback<BaseResponse> callback) {
        // An account is used unless the scene is pay_psw_change. Otherwise the scene-only request
        // is made, and only when sceneOnly is set. If neither holds, no request is sent and the
        // callback is not called.
        if (!TextUtils.isEmpty(account) && !scene.equals("pay_psw_change")) {
            MumuApi.getInstance().sendSmsCode(account, scene, callback);
        } else if (sceneOnly) {
            MumuApi.getInstance().sendSmsCodeForScene(scene, callback);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Any countdown still running is cancelled when the button leaves the window.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint != null) {
            float height = getHeight();
            // Draws a 2-pixel-wide bar at the left edge over the middle half of the height; for a
            // 40 px tall button it runs from y 10 to y 30.
            canvas.drawRect(0, height * 0.25f, 2.0f, height * 0.75f, paint);
        }
    }

    public void setCountDownEnd(boolean success) {
        // success is not used; the end is reported to HeartBeatScheduler with the scene, and only
        // while the button is enabled.
        if (isEnabled()) {
            HeartBeatScheduler.onCountDownEnd(scene);

        }
    }

    public void setEnabledAndColor(boolean enabled) {
        setEnabled(enabled);
        // Enabled uses the brand colour and disabled uses the alternate brand colour, so the
        // colour matches the state set here.
        super.setTextColor(enabled ? brandColor : brandAltColor);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Click handling is fixed in the constructor, and any outside attempt to set a listener
        // throws.
        throw new IllegalAccessError("This method is not allow for user!");
    }

    /**
     * With a checkbox set, clicks send only while the protocol is checked.
     */
    public void setProtocolCheckboxListener(ProtocolCheckBoxView protocolCheckBox) {
        this.protocolCheckBox = protocolCheckBox;
    }

    public interface SendListener {
        /**
         * 发送结果
         *
         * @param success 发送是否是成功的，服务器返回的结果
         * @param message 如果失败，错误信息
         */
        void onSendResult(boolean success, @NonNull String message);
    }

    public void setSendListener(SendListener sendListener) {
        this.sendListener = sendListener;
    }
}
