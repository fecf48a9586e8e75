/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not part of this project).
 * It is the engine's view, keeps the activity that made it, and prints and keeps every message
 * the Java side sends to a game object, as the engine would deliver it to the C# side.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** The activity the engine runs in; set when the player is made. */
    public static Activity currentActivity;

    /** Every message sent to the engine, as "object method payload", in order. */
    public static final List<String> messages = new ArrayList<>();

    private boolean paused;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String payload) {
        String line = gameObject + " " + method + " " + payload;
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }

    public View getView() {
        return this;
    }

    public boolean injectEvent(InputEvent event) {
        return !paused;
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void configurationChanged(Configuration config) {
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void quit() {
        currentActivity = null;
    }
}
