/*
 * Builds a MuMuUpgradeView and moves it through the UpgradeStatus states, checking for each the
 * line it shows and what the progress bar holds.
 */
package com.obbedex.services.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.UpgradeStatus;
import com.obmelor.xianxia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MuMuUpgradeViewTest {

    @Test
    public void eachStateShowsItsLineAndDoneFillsTheBar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceHelper.init(activity);
        MuMuUpgradeView view = new MuMuUpgradeView(activity);
        TextView tips = view.findViewById(R.id.mumu_sdk_upgrade_tips);
        TextView progress = view.findViewById(R.id.mumu_sdk_upgrade_progress_tips);
        ProgressBar bar = view.findViewById(R.id.mumu_sdk_upgrade_progress_bar);

        view.setState(UpgradeStatus.State.DOWNLOAD);
        // Progress 40 is set during the download so that the later states can be seen keeping it
        // or overriding it.
        view.updateProgress(40, "40%");
        // While downloading, the tips line is hidden and the loading view shown.
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.mumu_sdk_upgrade_loading).getVisibility());
        view.setState(UpgradeStatus.State.ERROR);
        assertEquals("下载失败，请检查网络后重试", tips.getText().toString());
        view.setState(UpgradeStatus.State.PAUSE);
        assertEquals("已暂停下载", progress.getText().toString());
        // Pausing keeps the bar at the 40 reached during the download.
        assertEquals(40, bar.getProgress());
        view.setState(UpgradeStatus.State.DONE);
        // Done fills the bar to 100, whatever the last progress was.
        assertEquals(100, bar.getProgress());
        assertEquals("下载完成，请安装", progress.getText().toString());
    }
}
