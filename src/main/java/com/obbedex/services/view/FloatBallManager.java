package com.obbedex.services.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.obbedex.services.external.hex.ConfigManager;
import com.obbedex.services.external.hex.EventTracker;
import com.obbedex.services.external.hex.WindowInsetsHelper;
import com.obbedex.services.floating.FloatingHideView;
import com.obbedex.services.floating.GuideDialog;
import com.obbedex.services.floating.ShakeDetector;

/**
 * The floating ball over the game while a player is logged in: one window at a time, shown by
 * {@link #show} and taken away with the SDK's other overlays ({@link OverlayManager#dismiss}).
 */
public class FloatBallManager {
    private static final FloatBallManager INSTANCE = new FloatBallManager();
    /** Set once the player ticked "don't show again" in the hide guide. */
    private static final String KEY_NO_GUIDE = "floating_guide_off";

    private BallWindow ballWindow;

    public static FloatBallManager getInstance() {
        return INSTANCE;
    }

    /** The ball on screen, or null. */
    public BallWindow getBallWindow() {
        return ballWindow;
    }

    /**
     * Puts the ball over the activity, docked at its left edge a third of the way down, unless it
     * is there already.
     */
    public void show(Activity activity) {
        if (ballWindow == null || ballWindow.activity != activity) {
            ballWindow = new BallWindow(activity);
        }
    }

    /**
     * The ball's window. A drag undocks the ball and shows the hide target at the bottom; let go
     * over the target it hides the ball (after the guide, until the player turns the guide off),
     * elsewhere it docks to the nearer side. A tap opens the user centre; a shake brings a hidden
     * ball back.
     */
    public class BallWindow implements View.OnTouchListener {
        private final Activity activity;
        private final MuMuBallView ball;
        private final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        private final ShakeDetector shakeDetector;
        private FloatingHideView hideView;
        private WindowManager.LayoutParams hideLp;
        private boolean right;
        private boolean dragging;
        private float downX;
        private float downY;
        private int startX;
        private int startY;

        BallWindow(Activity activity) {
            this.activity = activity;
            ball = new MuMuBallView(activity);
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            WindowInsetsHelper.apply(activity, lp);
            lp.format = PixelFormat.RGBA_8888;
            lp.width = lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.y = screen().getHeight() / 3;
            shakeDetector = new ShakeDetector(new ShakeDetector.ShakeListener() {
                @Override
                public void onShake() {
                    setHidden(false);
                }
            });
            ball.setOnTouchListener(this);
            ball.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ball.onBallClick();
                }
            });
            // Taken off the screen (logout, or the game's window going): the ball is done with.
            ball.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    shakeDetector.setEnabled(BallWindow.this.activity, false);
                    removeHideView();
                    if (ballWindow == BallWindow.this) {
                        ballWindow = null;
                    }
                }
            });
            dock(false);
            OverlayManager.getInstance().show(activity, ball, lp);
        }

        public boolean isOnRightSide() {
            return right;
        }

        private View screen() {
            return activity.getWindow().getDecorView();
        }

        /** Right-docked windows are placed from the right edge, so bubbles grow inwards. */
        private void dock(boolean right) {
            this.right = right;
            lp.gravity = Gravity.TOP | (right ? Gravity.RIGHT : Gravity.LEFT);
            lp.x = 0;
            ball.setBallGravity(right ? Gravity.END : Gravity.START);
            ball.showRightTip(right);
        }

        private void update() {
            if (ball.isAttachedToWindow()) {
                activity.getWindowManager().updateViewLayout(ball, lp);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    if (!dragging) {
                        if (Math.hypot(dx, dy) < ViewConfiguration.get(activity).getScaledTouchSlop()) {
                            return true;
                        }
                        dragging = true;
                        startX = right ? screen().getWidth() - ball.getWidth() : 0;
                        startY = lp.y;
                        lp.gravity = Gravity.TOP | Gravity.LEFT;
                        ball.setBallGravity(Gravity.CENTER);
                        showHideView();
                    }
                    lp.x = startX + (int) dx;
                    lp.y = startY + (int) dy;
                    update();
                    hideView.setHideIconHovered(overHideIcon());
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!dragging) {
                        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                            v.performClick();
                        }
                        return true;
                    }
                    dragging = false;
                    boolean drop = overHideIcon();
                    removeHideView();
                    dock(ballCenterX() > screen().getWidth() / 2f);
                    update();
                    if (drop) {
                        hide();
                    }
                    return true;
            }
            return false;
        }

        private float ballCenterX() {
            return lp.x + ball.getRightTipsWidth() + ball.getViewWidth() / 2f;
        }

        /** Whether the ball's centre is within a ball's radius of the hide icon's rim. */
        private boolean overHideIcon() {
            if (hideView == null) {
                return false;
            }
            float hx = hideView.getHideIconCenterX() - ballCenterX();
            float hy = screen().getHeight() - hideLp.height + hideView.getHideIconCenterY() - (lp.y + ball.getHeight() / 2f);
            return Math.hypot(hx, hy) <= hideView.getHideIconRadius() + ball.getViewWidth() / 2f;
        }

        private void showHideView() {
            hideView = new FloatingHideView(activity);
            hideLp = FloatingHideView.createLayoutParams(activity, screen().getHeight());
            activity.getWindowManager().addView(hideView, hideLp);
        }

        private void removeHideView() {
            if (hideView != null && hideView.isAttachedToWindow()) {
                activity.getWindowManager().removeView(hideView);
            }
            hideView = null;
        }

        private void hide() {
            final SharedPreferences prefs = activity.getSharedPreferences("mumu_sdk_setting", Context.MODE_PRIVATE);
            if (prefs.getBoolean(KEY_NO_GUIDE, false)) {
                setHidden(true);
                return;
            }
            GuideDialog.show(activity, new GuideDialog.GuideListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onHide() {
                    setHidden(true);
                }

                @Override
                public void onDismiss(boolean noLongerShowAgain) {
                    if (noLongerShowAgain) {
                        prefs.edit().putBoolean(KEY_NO_GUIDE, true).apply();
                    }
                }
            });
        }

        /** A hidden ball waits for a shake. */
        private void setHidden(boolean hidden) {
            ball.setVisibility(hidden ? View.GONE : View.VISIBLE);
            shakeDetector.setEnabled(activity, hidden);
            if (hidden) {
                EventTracker.trackFloatingBallHide(ConfigManager.getInstance().getUserId(), activity.getPackageName(),
                        String.valueOf(activity.getApplicationInfo().loadLabel(activity.getPackageManager())));
            }
        }
    }
}
