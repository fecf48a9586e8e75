package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obbedex.services.external.hex.AccountManageFragment;
import com.obbedex.services.external.hex.AccountUtils;
import com.obbedex.services.external.hex.H5Fragment;
import com.obbedex.services.external.hex.WarningFragment;

/**
 * The SDK's web page screen (agreements, the user centre): one H5 page for the URL it is
 * launched with; without a URL there is nothing to show and it closes. The user centre opens on
 * its account page, which leads on to the web page. The screen also shows the anti-addiction
 * warning.
 */
public class H5LaunchActivity extends BaseActivity {
    private static final String KEY_URL = "url", KEY_WARNING = "warning_content", KEY_LOGOUT = "need_logout";

    public static void launch(Context context, String url) {
        start(context, new Intent(context, H5LaunchActivity.class).putExtra(KEY_URL, url));
    }

    /** The anti-addiction warning (HTML); with logout its buttons end the player's session. */
    public static void showWarning(Context context, String html, boolean logout) {
        start(context, new Intent(context, H5LaunchActivity.class).putExtra(KEY_WARNING, html).putExtra(KEY_LOGOUT, logout));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(KEY_URL);
        String warning = getIntent().getStringExtra(KEY_WARNING);
        if (url == null && warning == null) {
            finish();
        } else if (savedInstanceState != null) {
            return;
        } else if (warning != null) {
            showFragment(WarningFragment.newInstance(warning, getIntent().getBooleanExtra(KEY_LOGOUT, false)));
        } else if (url.equals(AccountUtils.getUserCenterUrl())) {
            showFragment(new AccountManageFragment(), true, AccountManageFragment.TAG);
        } else {
            showFragment(H5Fragment.newInstance(url));
        }
    }
}
