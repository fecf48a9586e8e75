package com.taldalia.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * The framework's application (the manifest names it). It drives the channel's application
 * listener (configuration key APPLICATION_LISTENER); a null answer from the listener means the
 * application's own.
 */
public class TaldaLiaApplication extends Application {

    private IApplicationListener listener;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Stored first: the listener reads the application from TaldaLiaSDK.
        TaldaLiaSDK.getInstance().setApplication(this);
        listener = TaldaLiaSDK.getInstance().newPlugin("APPLICATION_LISTENER", null);
        if (listener != null) {
            listener.onProxyAttachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (listener != null) {
            listener.onProxyCreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (listener != null) {
            listener.onProxyConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (listener != null) {
            listener.onProxyTerminate();
        }
    }

    @Override
    public Resources getResources() {
        Resources res = listener == null ? null : listener.onProxyGetResource();
        return res != null ? res : super.getResources();
    }

    @Override
    public Object getSystemService(String name) {
        Object service = listener == null ? null : listener.onProxyGetSystemService(name);
        return service != null ? service : super.getSystemService(name);
    }
}
