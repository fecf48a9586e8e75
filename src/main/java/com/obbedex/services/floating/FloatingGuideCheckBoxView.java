/*
 * Makes the whole layout act as a click target for an inner CheckBox. After inflation it finds the
 * child by resource name and flips its state on every tap of the container. isChecked reports
 * false until that child has been found, including when the lookup fails.
 */
package com.obbedex.services.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.obbedex.services.activity.ResourceHelper;

public class FloatingGuideCheckBoxView extends RelativeLayout {

    private CheckBox checkBox;
    public FloatingGuideCheckBoxView(Context context) {
        super(context);
    }

    public FloatingGuideCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingGuideCheckBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isChecked() {
        return checkBox == null ? false : checkBox.isChecked();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBox = findViewById(ResourceHelper.getResId("id","mumu_sdk_floating_check_box"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox != null) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }
        });
    }
}
