package com.obbedex.services.external.hex;

import android.content.Context;

/**
 * The channel the hub set for this game (MuMuApi.setYofunChannel).
 */
public class ChannelUtil {
    public static class ChannelInfo {
        /** "" when the hub set none. */
        public static String getChannelName(Context context) {
            return context.getSharedPreferences("yofun_sp", Context.MODE_PRIVATE).getString("yofun_mumu_channel", "");
        }
    }
}
