package com.obbedex.services.external.hex;

import android.app.Activity;
import android.net.Uri;

import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.login.WebVerifyFragment;

/**
 * Receives one answer of {@link MumuApi}. The answer reaches {@link #parseResponse(Object)} and
 * {@link #onResult} on the worker thread. For code 0 the worker-thread hook, processResult, runs
 * there, then onSuccess follows on the main thread; when the hook names a web page, the user
 * passes that page first (see {@link #verify}). Code 1001 goes to onAuthRequired, any other code
 * to onError (≡ onFailure) on the main thread. Nothing is delivered once the given activity is
 * finishing.
 */
public abstract class HttpCallback<T extends BaseResponse> {
    private final Activity owner;
    private String authMsg;

    public HttpCallback(Activity activity) {
        this.owner = activity;
    }

    public abstract void onSuccess(T t);

    public void onError(int code, String msg) {
        onFailure(code, msg);
    }

    public void onFailure(int code, String msg) {
    }

    /**
     * The server asks for the pre-login check before it answers; without an override this is an
     * error.
     */
    public void onAuthRequired() {
        onError(BaseResponse.CODE_AUTH_REQUIRED, authMsg);
    }

    /** The worker-thread hook; it returns a web page the user must pass first, or null. */
    protected String processResult(T t) {
        return null;
    }

    /** The parsed answer, as MumuApi hands it over (worker thread). */
    @SuppressWarnings("unchecked")
    public void parseResponse(Object raw) {
        onResult((T) raw);
    }

    /** Feeds a result that is already at hand through the same steps. */
    public void execute(T t) {
        onResult(t);
    }

    public void onResult(final T t) {
        if (accepts(t.code)) {
            final String page = t.code == BaseResponse.CODE_OK ? processResult(t) : null;
            post(() -> {
                if (page != null && owner instanceof BaseActivity) {
                    verify(page, t);
                } else {
                    onSuccess(t);
                }
            });
        } else if (t.code == BaseResponse.CODE_AUTH_REQUIRED) {
            authMsg = t.msg;
            post(this::onAuthRequired);
        } else {
            post(() -> onError(t.code, t.msg));
        }
    }

    /** The activity the answers are for, or null. */
    Activity getOwner() {
        return owner;
    }

    /**
     * Shows the web verification page on the screen; onSuccess follows once the page is passed,
     * a closed page is the error "login cancelled". The page's "cancelable" parameter says whether
     * it may be closed.
     */
    private void verify(String page, final T t) {
        UserSession.getInstance().getHandler().awaitVerify(new WebVerifyFragment.VerifyCallback() {
            @Override
            public void onVerifySuccess(String result) {
                onSuccess(t);
            }

            @Override
            public void onVerifyFailure(String message) {
                onError(-1, owner.getString(ResourceHelper.getResId("string", "mumu_sdk_login_cancel")));
            }
        });
        ((BaseActivity) owner).addFragment(WebVerifyFragment.newInstance(page,
                Uri.parse(page).getBooleanQueryParameter("cancelable", true)));
    }

    /** The codes that go to onSuccess. */
    boolean accepts(int code) {
        return code == BaseResponse.CODE_OK;
    }

    /** No answer could be had (network, HTTP status or body). */
    void fail(int code, String msg) {
        post(() -> onError(code, msg));
    }

    private void post(Runnable step) {
        MumuApi.postToMainThread(() -> {
            if (owner == null || !owner.isFinishing()) {
                step.run();
            }
        });
    }
}
