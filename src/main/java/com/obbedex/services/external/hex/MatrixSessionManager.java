package com.obbedex.services.external.hex;

import android.content.Context;

/**
 * The pay channel layer's (UniMatrixSDK) session: the matrix token a login gave each game account,
 * kept on the device.
 */
public class MatrixSessionManager {
    private static final MatrixSessionManager INSTANCE = new MatrixSessionManager();

    public static MatrixSessionManager getInstance() {
        return INSTANCE;
    }

    public void saveMatrixSession(Context context, String gameUid, String token) {
        context.getSharedPreferences("mumu_sdk_matrix", Context.MODE_PRIVATE).edit().putString(gameUid, token).apply();
    }
}
