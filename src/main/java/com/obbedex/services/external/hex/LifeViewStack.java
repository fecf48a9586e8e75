/*
 * The LifeViews over the activity on screen, the last pushed on top. It follows the app's
 * activities itself; the pages go with the activity they were shown on.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayDeque;

public class LifeViewStack implements Application.ActivityLifecycleCallbacks {

    private final ArrayDeque<LifeView> views = new ArrayDeque<>();
    private Activity activity;

    public LifeViewStack(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    /** The activity on screen, or null when there is none. */
    public Activity getActivity() {
        return activity;
    }

    public LifeView getTopView() {
        return views.peek();
    }

    public void push(LifeView view) {
        views.push(view);
        view.attach(this, activity);
    }

    void remove(LifeView view) {
        views.remove(view);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == this.activity) {
            this.activity = null;
            views.clear();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
