package com.obbedex.services.external.hex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewUtilTest {

    private int clicks;

    @Test
    public void tapsRightAfterThePageAppearsOrTheLastTapAreDropped() {
        final long created = SystemClock.elapsedRealtime();
        View button = new View(RuntimeEnvironment.getApplication());
        ViewUtil.setOnSafeClick(button, new ViewUtil.ViewClickCallback() {
            @Override
            public void onClick() {
                clicks++;
            }

            @Override
            public long getCreateTime() {
                return created;
            }
        });
        button.performClick();
        assertEquals(0, clicks);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        button.performClick();
        button.performClick();
        assertEquals(1, clicks);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        button.performClick();
        assertEquals(2, clicks);
    }
}
