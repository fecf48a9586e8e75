package com.obbedex.services.external.hex;

import android.widget.TextView;

import com.obbedex.services.login.optimize.view.CaptchaTimer;

/** The resend countdown under the name the account pages use: a CaptchaTimer on the code button. */
public class CaptchaCountDownTimer extends CaptchaTimer {

    public CaptchaCountDownTimer(long millisInFuture, long countDownInterval, TextView view) {
        super(millisInFuture, countDownInterval, view, null);
    }
}
