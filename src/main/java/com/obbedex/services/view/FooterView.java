/*
 * A footer with a help text and an optional next-step control. Construction inflates the layout,
 * fills in the help text from CustomServiceConfig and keeps the tips and next views. setNextStep
 * later shows the next control, wires its click and sets its tip.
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

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.CustomServiceConfig;

public class FooterView extends LinearLayout {

  private TextView tipsView;
  private View nextView;


  public FooterView(Context context) {
    super(context);
    initView(context);
  }

  public FooterView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public FooterView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflating with attachToRoot false and then adding the view keeps the layout parameters from
    // the layout file while placing it inside this LinearLayout.
    View view = inflater.inflate(ResourceHelper.getResId("layout","mumu_sdk_custom_service_footer"), this, false);
    addView(view);
    // Skipped in the layout editor preview, where the help text config is not read; a null help
    // text shows as empty.
    if (!isInEditMode()) {
      TextView helpInfoView = view.findViewById(ResourceHelper.getResId("id","mumu_sdk_help_info"));
      String helpInfo = CustomServiceConfig.getHelpInfo();
      helpInfoView.setText(helpInfo == null ? "" : helpInfo);
    }
    tipsView = view.findViewById(ResourceHelper.getResId("id","mumu_sdk_footer_next_tips"));
    nextView = view.findViewById(ResourceHelper.getResId("id","mumu_sdk_footer_next"));
  }

  /**
   * tipsText is a string resource id, not literal text; the tips view's own visibility is left as
   * it is.
   */
  public void setNextStep(OnClickListener listener, int tipsText) {
    setNextStepVisible(VISIBLE);
    nextView.setOnClickListener(listener);
    tipsView.setText(tipsText);
  }

  public void setNextStepVisible(int visibility) {
    nextView.setVisibility(visibility);
  }
}
