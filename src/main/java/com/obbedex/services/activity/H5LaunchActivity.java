package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obbedex.services.external.hex.H5Fragment;

/**
 * The SDK's web page screen (agreements, the user centre): one H5 page for the URL it is
 * launched with; without a URL there is nothing to show and it closes.
 */
public class H5LaunchActivity extends BaseActivity {
    private static final String KEY_URL = "url";

    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, H5LaunchActivity.class).putExtra(KEY_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(KEY_URL);
        if (url == null) {
            finish();
        } else if (savedInstanceState == null) {
            showFragment(H5Fragment.newInstance(url));
        }
    }
}
