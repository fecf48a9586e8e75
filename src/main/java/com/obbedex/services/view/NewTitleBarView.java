/*
 * Inflates the title bar layout as a single child and keeps references to its close button and
 * consume-notice view. init runs from every constructor, so hideNotice, setCloseBtnClickListener
 * and setCloseBtnVisibility can be called right after construction and act on the views found
 * there.
 */
package com.obbedex.services.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.ResourceHelper;

public class NewTitleBarView extends LinearLayout {

    private View closeButton;
    private TextView noticeView;

    public NewTitleBarView(Context context) {
        super(context);
        init(context);
    }

    public NewTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NewTitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int resId = ResourceHelper.getResId("layout", "mumu_sdk_new_title_bar_view");
        // With attachToRoot set to false, the inflater builds the layout params from this
        // LinearLayout without attaching the view. addView then attaches it explicitly.
        View v = inflater.inflate(resId, this, false);
        this.addView(v);


        TextView titleView = this.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_after_logo"));
        closeButton = this.findViewById(ResourceHelper.getResId("id", "mumu_sdk_close_btn"));
        noticeView = this.findViewById(ResourceHelper.getResId("id", "mumu_sdk_consume_notice"));
    }

    /**
     * Returns the context cast to BaseActivity, or null when the view was created with any other
     * kind of context.
     */
    private BaseActivity getBaseActivity(){
        Context context = getContext();
        if(context instanceof BaseActivity){
            return (BaseActivity)context;
        }
        return null;
    }


    public void hideNotice() {
        // Passing GONE removes the notice from the layout, so the row no longer reserves space for
        // it.
        noticeView.setVisibility(GONE);
    }

    public void setCloseBtnClickListener(OnClickListener listener){
        closeButton.setOnClickListener(listener);
    }

    /**
     * Accepts View.VISIBLE, INVISIBLE or GONE, and passes the value straight to the close button.
     */
    public void setCloseBtnVisibility(int visibility) {
        closeButton.setVisibility(visibility);
    }
}
