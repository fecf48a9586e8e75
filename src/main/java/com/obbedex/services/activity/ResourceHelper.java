/*
 * Looks the SDK's resources up by type and name in the app's package, the way every screen of the
 * SDK finds its layouts, views, strings and the rest. MuMuApi.init hands it the context first.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Context;

public class ResourceHelper {

    private static Context context;

    public static void init(Activity activity) {
        context = activity.getApplicationContext();
    }

    /** The application context given to init, for helpers that have no context of their own. */
    public static Context getContext() {
        return context;
    }

    /**
     * The id of the resource, or 0 when there is none. That is also the answer for the few calls
     * whose type or name is hidden as "": nothing is put in their place.
     */
    public static int getResId(String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
