package com.obbedex.services.external.hex;

import android.app.Activity;
import android.widget.Toast;

/**
 * An {@link HttpCallback} whose error carries only the message: onFailure(String) shows it as a
 * toast and then calls onError(String). Callers override the steps they need and call super.
 */
public class ActivityHttpCallback<T extends BaseResponse> extends HttpCallback<T> {

    public ActivityHttpCallback(Activity activity) {
        super(activity);
    }

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onFailure(int code, String msg) {
        onFailure(msg);
    }

    public void onFailure(String msg) {
        if (getOwner() != null) {
            Toast.makeText(getOwner(), msg, Toast.LENGTH_SHORT).show();
        }
        onError(msg);
    }

    public void onError(String msg) {
    }
}
