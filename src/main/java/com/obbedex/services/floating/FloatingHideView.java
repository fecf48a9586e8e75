/*
 * Builds the bottom "drop here to hide" target shown while a floating button is dragged. The
 * constructor inflates a layout into itself and sizes the icon and title margin by whether the
 * device is a simulator. createLayoutParams gives the panel window parameters for adding the view
 * through a WindowManager. Callers then swap the icon between hovered and normal. They read the
 * icon's centre and radius to hit-test the dragged button against it.
 */
package com.obbedex.services.floating;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.support.annotation.Px;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.DeviceUtil2;
import com.obbedex.services.external.hex.MumuLogger;
import com.obbedex.services.external.hex.WindowInsetsHelper;

public class FloatingHideView extends RelativeLayout {


    /**
     * Holds the drawable id the icon is meant to show, starting at the normal icon, so
     * setHideIconHovered can skip redundant reloads.
     */
    private int hoverIconRes = ResourceHelper.getResId("drawable", "mumu_sdk_icon_floating_hide");
    private ImageView iconView;

    public FloatingHideView(Context context) {
        this(context, null);
    }

    public FloatingHideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingHideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation and styling failures are logged rather than thrown, which leaves iconView
        // null; every accessor below checks for that.
        try {
            LayoutInflater.from(context).inflate(ResourceHelper.getResId("layout", "mumu_sdk_floating_hide"), this, true);
            iconView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_floating_hide_icon"));
            applyStyle();
        } catch (Exception e) {
            MumuLogger.logException(e);
        }
    }

    /**
     * Makes a non-focusable, full-width panel anchored to the bottom, so key input still goes to
     * the underlying window. WindowInsetsHelper adjusts the params before format, gravity and size
     * are set.
     */
    public static WindowManager.LayoutParams createLayoutParams(Activity activity, @Px int viewHeight) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        WindowInsetsHelper.apply(activity, lp);
        lp.format = PixelFormat.RGBA_8888;
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The target takes a third of the given height, for example 900 px gives 300 px. Only a
        // height of exactly 0 with a non-null activity falls back to the dimen resource; other
        // small values just round down.
        int height = viewHeight / 3;
        if (viewHeight == 0 && activity != null) {
            Resources res = activity.getResources();
            if (res != null) {
                //noinspection ResourceType
                height = res.getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_floating_hide_dialog_height"));
            }
        }
        lp.height = height;
        return lp;
    }

    private void applyStyle() {
        // Simulator and device use different dimen resources for both the icon size and the
        // title's top margin, so both are resolved from one flag.
        boolean isSimulator = DeviceUtil2.isSimulator();
        if (iconView != null) {
            ViewGroup.LayoutParams params = iconView.getLayoutParams();
            if (params != null) {
                //noinspection ResourceType
                params.width = params.height = getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", isSimulator ? "mumu_sdk_float_bt_size_simulator" : "mumu_sdk_float_bt_size"));
                iconView.setLayoutParams(params);
            }
        }
        TextView titleView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_floating_hide_title"));
        if (titleView != null) {
            ViewGroup.MarginLayoutParams params = (MarginLayoutParams) titleView.getLayoutParams();
            if (params != null) {
                //noinspection ResourceType
                params.topMargin = getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", isSimulator ? "mumu_sdk_dp_21" : "mumu_sdk_dp_15"));
                titleView.setLayoutParams(params);
            }
        }
    }

    public void setHideIconHovered(boolean hovered) {
        // Returns early when the requested state is already shown, so repeated hover events during
        // a drag do not reload the drawable.
        if (hovered && hoverIconRes == ResourceHelper.getResId("drawable", "mumu_sdk_icon_floating_hide_hovered")) return;
        if (!hovered && hoverIconRes == ResourceHelper.getResId("drawable", "mumu_sdk_icon_floating_hide")) return;
        hoverIconRes = hovered ? ResourceHelper.getResId("drawable", "mumu_sdk_icon_floating_hide_hovered") : ResourceHelper.getResId("drawable", "mumu_sdk_icon_floating_hide");
        if (iconView != null) {
            try {
                iconView.setImageResource(hoverIconRes);
            } catch (Exception e) {
                MumuLogger.logException(e);
            }
        }
    }

    public float getHideIconCenterX() {
        // Gives the icon centre in the parent's coordinates: left edge plus left padding plus half
        // the width. For x=100, padding 10, width 80 that is 150. It returns -1 when there is no
        // icon.
        return iconView == null ? -1.f : iconView.getX() + iconView.getPaddingLeft() + iconView.getWidth() * 0.5f;
    }

    public float getHideIconCenterY() {
        return iconView == null ? -1.f : iconView.getY() + iconView.getPaddingTop() + iconView.getHeight() * 0.5f;
    }

    public int getHideIconRadius() {
        // Uses half the width as the radius; 0 without an icon, so a hit test against it cannot
        // succeed.
        return iconView == null ? 0 : iconView.getWidth() / 2;
    }
}
