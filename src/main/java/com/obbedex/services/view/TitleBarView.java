/*
 * The title bar of the classic pages: the SDK's name in the middle, or a back button with the
 * page's title; a link on the right; and the close button, shown unless hidden.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.DimenUtil;

public class TitleBarView extends RelativeLayout {

    private final TextView nameView;
    private final TextView backView;
    private final TextView linkView;
    private final View closeView;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, ResourceHelper.getResId("layout", "mumu_sdk_title_bar"), this);
        nameView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_name"));
        backView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_back"));
        linkView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_link"));
        closeView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_close"));
    }

    public void setBackListener(OnClickListener listener) {
        backView.setOnClickListener(listener);
        backView.setVisibility(VISIBLE);
    }

    /** The back button with the page's title beside it, in place of the SDK's name. */
    public void showBackTitle(OnClickListener listener, String title) {
        setBackListener(listener);
        backView.setText(title);
        nameView.setVisibility(GONE);
    }

    public void setBackTextSize(float px) {
        backView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /** The link at the right end of the bar. */
    public void setSubTitle(String text, boolean visible, OnClickListener listener) {
        linkView.setText(text);
        linkView.setVisibility(visible ? VISIBLE : GONE);
        linkView.setOnClickListener(listener);
    }

    public void hideAllTitles() {
        nameView.setVisibility(GONE);
        backView.setText("");
    }

    public void setCloseListener(OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    public void showCloseButton() {
        closeView.setVisibility(VISIBLE);
    }

    public void hideCloseButton() {
        closeView.setVisibility(GONE);
    }

    /** A lower bar, for small screens. */
    public void enableCompactMode() {
        getLayoutParams().height = DimenUtil.dpToPx(36);
        requestLayout();
    }

    /** The close button's listener, with the page's title shown in the bar in place of the SDK's name. */
    public void setCloseListener(OnClickListener listener, String title) {
        setCloseListener(listener);
        backView.setText(title);
        nameView.setVisibility(GONE);
    }
}
