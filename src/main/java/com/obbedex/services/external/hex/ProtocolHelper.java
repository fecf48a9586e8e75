package com.obbedex.services.external.hex;

import android.content.Context;

import com.obbedex.services.activity.H5LaunchActivity;

/** The user agreement, shown in the SDK's web screen. */
public class ProtocolHelper {

    public static void showProtocol(Context context) {
        H5LaunchActivity.launch(context, MumuApi.getInstance().getUserAgreementUrl());
    }
}
