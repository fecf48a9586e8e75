package com.taldalia.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * A channel's application hooks, driven by TaldaLiaApplication. A null from onProxyGetResource or
 * onProxyGetSystemService means the application's own answer.
 */
public interface IApplicationListener {

    void onProxyAttachBaseContext(Context context);

    void onProxyConfigurationChanged(Configuration configuration);

    void onProxyCreate();

    void onProxyTerminate();

    Resources onProxyGetResource();

    Object onProxyGetSystemService(String name);
}
