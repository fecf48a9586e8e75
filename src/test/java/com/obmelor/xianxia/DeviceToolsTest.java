/*
 * Starts WebcamActivity under Robolectric with a front camera, a target directory, a file name and
 * a 640×480 size. It then checks that the activity was created, wrote the picture into a directory
 * the test never made, and is finishing.
 */
package com.obmelor.xianxia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
    public void webcamSavesThePictureAndFinishes() {
        File dir = new File(tmp.getRoot(), "photos");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebcamActivity.class)
                .putExtra("type", "front").putExtra("filepath", dir.getPath()).putExtra("filename", "me.jpg")
                .putExtra("cam_width", 640).putExtra("cam_height", 480);

        WebcamActivity activity = Robolectric.buildActivity(WebcamActivity.class, intent).setup().get();
        // Runs the work queued on the main looper, so saving and finishing happen before the
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(WebcamActivity.isCreate);
        assertTrue(new File(dir, "me.jpg").isFile());
        assertTrue(activity.isFinishing());
    }
}
