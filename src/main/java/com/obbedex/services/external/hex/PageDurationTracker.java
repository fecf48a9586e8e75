/*
 * Measures how long the app stays in the foreground for the current uid and roleId and reports
 * that time through EventTracker. An application lifecycle listener counts resumed activities by
 * hash code until they stop. The clock restarts when the first one resumes; when the last one
 * stops, the timer is cancelled and the elapsed time is reported. While an identity is set, a
 * main-thread handler also reports every interval and reschedules itself. updateSession must
 * follow construction to supply the identity; reset clears it and release detaches the listener.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashSet;

/**
 * 跟踪角色在前台的在线时长，并定时上报。
 */
public class PageDurationTracker {

    @Nullable
    private String uid;
    @Nullable
    private String roleId;
    @Nullable
    private String extraOne;
    @Nullable
    private String extraTwo;
    @Nullable
    private String extraThree;
    @Nullable
    private String extraFour;
    @Nullable
    private String pageKey;
    private long lastResumeTime;
    @Nullable
    private DelayedTaskHandler timerHandler;
    @Nullable
    private String activityClassName;
    /**
     * Hash codes of the activities resumed and not yet stopped; the constructing activity counts as
     * resumed from the start.
     */
    private HashSet<Integer> activeActivities;

    @Nullable
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public PageDurationTracker(Activity activity, @NonNull String pageKey) {
        this.pageKey = pageKey;
        activityClassName = activity.getClass().getName();

        if (lifecycleCallbacks != null) {
            UserSession.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        if (timerHandler != null) {
            timerHandler.cancelPending();
        }

        activeActivities = new HashSet<>();
        activeActivities.add(activity.hashCode());
        timerHandler = new DelayedTaskHandler();
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only the change from no resumed activity to one restarts the clock, so moving
                // between activities keeps counting.
                if (activeActivities.isEmpty()) {
                    lastResumeTime = SystemClock.elapsedRealtime();
                }
                activeActivities.add(activity.hashCode());

                // Starts the periodic report only when none is pending.
                if (timerHandler != null && timerHandler.isIdle()) {
                    scheduleReport();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // An activity that starts another stops only after the new one resumed, so moving
                // between activities never empties the set.
                activeActivities.remove(activity.hashCode());
                // Reports when the app leaves the foreground entirely, dropping the pending
                // periodic report first.
                if (activeActivities.isEmpty()) {
                    if (timerHandler != null) {
                        timerHandler.cancelPending();
                    }
                    reportDuration();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Any destroyed activity of the same class as the one passed to the constructor
                // clears the identity; the listener stays registered.
                if (activity.getClass().getName().equals(activityClassName)) {
                    reset();
                }
            }
        };
        UserSession.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        lastResumeTime = SystemClock.elapsedRealtime();
    }

    private boolean isIdentityMissing() {
        return TextUtils.isEmpty(uid) || TextUtils.isEmpty(roleId);
    }


    private void scheduleReport() {
        // Without an identity nothing is scheduled; updateSession schedules again once one is
        // given.
        if (isIdentityMissing()) {
            return;
        }

        long intervalSec = AccountUtils.getReportInterval(pageKey);
        // A non-positive configured interval falls back to 600 seconds, giving a delay of 600000
        // ms.
        if (intervalSec <= 0) {
            intervalSec = 600;
        }
        if (timerHandler != null) {
            timerHandler.postTask(new Runnable() {
                @Override
                public void run() {
                    // Reports and then reschedules itself, so reports repeat until the handler is
                    // cancelled.
                    reportDuration();
                    scheduleReport();
                }
            }, intervalSec * 1000);
        }
    }

    private void reportDuration() {
        if (isIdentityMissing()) {
            return;
        }

        final long lastActiveTime = lastResumeTime;
        final long currentTime = SystemClock.elapsedRealtime();
        // A clock that was never started is started now instead of reporting.
        if (lastActiveTime <= 0) {
            lastResumeTime = currentTime;
            return;
        }

        // Whole seconds by integer division, so 125500 ms gives 125. Only spans over 60 seconds
        // are reported, but the clock restarts either way, so a 45-second span is dropped.
        long duration = (currentTime - lastResumeTime) / 1000;
        if (duration > 60) {
            EventTracker.trackRoleOnlineTime(uid, roleId, extraOne, extraTwo, extraThree, extraFour, duration);
        }
        lastResumeTime = SystemClock.elapsedRealtime();
    }

    /**
     * Detaches the listener and stops the timer without a final report.
     */
    public void release() {
        if (lifecycleCallbacks != null) {
            UserSession.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        if (timerHandler != null) {
            timerHandler.cancelPending();
        }
    }

    void updateSession(String uid, String roleId, String extraOne, String extraTwo, String extraThree, String extraFour) {
        if (timerHandler == null) {
            MumuLogger.logDebug("please do init first");
            return;
        }
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(roleId)) {
            MumuLogger.logError("IllegalArgument: uid,roleId,skip this request");
            return;
        }

        // 如果两个当前的角色跟需要更新的角色并不是同个角色，就需要上报一个时间了
        // 此 session 往下的时间属于新角色
        if (!uid.equals(this.uid) || !roleId.equals(this.roleId)) {
            // The time so far is reported under the previous identity before the fields change; on
            // the first call there is no previous identity, so reportDuration returns at once.
            reportDuration();
        }
        this.uid = uid;
        this.roleId = roleId;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
        this.extraThree = extraThree;
        this.extraFour = extraFour;

        // Schedules only when no report is pending, so repeated calls do not stack timers.
        if (timerHandler.isIdle()) {
            scheduleReport();
        }
    }

    void reset() {
        // Reports the pending time under the identity being cleared before clearing it.
        reportDuration();
        uid = null;
        roleId = null;
        extraOne = null;
        extraTwo = null;
        extraThree = null;
        extraFour = null;
        if (timerHandler != null) {
            timerHandler.cancelPending();
        }
    }

    /**
     * Holds at most one pending task on the main looper and tracks whether one is waiting.
     */
    private static class DelayedTaskHandler extends Handler {

        private DelayedTaskHandler() {
            super(Looper.getMainLooper());
        }

        @Nullable
        private Runnable pendingTask;

        private boolean idle = true;

        private void cancelPending() {
            // removeCallbacks is needed only while a task is waiting.
            if (!idle) {
                super.removeCallbacks(pendingTask);
            }
            idle = true;
        }

        private void postTask(final Runnable task, long delay) {
            idle = false;

            // Posting replaces any task still waiting.
            if (pendingTask != null) {
                super.removeCallbacks(pendingTask);
            }

            // The wrapper marks the handler idle before running the task, so a task that
            // reschedules itself finds the handler free and sets it busy again.
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    cancelPending();
                    task.run();
                }
            };
            super.postDelayed(pendingTask, delay);
        }

        private boolean isIdle() {
            return idle;
        }
    }

}
