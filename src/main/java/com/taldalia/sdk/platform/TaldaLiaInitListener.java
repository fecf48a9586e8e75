package com.taldalia.sdk.platform;

import com.taldalia.sdk.ProductQueryResult;
import com.taldalia.sdk.verify.UToken;

import java.util.List;

/**
 * The game's side of the framework: every answer of the channel comes back here. Codes: init 1 ok,
 * 2 failed; login 4 ok, 5 failed.
 */
public interface TaldaLiaInitListener {

    void onInitResult(int code, String msg);

    void onBindPhoneQueryResult(int code);

    void onBindPhoneResult(int code);

    void onLoginResult(int code, UToken token);

    void onLogout();

    void onPayResult(int code, String msg);

    void onProductQueryResult(List<ProductQueryResult> products);

    void onQueryAgeResult(int code);

    void onRealNameResult(int code);

    void onStateRequestResult(String stateResult);

    void onSwitchAccount();

    void onSwitchAccount(UToken token);

    void onExtendedFunctionInterface(int action, boolean isSuccess, String info);
}
