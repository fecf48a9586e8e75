package com.sywl.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device and app facts the game reports, each as text; "" where the device won't tell.
 */
public class ApplicationInformationUtils {
    private static final ApplicationInformationUtils INSTANCE = new ApplicationInformationUtils();

    public static ApplicationInformationUtils getInstance() {
        return INSTANCE;
    }

    /** Always "": OAID comes from a vendor identifier service, and this build has none. */
    public String getOaid() {
        return "";
    }

    /** Needs READ_PHONE_STATE; ordinary apps get "" from Android 10 on. */
    public String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return text(tm.getDeviceId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public String getAndroidId(Context context) {
        return text(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /** The best device identifier there is: the OAID, else the IMEI, else the Android ID. */
    public String getDevStr(Context context) {
        String id = getOaid();
        id = id.isEmpty() ? getImei(context) : id;
        return id.isEmpty() ? getAndroidId(context) : id;
    }

    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The Wi-Fi MAC; Android 6 and later give apps the fixed 02:00:00:00:00:00. */
    public String getMac(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null ? "" : text(info.getMacAddress());
    }

    /** The app's label. */
    public String getApkName(Context context) {
        return text(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
    }

    /** The Android API level, e.g. "30". */
    public String getSdkVer(Context context) {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /** The app's versionName. */
    public String getApkVer(Context context) {
        try {
            return text(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The Android release, e.g. "11". */
    public String getOsVer() {
        return Build.VERSION.RELEASE;
    }

    /** The active network's type name ("WIFI", "MOBILE", ...), or "" when offline. */
    public String getNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "" : text(info.getTypeName());
    }

    /** The device values above in one JSON object, for the aggregation (rh) server's device report. */
    public String getRHParams(Context context) {
        JSONObject o = new JSONObject();
        try {
            o.put("oaid", getOaid()).put("imei", getImei(context)).put("androidId", getAndroidId(context))
                    .put("mac", getMac(context)).put("packageName", getPackageName(context))
                    .put("apkVer", getApkVer(context)).put("sdkVer", getSdkVer(context)).put("osVer", getOsVer())
                    .put("network", getNetwork(context)).put("deviceName", getDeviceName(context));
        } catch (JSONException e) {
            // put only throws for non-finite numbers
        }
        return o.toString();
    }

    /**
     * Always "": the ad attribution parameters come from a channel's ad SDK, and the channel in
     * this build (Mumu) has none.
     */
    public String getChannelADParams(Context context) {
        return "";
    }

    /** The name the user gave the device, else maker and model. */
    public String getDeviceName(Context context) {
        String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                ? Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME) : null;
        return name != null ? name : Build.MANUFACTURER + " " + Build.MODEL;
    }

    private static String text(CharSequence value) {
        return value == null ? "" : value.toString();
    }
}
