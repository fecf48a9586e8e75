package com.obbedex.services.activity;

import android.content.Context;
import android.content.Intent;

import com.obbedex.services.external.hex.UserSession;

/**
 * Opens one of the SDK's screens by class name, from wherever the SDK is.
 */
public class ActivityRouter {

    public static void openActivity(String className) {
        Context context = UserSession.getContext();
        context.startActivity(new Intent().setClassName(context, className).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
