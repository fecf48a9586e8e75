/*
 * View helpers shared by the SDK's pages: guarded clicks, sizes scaled to the screen, layout sizes,
 * the soft keyboard and rounded backgrounds.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

public class ViewUtil {

    /** Sizes in dp for scale. */
    public static final int ITEM_HEIGHT = 40;
    public static final int TEXT_SIZE = 14;
    public static final int BUTTON_WIDTH = 100;
    public static final int BUTTON_PADDING = 16;
    public static final int TITLE_LEFT_MARGIN = 8;
    public static final int TITLE_TEXT_SIZE = 16;

    /** Taps closer than this to the page's creation or to the last tap taken are dropped. */
    private static final long CLICK_GAP = 500;

    public abstract static class ViewClickCallback {

        private long lastClick = -CLICK_GAP;

        public abstract void onClick();

        /** The page's creation time in SystemClock.elapsedRealtime(); none by default. */
        public long getCreateTime() {
            return -CLICK_GAP;
        }
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setOnClick(View view, final ViewClickCallback callback) {
        view.setOnClickListener(v -> {
            long now = SystemClock.elapsedRealtime();
            if (now >= Math.max(callback.getCreateTime(), callback.lastClick) + CLICK_GAP) {
                callback.lastClick = now;
                callback.onClick();
            }
        });
    }

    /** dp in pixels for this context's screen; compact sizes are four fifths. */
    public static int scale(Context context, int dp, boolean compact) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density * (compact ? 0.8f : 1f));
    }

    /** Sets the view's layout size in pixels and returns its layout params, made if it had none. */
    public static ViewGroup.LayoutParams setSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        }
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
        return lp;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The activity behind the context, unwrapping context wrappers; null if there is none. */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** A rounded rectangle in the colour of colorRes, or defaultColor when colorRes is 0. */
    public static Drawable createRoundDrawable(Resources res, int colorRes, int defaultColor, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(colorRes != 0 ? res.getColor(colorRes) : defaultColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** A guarded click that leads to another page. */
    public abstract static class JumpListener extends ViewClickCallback {

        public abstract void onJump();

        @Override
        public void onClick() {
            onJump();
        }
    }
}
