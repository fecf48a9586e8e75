package com.obbedex.services.login.optimize.view;

/** What the SMS login hands its code button. */
public class SmsLoginSupport {

    /** Told when the code's countdown runs out (CaptchaTimer.Callback2 under the SMS login's name). */
    public interface SmsCaptchaCallback extends CaptchaTimer.Callback2 {
    }
}
