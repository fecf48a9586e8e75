/*
 * A tip bubble with a type icon, a message and a close button. It inflates the left-side layout
 * into itself. Close clicks and clicks on the body go to one TipsClickListener, the interface
 * declared in MuMuBallTipsViewRight, so both sides share a listener type.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;

public class MuMuBallTipsViewLeft extends LinearLayout {

  private TextView contentText;
  private MuMuBallTipsViewRight.TipsClickListener clickListener;
  private ImageView tipIcon;
  private LinearLayout container;

  public MuMuBallTipsViewLeft(Context context) {
    this(context, null);
  }

  public MuMuBallTipsViewLeft(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MuMuBallTipsViewLeft(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // attachToRoot true puts the layout inside this view, so the lookups below can search this
    // view directly.
    LayoutInflater.from(context).inflate(ResourceHelper.getResId("layout","mumu_sdk_ball_tips_layout_left"), this, true);
    View closeBtn = findViewById(ResourceHelper.getResId("id","mumu_sdk_ball_view_tips_close"));
    contentText = findViewById(ResourceHelper.getResId("id","mumu_sdk_ball_view_tips_content_text"));
    tipIcon = findViewById(ResourceHelper.getResId("id","mumu_sdk_tip_icon"));
    // The listener is read at click time, so it may be set or replaced after construction; with
    // none set, clicks do nothing.
    closeBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (clickListener != null) {
          clickListener.onCloseClick();
        }
      }
    });
    container = findViewById(ResourceHelper.getResId("id","mumu_sdk_ball_tips_container"));
    container.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (clickListener != null) {
          clickListener.onContainerClick();
        }
      }
    });
  }

  /**
   * Type 2 shows the gift icon, types 1 and 3 to 6 the coupon icon, and 7 the notify icon; any
   * other value leaves the current icon in place.
   */
  public void setTipType(int type) {
    switch (type) {
      case 2:
        tipIcon.setImageResource(ResourceHelper.getResId("drawable","mumu_sdk_tip_icon_gift"));
        break;
      case 1:
      case 3:
      case 4:
      case 5:
      case 6:
        tipIcon.setImageResource(ResourceHelper.getResId("drawable","mumu_sdk_tip_icon_coupon"));
        break;
      case 7:
        tipIcon.setImageResource(ResourceHelper.getResId("drawable","mumu_sdk_tip_icon_notify"));
        break;
    }
  }

  public void setContent(String content) {
    if (contentText != null) {
      contentText.setText(content);
    }
  }

  public void setClickListener(MuMuBallTipsViewRight.TipsClickListener clickListener) {
    this.clickListener = clickListener;
  }
}
