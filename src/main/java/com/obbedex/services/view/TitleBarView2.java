/*
 * The title bar of the new login pages: the page's logo and title in the middle, a back button
 * while the page gives it something to do, and the close button unless hidden.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.ViewUtil;

public class TitleBarView2 extends RelativeLayout {

    private final ImageView backView;
    private final ImageView logoView;
    private final TextView titleView;
    private final ImageView closeView;

    public TitleBarView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, ResourceHelper.getResId("layout", "mumu_sdk_title_bar2"), this);
        backView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_back"));
        logoView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_logo"));
        titleView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_name"));
        closeView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_close"));
    }

    /** The title and logo; the title written in titleColor, and the back and close icons in iconColor. */
    public void setTitles(int titleRes, int logoRes, int titleColor, int iconColor) {
        titleView.setText(titleRes);
        titleView.setTextColor(titleColor);
        logoView.setImageResource(logoRes);
        backView.setColorFilter(iconColor);
        closeView.setColorFilter(iconColor);
    }

    public void setCloseClickListener(ViewUtil.ViewClickCallback callback) {
        ViewUtil.setOnClick(closeView, callback);
    }

    /** What the back button does; with null there is no back button. */
    public void setBackClickListener(ViewUtil.ViewClickCallback callback) {
        backView.setVisibility(callback == null ? GONE : VISIBLE);
        if (callback != null) {
            ViewUtil.setOnClick(backView, callback);
        }
    }

    public void hideCloseButton() {
        closeView.setVisibility(GONE);
    }
}
