package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Window insets for the SDK's windows over the game: they take the game window's full-screen and
 * display-cutout settings, and a view learns when the insets at its left or right edge change.
 */
public class WindowInsetsHelper {

    /** Makes a window over the activity lie out as the activity's own window does. */
    public static void apply(Activity activity, WindowManager.LayoutParams lp) {
        WindowManager.LayoutParams host = activity.getWindow().getAttributes();
        lp.flags |= host.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = host.layoutInDisplayCutoutMode;
        }
    }

    public interface OnInsetsChangeListener {
        void onInsetsChanged(int left, int right);
    }

    /** Keeps the last left and right insets and reports a change of either. */
    public static class InsetsDispatcher {
        private final OnInsetsChangeListener listener;
        private int left;
        private int right;

        public InsetsDispatcher(OnInsetsChangeListener listener) {
            this.listener = listener;
        }

        public void applyInsets(WindowInsets insets) {
            int newLeft = insets.getSystemWindowInsetLeft();
            int newRight = insets.getSystemWindowInsetRight();
            if (newLeft != left || newRight != right) {
                left = newLeft;
                right = newRight;
                listener.onInsetsChanged(newLeft, newRight);
            }
        }

        public int getLeftInset() {
            return left;
        }

        public int getRightInset() {
            return right;
        }
    }
}
