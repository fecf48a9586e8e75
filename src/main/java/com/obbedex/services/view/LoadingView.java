/*
 * A container holding a spinning progress indicator whose animation follows the view's visibility.
 * Setting it visible, through setVisibility or show, reloads the rotate animation and starts it.
 * Any other visibility stops the animation and hides the indicator with GONE. Construction starts
 * the spin at once when the view is already visible.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.MumuLogger;

public class LoadingView extends LinearLayout {
  private View progressView;

  public LoadingView(Context context) {
    super(context);
    initView(context);
  }

  public LoadingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    progressView = inflater.inflate(ResourceHelper.getResId("layout","mumu_sdk_custom_service_progress_bar"), this, false);
    addView(progressView);
    if (getVisibility() == VISIBLE) {
      showProgress();
    }
  }

  /**
   * Loads a fresh animation on each call; the linear interpolator keeps the rotation speed even.
   */
  public final void showProgress() {
    if (progressView == null) {
      return;
    }
    Animation animation = AnimationUtils.loadAnimation(getContext(),ResourceHelper.getResId("anim","mumu_sdk_rotate"));
    animation.setInterpolator(new LinearInterpolator());
    progressView.setVisibility(VISIBLE);
    progressView.startAnimation(animation);
  }

  @Override
  public final void setVisibility(int visibility) {
    // The parent visibility is set first and the indicator then follows it, so INVISIBLE and GONE
    // both hide it.
    super.setVisibility(visibility);
    if (visibility == VISIBLE) {
      showProgress();
    } else {
      hideProgress();
    }
  }

  public final void hideProgress() {
    if (progressView == null) {
      return;
    }
    progressView.clearAnimation();
    progressView.setVisibility(GONE);
  }

  /**
   * Resizes only the indicator, and only when it already has layout parameters; any exception is
   * logged instead of thrown.
   */
  public void setSize(int width, int height) {
    if (progressView == null) {
      return;
    }
    try {
      ViewGroup.LayoutParams params = progressView.getLayoutParams();
      if (params != null) {
        params.width = width;
        params.height = height;
        progressView.setLayoutParams(params);
      }
    } catch (Exception e) {
      MumuLogger.logException(e);
    }
  }

  public void show() {
    setVisibility(VISIBLE);
  }

  public void hide() {
    setVisibility(GONE);
  }
}
