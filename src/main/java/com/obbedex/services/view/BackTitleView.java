/*
 * A title bar whose constructors add nothing of their own. setAttrs later adjusts the title text
 * that follows the back control, scaling its left margin and text size through ViewUtil.scale with
 * a compact flag.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.ViewUtil;

public class BackTitleView extends RelativeLayout {

  public BackTitleView(Context context) {
    super(context);
  }

  public BackTitleView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BackTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
     super(context, attrs, defStyleAttr);
  }

  /**
   * Must run after the children exist: the title TextView must be found and must sit in a
   * LinearLayout, or the cast and calls throw. The size is applied as pixels because the unit is
   * COMPLEX_UNIT_PX.
   */
  public void setAttrs(boolean compact) {
    TextView textView = findViewById(ResourceHelper.getResId("id","mumu_sdk_title_after_back"));
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
    layoutParams.leftMargin = ViewUtil.scale(getContext(), ViewUtil.TITLE_LEFT_MARGIN, compact);
    textView.setLayoutParams(layoutParams);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scale(getContext(), ViewUtil.TITLE_TEXT_SIZE, compact));
  }
}
