package com.obmelor.xianxia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void brightnessSetsTheWindowAndReadsTheSystemSetting() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 77);

        BrightnessUtil.setBrightness(activity, 51);

        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(77, BrightnessUtil.getScreenBrightness(activity));
    }

    @Test
    public void copiedTextIsOnTheClipboard() {
        Context context = RuntimeEnvironment.getApplication();
        ClipboardTools.copyTextToClipboard(context, "邀请码 X7K2");

        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 X7K2", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void webcamSavesThePictureAndFinishes() {
        File dir = new File(tmp.getRoot(), "photos");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebcamActivity.class)
                .putExtra("type", "front").putExtra("filepath", dir.getPath()).putExtra("filename", "me.jpg")
                .putExtra("cam_width", 640).putExtra("cam_height", 480);

        WebcamActivity activity = Robolectric.buildActivity(WebcamActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(WebcamActivity.isCreate);
        assertTrue(new File(dir, "me.jpg").isFile());
        assertTrue(activity.isFinishing());
    }
}
