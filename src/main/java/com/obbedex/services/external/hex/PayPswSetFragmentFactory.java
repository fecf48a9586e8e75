package com.obbedex.services.external.hex;

/**
 * The page after a coin purchase for an account without a pay password: the success page too
 * (the pay password is set in the account's own pages).
 */
public final class PayPswSetFragmentFactory {
    private PayPswSetFragmentFactory() {
    }

    public static BaseFragment newInstance() {
        return CoinSuccessFragment.newInstance();
    }
}
