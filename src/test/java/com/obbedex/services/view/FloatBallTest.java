/*
 * Logs a user in from the game activity so that the floating ball appears as a window over the
 * game, then drives it with touches, clicks, dialogs and a sensor event. The ball and the hide
 * target are found among all window views through WindowManagerGlobal, and
 * FloatBallManager.getInstance() holds the shared ball window. logOut switches account after each
 * test, so the next one starts with no ball.
 */
package com.obbedex.services.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.external.MuMuUser;
import com.obbedex.services.external.hex.BallTipsConfig;
import com.obbedex.services.floating.FloatingHideView;
import com.obbedex.services.floating.GuideDialog;
import com.obmelor.xianxia.R;
import com.obmelor.xianxia.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;

/** The floating ball after a login (driven at the login screen's success, as its pages would). */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    private UnityPlayerActivity game;

    @Before
    public void setUp() {
        // Committed before the game activity is built, since setup() runs its lifecycle at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("taldalia_privacy", 0).edit().putBoolean("agreed", true).commit();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        idle();
        game.OnShowLoginView();
        idle();
        Intent login = shadowOf(game).getNextStartedActivity();
        // The login screen is only created, and notifyLogin is called on it directly with a user
        // instead of going through its pages.
        Robolectric.buildActivity(LaunchActivity.class, login).create().get().notifyLogin(new MuMuUser("g1", "青云", "t1", 101));
        idle();
    }

    @After
    public void logOut() {
        // The ball window is shared through FloatBallManager; removing it here keeps it out of the
        // next test's window scan.
        game.switchAccount();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ball's window over the game, or null. */
    private static MuMuBallView ball() {
        // Scans every window view and returns the first MuMuBallView, or null when none is
        // attached.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v instanceof MuMuBallView) {
                return (MuMuBallView) v;
            }
        }
        return null;
    }

    @Test
    public void theBallShowsAfterLoginOpensTheUserCentreAndGoesAtLogout() {
        MuMuBallView ball = ball();
        assertTrue(ball.isShown());
        // A new ball starts on the left side.
        assertFalse(FloatBallManager.getInstance().getBallWindow().isOnRightSide());
        ball.performClick();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(H5LaunchActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("page/usercenter"));
        // The user centre page opens without finishing itself.
        assertFalse(Robolectric.buildActivity(H5LaunchActivity.class, page).setup().get().isFinishing());

        game.switchAccount();
        idle();
        // Switching account detaches the ball view and clears the manager's window.
        assertFalse(ball.isAttachedToWindow());
        assertNull(FloatBallManager.getInstance().getBallWindow());
    }

    private static void touch(View v, int action, float x, float y) {
        // Each event gets the current uptime, a down time of 0 and no meta state; x and y are in
        // the view's own coordinates.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Drags the ball onto the hide target at the bottom and lets it go there. */
    private void dropOnHideTarget(MuMuBallView ball) {
        touch(ball, MotionEvent.ACTION_DOWN, 0, 0);
        // The first 40 px drag makes the hide target appear, and the target is looked up only
        // after the looper idles.
        touch(ball, MotionEvent.ACTION_MOVE, 0, 40);
        idle();
        FloatingHideView target = null;
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Keeps the last FloatingHideView among the window views; a NullPointerException
            // follows below if none was added.
            target = v instanceof FloatingHideView ? (FloatingHideView) v : target;
        }
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) ball.getLayoutParams();
        // Puts the ball's centre on the icon's centre: an icon centre at 540, with the ball at x 0
        // and 100 px wide, gives x = 540 − 0 − 50 = 490.
        float x = target.getHideIconCenterX() - at.x - ball.getWidth() / 2f;
        // The target is taken to sit at the bottom of the decor view, so its top is the decor
        // height minus its own height; the icon's centre Y is added to that, then the ball's
        // window y and half its height are subtracted.
        float y = game.getWindow().getDecorView().getHeight() - target.getHeight() + target.getHideIconCenterY() - at.y - ball.getHeight() / 2f;
        // The 40 px of the first move is added back onto y.
        touch(ball, MotionEvent.ACTION_MOVE, x, 40 + y);
        touch(ball, MotionEvent.ACTION_UP, x, 40 + y);
        idle();
    }

    @Test
    public void hidingAsksFirstUntilTurnedOffAndAShakeBringsTheBallBack() {
        SensorManager sensors = game.getSystemService(SensorManager.class);
        // The shake below is sent to listeners of this sensor, so it is added to the shadow
        // SensorManager first.
        Sensor motion = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        shadowOf(sensors).addSensor(motion);
        MuMuBallView ball = ball();
        dropOnHideTarget(ball);
        GuideDialog guide = (GuideDialog) ShadowDialog.getLatestDialog();
        // The first drop only opens the guide dialog; the ball stays until the hide button is
        // pressed.
        assertTrue(ball.isShown());
        // Ticking the box turns the question off, as the second drop below shows.
        guide.findViewById(R.id.mumu_sdk_floating_check_box_view).performClick();
        guide.findViewById(R.id.mumu_sdk_floating_hide_btn).performClick();
        assertFalse(ball.isShown());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A reading of 12 on the third axis brings the ball back at once.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(motion, new float[]{0, 0, 12}).build());
        assertTrue(ball.isShown());

        dropOnHideTarget(ball);
        // With the question turned off, the second drop hides the ball straight away and leaves no
        // dialog showing.
        assertFalse(ball.isShown());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tipsQueueWithABadgeAndATapOpensTheTipsPage() {
        // Built directly and never added to a window; the tips show on its own views.
        MuMuBallView ball = new MuMuBallView(game);
        BallTipsConfig config = new BallTipsConfig();
        String[] texts = {"礼包已到账", "优惠券即将过期"};
        for (int i = 0; i < 2; i++) {
            BallTipsConfig.BallTip tip = new BallTipsConfig.BallTip();
            tip.tips = texts[i];
            tip.url = "https://h5.example/tip" + i;
            // The first tip gets bubbleType 2 and the second gets 1; the first one added is the
            // one shown first.
            tip.bubbleType = 2 - i;
            config.items.add(tip);
        }
        ball.showTips(config);
        View tips = ball.findViewById(R.id.mumu_sdk_ball_tips_view_left);
        View badge = ball.findViewById(R.id.mumu_sdk_ball_new);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("礼包已到账", ((TextView) tips.findViewById(R.id.mumu_sdk_ball_view_tips_content_text)).getText().toString());

        tips.findViewById(R.id.mumu_sdk_ball_tips_container).performClick();
        // A tap opens the shown tip's url and moves the queue on to the next text.
        assertEquals("https://h5.example/tip0", shadowOf(game).getNextStartedActivity().getStringExtra("url"));
        assertEquals("优惠券即将过期", ((TextView) tips.findViewById(R.id.mumu_sdk_ball_view_tips_content_text)).getText().toString());
        tips.findViewById(R.id.mumu_sdk_ball_view_tips_close).performClick();
        // Closing hides the tips view and the badge together.
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals(View.GONE, badge.getVisibility());

        // The lock hint has no page: a tap only moves on.
        ball.addUnlockTip(false);
        tips.findViewById(R.id.mumu_sdk_ball_tips_container).performClick();
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
