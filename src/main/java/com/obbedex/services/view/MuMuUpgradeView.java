/*
 * Inflates an upgrade panel layout into this RelativeLayout and switches its tip text, loading
 * spinner, progress bar and progress text between download phases. Every constructor chains to the
 * three-argument one, so init always looks up the four child views before updateProgress, setState
 * or setProgressText can use them. Callers push numbers through updateProgress and the current
 * phase through setState. setState changes colors, visibility and texts per phase, and DONE also
 * fills the bar.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.UpgradeStatus;

public class MuMuUpgradeView extends RelativeLayout {
    private TextView tipsView;
    private ProgressBar loadingView;
    private ProgressBar progressBar;
    private TextView progressTextView;

    public MuMuUpgradeView(Context context) {
        this(context, null);
    }

    public MuMuUpgradeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MuMuUpgradeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Passing this as the root attaches the inflated children directly. The findViewById lookups
     * below therefore search the newly added layout.
     */
    private void init(Context context) {
        inflate(context, ResourceHelper.getResId("layout","mumu_sdk_upgrade_view"), this);
        tipsView   = findViewById(ResourceHelper.getResId("id","mumu_sdk_upgrade_tips"));
        loadingView= findViewById(ResourceHelper.getResId("id","mumu_sdk_upgrade_loading"));
        progressBar=findViewById(ResourceHelper.getResId("id","mumu_sdk_upgrade_progress_bar"));
        progressTextView = findViewById(ResourceHelper.getResId("id","mumu_sdk_upgrade_progress_tips"));
    }

    /**
     * The progress value goes straight to the bar, which clamps it to its own range. The tip
     * string replaces whatever text setState last put in progressTextView.
     */
    public void updateProgress(int progress, String progressTip) {
        progressBar.setProgress(progress);
        progressTextView.setText(progressTip);
    }

    public void setState(UpgradeStatus.State state) {
        // DOWNLOAD keeps this default color, while ERROR and DONE assign their own.
        int colorId = ResourceHelper.getResId("color", "mumu_sdk_global_white_50");
        // Each case sets only what that phase needs. PAUSE leaves tip and spinner visibility as
        // the previous phase left them, and only recolors and replaces the progress text. States
        // without a case leave every view unchanged.
        switch (state) {
            case DOWNLOAD:
                tipsView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                progressTextView.setTextColor(getResources().getColor(colorId));
                break;
            case ERROR:
                tipsView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                // The int overload of setText treats the value as a string resource id and loads
                // the text from it.
                tipsView.setText(ResourceHelper.getResId("string", "mumu_sdk_upgrade_tips_download_err"));
                colorId = ResourceHelper.getResId("color", "mumu_sdk_upgrade_text_color_red");
                progressTextView.setTextColor(getResources().getColor(colorId));
                break;
            case PAUSE:
                colorId = ResourceHelper.getResId("color", "mumu_sdk_global_white_50");
                progressTextView.setTextColor(getResources().getColor(colorId));
                progressTextView.setText(ResourceHelper.getResId("string", "mumu_sdk_upgrade_err_user_pause"));
                break;
            case DONE:
                tipsView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                tipsView.setText(ResourceHelper.getResId("string", "mumu_sdk_upgrade_tips_download_success"));
                colorId = ResourceHelper.getResId("color", "mumu_sdk_upgrade_text_color_blue");
                progressTextView.setTextColor(getResources().getColor(colorId));
                progressTextView.setText(ResourceHelper.getResId("string", "mumu_sdk_upgrade_download_success"));
                // DONE fills the bar to 100 whatever progress was last reported.
                progressBar.setProgress(100);
                break;
        }
    }

    /**
     * Only the text changes here. The color stays as the last setState call left it.
     */
    public void setProgressText(String text) {
        progressTextView.setText(text);
    }
}
