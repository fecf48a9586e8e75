/*
 * Shows the privacy dialog with a HistoryProvider and a confirm callback that counts its calls,
 * then checks the button row's measured height and how Enter key events reach the callback.
 */
package com.obbedex.services.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.DimenUtil;
import com.obbedex.services.external.hex.HistoryProvider;
import com.obmelor.xianxia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The buttons show whole in the dialog's height; Enter confirms the agreement once a press, on its
 * release; a held key does not confirm.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivacyConfirmDialogTest {
    /**
     * How many times the confirm callback ran: 0 before the release, 1 after it.
     */
    private int confirmed;

    @Test
    public void theButtonsShowWholeAndEnterConfirmsOnceOnRelease() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceHelper.init(activity);
        // Only onDismiss is overridden; check() comes from HistoryProvider itself and reads true
        // after the agreement.
        HistoryProvider history = new HistoryProvider() {
            @Override
            public void onDismiss() {
            }
        };
        PrivacyConfirmDialog dialog = PrivacyConfirmDialog.showPrivacyConfirm(activity, history, () -> confirmed++);
        shadowOf(Looper.getMainLooper()).idle();
        // The native graphics mode gives real measurement, so the row's height can be compared
        // with 32 dp in pixels.
        assertEquals(DimenUtil.dpToPx(32), dialog.findViewById(R.id.mumu_sdk_tip_btn_layout).getHeight());
        long t = System.currentTimeMillis();
        // All three events share one down time: a first down with repeat 0, a held repeat 600 ms
        // later with repeat 1, and the release at 700 ms.
        dialog.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
        dialog.dispatchKeyEvent(new KeyEvent(t, t + 600, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 1));
        assertEquals(0, confirmed);
        dialog.dispatchKeyEvent(new KeyEvent(t, t + 700, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0));
        assertEquals(1, confirmed);
        assertEquals(true, history.check());
    }
}
