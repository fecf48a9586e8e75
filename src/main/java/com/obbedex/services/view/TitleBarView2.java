/*
 * The title bar of the new login pages: the page's logo and title in the middle, a back button
 * while the page gives it something to do, and the close button unless hidden. Resource ids of -1
 * stand for none, as elsewhere in the SDK.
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
    private final ImageView subIconView;
    private final TextView subTitleView;
    private final ImageView closeView;

    public TitleBarView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, ResourceHelper.getResId("layout", "mumu_sdk_title_bar2"), this);
        backView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_back"));
        logoView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_logo"));
        titleView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_name"));
        subIconView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_sub_icon"));
        subTitleView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_sub"));
        closeView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_close"));
    }

    /** The logo and title, and a smaller line under them with its icon; -1 leaves a part out. */
    public void setTitles(int titleRes, int logoRes, int subTitleRes, int subIconRes) {
        setText(titleView, titleRes);
        setImage(logoView, logoRes);
        setText(subTitleView, subTitleRes);
        setImage(subIconView, subIconRes);
    }

    private static void setText(TextView view, int textRes) {
        view.setVisibility(textRes == -1 ? GONE : VISIBLE);
        if (textRes != -1) {
            view.setText(textRes);
        }
    }

    private static void setImage(ImageView view, int imageRes) {
        view.setVisibility(imageRes == -1 ? GONE : VISIBLE);
        if (imageRes != -1) {
            view.setImageResource(imageRes);
        }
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
