/*
 * Draws a floating ball from an inflated layout and keeps its look in step with a few state
 * fields. The fields are docking gravity, lock flag, unread dot and unread count. Every setter
 * stores its value and calls refreshViews, which recomputes all of the ball's visibility, images
 * and badge and lock placement from scratch. A queue of tip bubbles, filled by showTips or
 * addUnlockTip, is consumed one at a time by showNextTip. Each bubble is shown in the left or
 * right tips view, and closing or tapping it advances the queue. Window insets are recorded by
 * insetsDispatcher and can force the full ball while docked.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.AccountUtils;
import com.obbedex.services.external.hex.BallTipsConfig;
import com.obbedex.services.external.hex.BrowserLauncher;
import com.obbedex.services.external.hex.DeviceUtil2;
import com.obbedex.services.external.hex.EventTracker;
import com.obbedex.services.external.hex.LoginUtils;
import com.obbedex.services.external.hex.MumuLogger;
import com.obbedex.services.external.hex.StatManager;
import com.obbedex.services.external.hex.WindowInsetsHelper;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import java.util.ArrayList;

public class MuMuBallView extends RelativeLayout implements WindowInsetsHelper.OnInsetsChangeListener {

    /**
     * Full round ball, shown only while gravity is CENTER, or while docked beside a non-zero
     * inset.
     */
    private ImageView centerButton;
    /**
     * Half-width ball used when docked to START; rightButton is the END counterpart.
     */
    private ImageView leftButton;
    private ImageView rightButton;
    private ImageView newBadgeView;

    private View lockView;

    private MuMuBallTipsViewLeft leftTips;
    private MuMuBallTipsViewRight rightTips;

    /**
     * One of Gravity.CENTER, START or END; refreshViews compares it by equality, so combined
     * gravity flags match none of the docked cases.
     */
    private int gravity = Gravity.CENTER;

    /**
     * Tips still waiting to be shown; showNextTip removes from the front, so the list is first-in
     * first-out.
     */
    private ArrayList<BallTipsConfig.BallTip> pendingTips;
    /**
     * Tip now in the visible bubble, read by the bubble click listeners to open its url and track
     * events.
     */
    private BallTipsConfig.BallTip currentTip;
    private int unreadCount;
    /**
     * Ball diameter in pixels, taken from a dimension that differs between simulator and device.
     */
    private float ballSize;
    private boolean hasUnreadDot = false;
    private boolean locked = false;
    /**
     * Created lazily by setUnReadCount and then reused for every later count.
     */
    private BadgeDrawable unreadBadge;

    /**
     * Holds the latest left and right insets; it is fed by onApplyWindowInsets and read by
     * refreshViews.
     */
    private WindowInsetsHelper.InsetsDispatcher insetsDispatcher = new WindowInsetsHelper.InsetsDispatcher(this);

    public MuMuBallView(@NonNull Context context) {
        this(context, null);
    }

    public MuMuBallView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MuMuBallView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_ball_layout"), this, true);

        newBadgeView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_ball_new"));
        lockView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_ball_lock"));
        leftTips = findViewById(ResourceHelper.getResId("id", "mumu_sdk_ball_tips_view_left"));
        rightTips = findViewById(ResourceHelper.getResId("id", "mumu_sdk_ball_tips_view_right"));
        centerButton = findViewById(ResourceHelper.getResId("id", "mumu_sdk_ball_center"));
        leftButton = findViewById(ResourceHelper.getResId("id", "mumu_sdk_ball_left"));
        rightButton = findViewById(ResourceHelper.getResId("id", "mumu_sdk_ball_right"));
        boolean isMumuDevice = DeviceUtil2.isSimulator();

        centerButton.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_floatbt_for_mumu_normal_new"));
        leftButton.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_float_button_for_mumu_hide_new"));
        rightButton.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_float_button_for_mumu_hide_right_new"));


        // Side buttons get half the ball's width at full height, e.g. a 48 px ball gives a 48x48
        // center button and 24x48 side buttons.
        ballSize = getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", isMumuDevice ? "mumu_sdk_float_bt_size_simulator" : "mumu_sdk_float_bt_size"));
        {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) centerButton
                    .getLayoutParams();
            params.height = params.width = (int) ballSize;
            centerButton.setLayoutParams(params);


            params = (FrameLayout.LayoutParams) rightButton
                    .getLayoutParams();
            params.width = (int) ballSize / 2;
            params.height = (int) ballSize;
            rightButton.setLayoutParams(params);


            params = (FrameLayout.LayoutParams) leftButton
                    .getLayoutParams();
            params.width = (int) ballSize / 2;
            params.height = (int) ballSize;
            leftButton.setLayoutParams(params);
        }

        context.getResources().getString(ResourceHelper.getResId("string", "mumu_sdk_ball_view_tips_content_text_lock"));
        context.getResources().getString(ResourceHelper.getResId("string", "mumu_sdk_ball_view_tips_content_text_unlock"));

        // Applies the initial state (CENTER, unlocked, no unread) so the first frame matches the
        // fields.
        refreshViews();
    }

    /**
     * Builds the unread badge sized from the given pixel height, e.g. height 20 gives padding
     * round(4.0) = 4; counts above 99 are capped by the badge.
     */
    private BadgeDrawable createBadge(int height, boolean dotMode) {
        BadgeDrawable badgeDrawable = new BadgeDrawable();
        badgeDrawable.setBadgePadding(Math.round(height * 0.2f));
        badgeDrawable.setMaxCount(99);
        badgeDrawable.setBadgeHeight(height);
        badgeDrawable.setDotMode(dotMode);
        return badgeDrawable;
    }

    /**
     * Opens a tip's url only when the tip has one; tips without a url (the lock hint) are ignored.
     */
    private void openTip(BallTipsConfig.BallTip tip) {
        if (tip != null) {
            if (!TextUtils.isEmpty(tip.url)) {
                StatManager.getInstance().report("bubble_tap", tip.url);
                openUrl(tip.url);
            }
        }
    }

    /**
     * Logged-in users get the url inside the app's H5 activity; everyone else gets it through
     * BrowserLauncher.
     */
    private void openUrl(String url) {
        if (LoginUtils.isLoggedIn()) {
            H5LaunchActivity.launch(getContext(), url);
        } else {
            BrowserLauncher.open(url);
        }
    }

    /**
     * Recomputes the whole view from gravity, locked, hasUnreadDot, unreadCount and the stored
     * insets; it is safe to call repeatedly because it derives everything from those fields.
     */
    private void refreshViews() {
        centerButton.setVisibility(gravity == Gravity.CENTER ? View.VISIBLE : View.GONE);
        leftButton.setVisibility(gravity == Gravity.START ? View.VISIBLE : View.GONE);
        rightButton.setVisibility(gravity == Gravity.END ? View.VISIBLE : View.GONE);

        // A positive count shows the number; with count 0 and only the dot flag set,
        // setUnReadCount(0) still leaves the badge visible as a dot.
        if (unreadCount > 0 || hasUnreadDot) {
            newBadgeView.setVisibility(View.VISIBLE);
            if (unreadCount > 0) {
                setUnReadCount(unreadCount);
            } else if (hasUnreadDot) {
                setUnReadCount(0);
            }
        } else {
            newBadgeView.setVisibility(View.INVISIBLE);
        }

        lockView.setVisibility(locked ? VISIBLE : INVISIBLE);

        // The normal image is used only when centered and unlocked; locked or docked balls use the
        // hide image.
        centerButton.setImageResource(ResourceHelper.getResId("drawable", locked || gravity != Gravity.CENTER ? "mumu_sdk_floatbt_for_mumu_hide_new" : "mumu_sdk_floatbt_for_mumu_normal_new"));

        ViewGroup.LayoutParams params = newBadgeView.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams flpNew = (FrameLayout.LayoutParams) params;
            // The badge sits on the edge away from the docked side: END for CENTER and START,
            // START for END.
            if (gravity == Gravity.CENTER || gravity == Gravity.START) {
                flpNew.gravity = Gravity.END;
            } else {
                flpNew.gravity = Gravity.START;
            }
            newBadgeView.setLayoutParams(flpNew);
        }

        ViewGroup.LayoutParams paramsLock = lockView.getLayoutParams();
        if (paramsLock instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams flpLock = (FrameLayout.LayoutParams) paramsLock;
            // The lock marker stays at the bottom, on the opposite corner to an END dock and on
            // the END corner otherwise.
            flpLock.gravity = Gravity.BOTTOM | (gravity == Gravity.END ? Gravity.START : Gravity.END);
            lockView.setLayoutParams(flpLock);
        }

        // Show the full ball when an inset covers the docked side
        if ((gravity == Gravity.END && insetsDispatcher.getRightInset() > 0)
                || (gravity == Gravity.START && insetsDispatcher.getLeftInset() > 0)) {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            centerButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the head of the queue, or hides both bubbles and clears the count when the queue is
     * null or empty.
     */
    private void showNextTip() {
        if (pendingTips != null && pendingTips.size() > 0) {
            // Count is taken before removal, so it includes the tip about to be shown, e.g. 3
            // queued gives a badge of 3 and leaves 2.
            setUnReadCount(pendingTips.size());

            currentTip = pendingTips.remove(0);
            // Bubble side follows the ball window's side; when no manager or window exists it
            // falls back to the left bubble.
            if (FloatBallManager.getInstance() != null && FloatBallManager.getInstance().getBallWindow() != null) {
                if (FloatBallManager.getInstance().getBallWindow().isOnRightSide()) {
                    rightTips.setVisibility(VISIBLE);
                    leftTips.setVisibility(GONE);
                } else {
                    rightTips.setVisibility(GONE);
                    leftTips.setVisibility(VISIBLE);
                }
            } else {
                rightTips.setVisibility(GONE);
                leftTips.setVisibility(VISIBLE);
            }

            setTipText(currentTip.tips);
            // Both bubble views get the same text and type, so a later side switch shows the same
            // tip.
            leftTips.setTipType(currentTip.bubbleType);
            rightTips.setTipType(currentTip.bubbleType);
            if (currentTip != null) {
                EventTracker.trackBubbleEvent("bubble_show", currentTip.bubbleType);
            }
        } else {
            setUnReadCount(0);

            leftTips.setVisibility(View.GONE);
            rightTips.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the count and updates the badge drawable; visibility is GONE here, unlike the
     * INVISIBLE used by refreshViews, so the badge then stops taking layout space.
     */
    private void setUnReadCount(int newValue) {
        this.unreadCount = newValue;

        if (unreadBadge == null) {
            unreadBadge = createBadge(newBadgeView.getLayoutParams().height, true);
            unreadBadge.setDotMode(true);
        }

        if (unreadBadge != null) {
            unreadBadge.setCount(newValue);
            newBadgeView.setImageDrawable(unreadBadge);
        }

        // The dot flag keeps the badge visible even at count 0.
        newBadgeView.setVisibility(newValue > 0 || hasUnreadDot ? VISIBLE : GONE);
    }


    public void setBallGravity(int newGravity) {
        this.gravity = newGravity;
        refreshViews();
    }

    @Override
    public void onInsetsChanged(int left, int right) {
        // Insets only change the docked layouts, so a centered ball skips the refresh.
        if (gravity == Gravity.CENTER) {
            return;
        }

        MumuLogger.logDebug("MuMuBallView", "onWindowInsetsChange", left, right);
        refreshViews();
    }

    /**
     * A config with no items keeps the existing queue rather than clearing it, and showNextTip
     * below then shows its head.
     */
    public void showTips(BallTipsConfig config) {
        if (config != null && config.items != null && config.items.size() > 0) {
            pendingTips = config.items;
        }

        // Close only advances the queue, while a container tap first opens the tip's url and then
        // advances; the right bubble gets the same handling.
        leftTips.setClickListener(new MuMuBallTipsViewRight.TipsClickListener() {
            @Override
            public void onCloseClick() {
                if (currentTip != null) {
                    EventTracker.trackBubbleEvent("bubble_close", currentTip.bubbleType);
                }
                showNextTip();
            }

            @Override
            public void onContainerClick() {
                openTip(currentTip);
                if (currentTip != null) {
                    EventTracker.trackBubbleEvent("bubble_click", currentTip.bubbleType);
                }
                showNextTip();
            }
        });

        rightTips.setClickListener(new MuMuBallTipsViewRight.TipsClickListener() {
            @Override
            public void onCloseClick() {
                if (currentTip != null) {
                    EventTracker.trackBubbleEvent("bubble_close", currentTip.bubbleType);
                }
                showNextTip();
            }

            @Override
            public void onContainerClick() {
                openTip(currentTip);
                if (currentTip != null) {
                    EventTracker.trackBubbleEvent("bubble_click", currentTip.bubbleType);
                }
                showNextTip();
            }
        });
        showNextTip();
    }

    public void setTipText(String tipText) {
        leftTips.setContent(tipText);
        rightTips.setContent(tipText);
    }

    /**
     * Only moves a bubble that is already showing, so hidden tips are not brought back by a side
     * change.
     */
    public void showRightTip(boolean show) {
        if (!hasVisibleTip()) {
            return;
        }
        if (show) {
            leftTips.setVisibility(GONE);
            rightTips.setVisibility(VISIBLE);
        } else {
            leftTips.setVisibility(VISIBLE);
            rightTips.setVisibility(GONE);
        }
    }

    public boolean hasVisibleTip() {
        return leftTips.getVisibility() == VISIBLE || rightTips.getVisibility() == VISIBLE;
    }

    /**
     * The dot is cleared and redrawn before the Activity check, so even a non-Activity context
     * loses the dot without opening the user center.
     */
    public void onBallClick() {
        StatManager.getInstance().reset();

        hasUnreadDot = false;
        refreshViews();

        Context context = getContext();
        if (!(context instanceof Activity)) {
            return;
        }
        EventTracker.trackEvent("usercenter_bubble");

        String url = AccountUtils.getUserCenterUrl();
        StatManager.getInstance().report("ball_tap", url);
        openUrl(url);

        UniversalSensorsDataAPI.sharedInstance().track("FloatingBallClick");
    }

    /**
     * Nothing is queued when true is passed; otherwise a type-7 tip with an empty url is built,
     * which openTip skips on tap.
     */
    public void addUnlockTip(boolean unlocked) {
        if (unlocked) {
            return;
        }

        BallTipsConfig.BallTip tip = new BallTipsConfig.BallTip();
        tip.bubbleType = 7;
        tip.tips = getResources().getString(ResourceHelper.getResId("string", "mumu_sdk_ball_view_tips_content_text_unlock"));
        tip.url = "";

        // With no bubble showing, the tip goes through showTips and appears at once; otherwise it
        // is appended to the queue and the count is raised by one.
        if (leftTips.getVisibility() != VISIBLE && rightTips.getVisibility() != VISIBLE) {
            BallTipsConfig config = new BallTipsConfig();
            config.showRedDot = hasUnreadDot ? 2 : 1;
            config.items.add(tip);
            config.popupUrl = "";
            showTips(config);
        } else {
            if (pendingTips == null) {
                pendingTips = new ArrayList<>();
            }

            pendingTips.add(tip);

            setUnReadCount(++unreadCount);
        }
    }

    /**
     * Same side switch as showRightTip, but gated on queued tips instead of a visible bubble.
     */
    public void setPendingSide(boolean isRightSide) {
        if (pendingTips == null || pendingTips.size() == 0) {
            return;
        }

        if (isRightSide) {
            leftTips.setVisibility(GONE);
            rightTips.setVisibility(VISIBLE);
        } else {
            leftTips.setVisibility(VISIBLE);
            rightTips.setVisibility(GONE);
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        refreshViews();
    }

    public void setHasUnreadDot(boolean hasUnreadDot) {
        this.hasUnreadDot = hasUnreadDot;
        refreshViews();
    }

    /**
     * Returns 0 while the left bubble is hidden; a visible bubble that has not been laid out yet
     * also reports width 0.
     */
    public int getLeftTipsWidth() {
        if (leftTips != null && leftTips.getVisibility() == VISIBLE) {
            return leftTips.getWidth();
        }
        return 0;
    }

    public int getRightTipsWidth() {
        if (rightTips != null && rightTips.getVisibility() == VISIBLE) {
            return rightTips.getWidth();
        }
        return 0;
    }

    /**
     * Ball diameter in pixels, truncated from the float dimension.
     */
    public int getViewWidth() {
        return (int) ballSize;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Stores the insets before the default handling so getLeftInset and getRightInset in
        // refreshViews see the new values.
        insetsDispatcher.applyInsets(insets);
        return super.onApplyWindowInsets(insets);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
