package com.obbedex.services.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.HistoryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Enter confirms the agreement once a press, on its release; a held key does not confirm. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyConfirmDialogTest {
    private int confirmed;

    @Test
    public void enterConfirmsOnceOnRelease() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceHelper.init(activity);
        HistoryProvider history = new HistoryProvider() {
            @Override
            public void onDismiss() {
            }
        };
        PrivacyConfirmDialog dialog = PrivacyConfirmDialog.showPrivacyConfirm(activity, history, () -> confirmed++);
        long t = System.currentTimeMillis();
        dialog.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
        dialog.dispatchKeyEvent(new KeyEvent(t, t + 600, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 1));
        assertEquals(0, confirmed);
        dialog.dispatchKeyEvent(new KeyEvent(t, t + 700, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0));
        assertEquals(1, confirmed);
        assertEquals(true, history.check());
    }
}
