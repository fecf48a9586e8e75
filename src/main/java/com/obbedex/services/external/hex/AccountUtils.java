package com.obbedex.services.external.hex;

import android.content.Context;

import java.util.List;

/**
 * The device's login history: the accounts each login page offers in its drop-down.
 */
public class AccountUtils {
    /** Login page type of the account page, whose list is the saved accounts. */
    static final int TYPE_ACCOUNT = 2;
    /** Report interval of the online-time tracker when the server sets none, in seconds. */
    private static final long REPORT_INTERVAL = 600;

    public static List<String> loadHistory(Context context, int loginType) {
        return AccountTable.load(new BaseDao<String>(context).getDatabase(), loginType);
    }

    public static void saveHistory(Context context, int loginType, List<String> accounts) {
        AccountTable.save(new BaseDao<String>(context).getDatabase(), loginType, accounts);
    }

    /** Puts the logged-in account first in the saved accounts of the account page. */
    public static void saveAccount(LoginEnvelope login) {
        Context context = UserSession.getContext();
        List<String> accounts = loadHistory(context, TYPE_ACCOUNT);
        String account = String.valueOf(login.uid);
        accounts.remove(account);
        accounts.add(0, account);
        saveHistory(context, TYPE_ACCOUNT, accounts);
    }

    /** How many accounts have logged in on this device. */
    static int getAccountCount(Context context) {
        return loadHistory(context, TYPE_ACCOUNT).size();
    }

    /** The user centre, the page the floating ball opens. */
    public static String getUserCenterUrl() {
        return MumuApi.getInstance().getUserCenterUrl();
    }

    /** Seconds between online-time reports for the page; this build has no server setting for it. */
    public static long getReportInterval(String pageKey) {
        return REPORT_INTERVAL;
    }
}
