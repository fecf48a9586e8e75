package com.taldalia.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.netease.yofun.external.Api;
import com.taldalia.sdk.log.TaldaLiaLog;

public class MumuApplication implements IApplicationListener {
  @Override
  public void onProxyAttachBaseContext(Context context) {
    // Hands the channel Api the application held by TaldaLiaSDK, not the context passed in.
    Api.getInstance().applicationAttach(TaldaLiaSDK.getInstance().getApplication());
  }

  @Override
  public void onProxyConfigurationChanged(Configuration configuration) {

  }

  @Override
  public void onProxyCreate() {
    TaldaLiaLog.d("onProxyCreate");
    // Both lifecycle hooks pass the same TaldaLiaSDK application to Api.
    Api.getInstance().applicationCreate(TaldaLiaSDK.getInstance().getApplication());
  }

  @Override
  public void onProxyTerminate() {

  }

  @Override
  public Resources onProxyGetResource() {
    return null;
  }

  @Override
  public Object onProxyGetSystemService(String name) {
    return null;
  }
}
