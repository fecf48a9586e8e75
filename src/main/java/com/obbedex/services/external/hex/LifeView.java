/*
 * A page shown over the content of the activity on screen, without fragments; LifeViewStack keeps
 * them.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public abstract class LifeView {

    private Bundle arguments;
    private View view;
    private LifeViewStack stack;

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    protected Bundle getArguments() {
        return arguments;
    }

    protected abstract View onCreateView(Activity activity);

    void attach(LifeViewStack stack, Activity activity) {
        this.stack = stack;
        view = onCreateView(activity);
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /** Whether the page is on screen. */
    public boolean isActive() {
        return view != null && view.isAttachedToWindow();
    }

    /** Takes the page off the screen and the stack. */
    public void finish() {
        ((ViewGroup) view.getParent()).removeView(view);
        stack.remove(this);
    }
}
