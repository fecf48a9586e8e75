/*
 * Runs a resend countdown on a TextView: each tick writes the remaining whole seconds into a
 * formatted string, and the finish step sets the view's enabled state, picks one of two labels
 * and, unless a pending mark was set, reports expiry through Callback2. The running, pending and
 * disableOnFinish flags are shared by the public methods and the timer's callbacks. start() clears
 * the marks, setPending() records one only while running, and cancel() clears all of them.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.UiThread;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.view.MuMuCaptchaButton;

public class CaptchaTimer {

    private final CountDownTimer timer;

    private boolean running = false;
    private boolean pending = false;
    private boolean disableOnFinish = false;

    private final Callback2 callback;

    @UiThread
    public CaptchaTimer(long millisInFuture, long countDownInterval, final TextView v, Callback2 callback) {
        this.callback = callback;
        this.timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(null != v) {
                    // Integer division drops the fraction, so 59,999 ms left shows as "59".
                    String time = String.valueOf(millisUntilFinished / 1000);
                    Context context = v.getContext();
                    if(null != context) {
                        v.setText(String.format(context.getString(ResourceHelper.getResId("string", "mumu_sdk_resend_countdown")), time));
                    }
                }
            }

            @Override
            public void onFinish() {
                running = false;
                if(null != v) {
                    if(v instanceof MuMuCaptchaButton) {
                        ((MuMuCaptchaButton)v).setEnabledAndColor(!pending || !disableOnFinish);
                    } else {
                        // Example: pending true and disableOnFinish true give setEnabled(false);
                        // any other combination enables the view.
                        v.setEnabled(!pending || !disableOnFinish);
                    }
                    // A pending mark swaps the final label and suppresses onExpired, so the
                    // callback fires only for a countdown that ran out unmarked.
                    if(pending) {
                        v.setText(ResourceHelper.getResId("string", "mumu_sdk_login_button_captcha"));
                    } else {
                        v.setText(ResourceHelper.getResId("string", "mumu_sdk_login_button_captcha_again"));
                        if(null != CaptchaTimer.this.callback) {
                            CaptchaTimer.this.callback.onExpired();
                        }
                    }
                    pending = false;
                    disableOnFinish = false;
                }
            }
        };
    }

    @UiThread
    public void cancel() {
        running = false;
        pending = false;
        disableOnFinish = false;
        // CountDownTimer.cancel() stops the timer without calling onFinish, so the view keeps its
        // last countdown text and onExpired is not reported.
        timer.cancel();
    }

    @UiThread
    public void setPending(boolean disableOnFinish) {
        // Calls made while no countdown runs are ignored, so a mark cannot carry over into the
        // next start().
        if(running) {
            pending = true;
            this.disableOnFinish = disableOnFinish;
        }
    }

    @UiThread
    public boolean isRunning() {
        return running;
    }

    @UiThread
    public CaptchaTimer start() {
        pending = false;
        running = true;
        disableOnFinish = false;
        timer.start();
        return this;
    }

    public interface Callback2 {
        void onExpired();
    }
}
