package com.taldalia.sdk.extension.plugin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obmelor.xianxia.R;
import com.taldalia.sdk.EventHandler;
import com.taldalia.sdk.TaldaLiaSDK;

/**
 * The user agreement and privacy policy, shown over the game activity until the player consents.
 * Consent is kept; a refusal is not, so the next start asks again.
 */
public class PrivacyActivity extends Activity implements View.OnClickListener {

    private static final String PREFS = "taldalia_privacy";
    private static final String KEY_AGREED = "agreed";

    /**
     * Called by the channel plug-in once its event listener is in place. If the player consented
     * before, the agreement events go out at once; otherwise the agreement is shown and they go
     * out on consent.
     */
    public static void checkAndShowAgreement() {
        Activity game = TaldaLiaSDK.getInstance().getContext();
        if (game.getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(KEY_AGREED, false)) {
            postAgreed(game);
        } else {
            game.startActivity(new Intent(game, PrivacyActivity.class));
        }
    }

    /**
     * 991004: the agreement is accepted; then 991005: the channel may start.
     */
    private static void postAgreed(Context context) {
        EventHandler.getInstance().postEvent(context, 991004, true, null, null);
        EventHandler.getInstance().postEvent(context, 991005, true, null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taldalia_privacy);
        findViewById(R.id.privacy_agree).setOnClickListener(this);
        findViewById(R.id.privacy_refuse).setOnClickListener(this);
    }

    /**
     * Consent is kept and announced; a refusal closes the game activity, which ends the game. Only
     * the first tap counts.
     */
    @Override
    public void onClick(View v) {
        if (isFinishing()) {
            return;
        }
        finish();
        Activity game = TaldaLiaSDK.getInstance().getContext();
        if (v.getId() == R.id.privacy_agree) {
            getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(KEY_AGREED, true).apply();
            postAgreed(game);
        } else {
            game.finish();
        }
    }

    /** The agreement is answered with its buttons only. */
    @Override
    public void onBackPressed() {
    }
}
