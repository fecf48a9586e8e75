package com.obbedex.services.external.hex;

import android.widget.TextView;

import com.obbedex.services.login.optimize.view.CaptchaTimer;

/**
 * The code button's countdown (MuMuCaptchaButton): a CaptchaTimer with no expiry callback.
 */
public class CaptchaCountDownTimer extends CaptchaTimer {

    public CaptchaCountDownTimer(long millisInFuture, long countDownInterval, TextView view) {
        super(millisInFuture, countDownInterval, view, null);
    }

    /** The button's colours: it sets them itself (setEnabledAndColor) when the countdown ends. */
    public CaptchaTimer start(int enabledColor, int disabledColor) { return start(); }
}
