/*
 * Reads and writes one boolean, kept in the private preferences file named by SETTING_FILE, that
 * records whether the pre-release service is in use. The two static methods use the same file and
 * key, so a value stored by setPreReleaseServiceEnable is what isUsingPreReleaseService later
 * returns. When nothing has been stored, the read returns false. Both methods catch exceptions and
 * log them instead of throwing.
 */
package com.obbedex.services.external;

import android.content.Context;
import android.content.SharedPreferences;

import com.obbedex.services.external.hex.MumuLogger;
import com.obbedex.services.external.hex.UserSession;

public class ExternalRepository {
    private static final String SETTING_FILE = "mumu_sdk_setting";
    private static final String SETTING_PRE_RELEASE_SERVICE = "setting_pre_release_service";
    /**
     * Volatile so the double-checked lock in getInstances hands other threads a fully built
     * instance.
     */
    private static volatile ExternalRepository repository;

    private ExternalRepository() {

    }

    public static ExternalRepository getInstances() {
        if (repository == null) {
            synchronized (ExternalRepository.class) {
                if (repository == null) {
                    repository = new ExternalRepository();
                }
            }
        }
        return repository;
    }

    public static boolean isUsingPreReleaseService(Context context) {
        try {
            SharedPreferences preferences = null;
            // Without a context, the context stored in UserSession is used instead; if that lookup
            // or the read fails, the error is logged and false is returned.
            if (context == null) {
                MumuLogger.logDebug("isUsingPreReleaseService :context == null");
                preferences = UserSession.getContext().getSharedPreferences(SETTING_FILE,
                        Context.MODE_PRIVATE);
            } else {
                MumuLogger.logDebug("isUsingPreReleaseService :context != null");
                preferences = context.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE);
            }
            boolean preReleaseService = preferences.getBoolean(SETTING_PRE_RELEASE_SERVICE, false);
            MumuLogger.logDebug("isUsingPreReleaseService return :" + preReleaseService);
            return preReleaseService;
        } catch (Exception e) {
            MumuLogger.logError("isUsingPreReleaseService:" + e.getMessage());
        }
        return false;
    }

    public static void setPreReleaseServiceEnable(Context context, boolean flag) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(SETTING_FILE,
                    Context.MODE_PRIVATE);
            // apply() updates the in-memory value at once and writes to disk in the background; a
            // null context throws inside the try, so the flag is not saved and only an error is
            // logged.
            preferences.edit().putBoolean(SETTING_PRE_RELEASE_SERVICE, flag).apply();
            MumuLogger.logDebug("setPreReleaseServiceEnable:  flag = " + flag);

        } catch (Exception e) {
            MumuLogger.logError("setPreReleaseServiceEnable:" + e.getMessage());
        }
    }
}
