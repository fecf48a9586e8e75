package com.obbedex.services.external.hex;

/** The page after a coin purchase for an account with a pay password: the success page. */
public final class PayPswVerifyFragmentFactory {
    private PayPswVerifyFragmentFactory() {
    }

    public static BaseFragment newInstance() {
        return CoinSuccessFragment.newInstance();
    }
}
