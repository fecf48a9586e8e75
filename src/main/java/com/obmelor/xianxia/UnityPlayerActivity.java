/*
 * Hosts the Unity player in a full-screen, immersive window and connects the game scripts, the
 * TaldaLia SDK and Android device services. The game calls public methods here, mostly through the
 * string-keyed dispatcher SdkCallFunc, which takes '#'-separated arguments and always answers with
 * a string. SDK callbacks and lifecycle events travel the other way, through
 * UnityPlayer.UnitySendMessage to the object named SdkGameObject. Shared fields such as
 * login_status, init_status, is_visitor, save_path and the layout flags are written by those
 * callbacks or calls and read back by later queries. onCreate must run first: it builds
 * mUnityPlayer, starts SDK init, shows the splash and records the screen size that
 * updateUnityLayoutSize later applies. Most SDK and UI work is posted through runOnUiThread, so it
 * runs on the UI thread whatever thread the caller used.
 */
package com.obmelor.xianxia;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;

import com.taldalia.sdk.PayParams;
import com.taldalia.sdk.ProductQueryResult;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.UserExtraData;
import com.taldalia.sdk.platform.TaldaLiaExitListener;
import com.taldalia.sdk.platform.TaldaLiaInitListener;
import com.taldalia.sdk.platform.TaldaLiaPlatform;
import com.taldalia.sdk.plugin.TaldaLiaPay;
import com.taldalia.sdk.plugin.TaldaLiaUser;
import com.taldalia.sdk.verify.UToken;
import com.obmelor.httprequest.DownloadPatchManager;
import com.obmelor.httprequest.DownloadSubpackageManager;
import com.sywl.tools.ApplicationInformationUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Extends the framework Activity directly. Permission requests on newer releases go through the
 * androidx ActivityCompat and PermissionChecker helpers.
 */
public class UnityPlayerActivity extends Activity {
    /**
     * Created in onCreate and used as the whole content view. Every key, motion, focus and
     * lifecycle forward dereferences it, so none of those paths work before onCreate has run.
     */
    protected UnityPlayer mUnityPlayer;

    /**
     * Empty until the SDK init callback stores "true" (code 1) or "false" (code 2). Any other code
     * leaves the previous value. The game reads it with the init_status command.
     */
    private String init_status = "";

    /**
     * Cleared by showLoginView, logOut, switchAccount and the clear_login_status command. The
     * login_status2 command returns the value and clears it in one step.
     */
    private String login_status = "";
    /**
     * Holds a label for the most recent lifecycle event or the last submitted role data type. It
     * is returned as-is by the otherinfo command.
     */
    private String other_info = "";

    /**
     * Returned unchanged by the sdk_callfunc_ver command.
     */
    private String sdk_callfunc_ver = "3";

    /**
     * The OR of all the per-vendor cutout probes. enableLiuHai computes it once, and the isliuhai
     * command reports it as "true" or "false".
     */
    private boolean is_liuhai = false;
    private boolean is_huawei_liuhai = false;
    private boolean is_xiaomi_liuhai = false;
    private boolean is_oppo_liuhai = false;
    private boolean is_vivo_liuhai = false;
    private boolean is_moto_liuhai = false;
    private boolean is_meizu_liuhai = false;
    private boolean is_snubi_liuhai = false;
    private boolean is_samsum_liuhai = false;
    private boolean is_oneplus_liuhai = false;

    /**
     * Stays false until the game sends UnityStart. While false, the back key opens the native exit
     * flow instead of being passed to the game.
     */
    private boolean isUnityStart = false;
    /**
     * Guards enableLiuHai so that the reflective vendor probes and the flag assignments run only
     * on the first call.
     */
    private boolean is_liuhai_check = false;

    /**
     * The splash image added over the player. Null means no splash is attached; onHideSplash
     * removes the view and resets this field on the UI thread.
     */
    private ImageView bgView = null;
    /**
     * Initialised from the system brightness in onCreate. ResetLight restores it, and
     * changeAppBrightness(int) overwrites it with the level it applies.
     */
    private int defaultLigt = 150;

    /**
     * The last level requested by SetLight. It is clamped to the range from min_light to max_light
     * inside the posted runnable, just before it is applied.
     */
    private int settingLigt = 30;
    private int min_light = 20;

    private int max_light = 230;

    /**
     * Cache for getActivity. It is filled the first time the reflective lookup succeeds.
     */
    private Activity _unityActivity;
    /**
     * Filled by CaptureCameraResult; it holds the decoded bitmap from the last capture.
     */
    private Bitmap resultBitmap = null;
    /**
     * Monitor that CaptureCameraResult notifies when a capture arrives while no save path is set.
     */
    private Object captureLock = new Object();
    /**
     * Set by getCapture and read by CaptureCameraResult and savePhotoGallery. An empty value
     * switches capture from writing a file to notifying captureLock.
     */
    private String save_path = "";
    /**
     * Gates LogD. It is off by default and switched by the show_log command, so most diagnostic
     * output is silent unless the game enables it.
     */
    private boolean show_log = false;
    /**
     * Written by RunDownloadGame and read later inside its posted runnable to build the install
     * intent.
     */
    private String apkPath = "";

    /**
     * The active subpackage download. It is kept so that status changes can reach it, and it is
     * set back to null by OnDownloadSubpackFinish.
     */
    private DownloadSubpackageManager subDownMgr;

    /**
     * Passed unchanged to the vendor isFeatureSupport query in hasNotchInScreenAtVoio.
     */
    public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;//是否有凹槽
    public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;//是否有圆角
    /**
     * Passed unchanged to addHwFlags in setFullScreenWindowLayoutInDisplayCutout.
     */
    public static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    /**
     * Because this is false, onCreate always starts SDK init. The delayInitSdk command then skips
     * init and returns "".
     */
    private boolean delay_initsdk = false;

    /**
     * Off by default. SetLight and both changeAppBrightness overloads return without effect until
     * the game sends enable_setlight with "true".
     */
    private boolean enable_setlight = false;

    private boolean delay_bugly = true;
    /**
     * Set to 0 or 1, either from the login token's extension JSON or from the visitor-bind
     * callback (action 1001). The getVisitorStatus command reports it.
     */
    private int is_visitor = 0;

    /**
     * Zero means "not set". onCreate replaces a zero with the real display width or height, and
     * updateUnityLayoutSize applies these values whenever canReSize is false.
     */
    private int gameWidth = 0;//游戏设定的长度
    private int gameHeight = 0;//游戏设定的高度

    /**
     * These three flags choose which events call updateUnityLayoutSize. Configuration changes and
     * resume trigger it by default; focus changes do not. Each flag has its own SdkCallFunc
     * command.
     */
    private boolean isConfigUpdate = true;
    private boolean isOnResumeUpdate = true;
    private boolean isFocusChangedUpdate = false;

    /**
     * One-shot guard for InitCallBugly, so repeated calls log only once.
     */
    private boolean buglyInitCall = false;

    /**
     * Set from the info string of extended action 8002, after quote escaping. The qrcodeUrl
     * command returns it.
     */
    private String qrcodeUrl = "";
    /**
     * When true, updateUnityLayoutSize sizes the player to the current real screen rather than
     * gameWidth and gameHeight. onResume also skips its own mUnityPlayer.resume call in this case.
     */
    private boolean canReSize = false;
    /**
     * When false, onConfigurationChanged no longer forwards the new configuration to the Unity
     * player.
     */
    private boolean unityCfChanged = true;

    // Setup activity layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Requesting the feature before super.onCreate and setContentView is required; window
        // features cannot be changed once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Passing null leaves the window's surface with the normal view hierarchy rather than
        // handing it to a callback, which lets the Unity view draw into it.
        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        // Selects a 16-bit window pixel format.
        getWindow().setFormat(android.graphics.PixelFormat.RGB_565);
        // 设置屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // The immersive flags are written twice: here into the window attributes, and again below
        // on the decor view, which is the path that takes effect from KitKat on.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        params.systemUiVisibility = visibility;
        getWindow().setAttributes(params);
        // On the narrow range of releases after Honeycomb and before KitKat, the value View.GONE
        // is passed as the visibility flags. From KitKat on, the full immersive-sticky set is used
        // instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower
            // api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(visibility);

        }


        // The probe runs before the player is created, so is_liuhai is already settled by the time
        // the game can query isliuhai.
        enableLiuHai();

        initDisplayCutoutMode();


        // The player must exist before the block below reads the decor view flags and before
        // setContentView installs it.
        mUnityPlayer = new UnityPlayer(this);

        // From Oreo on, fullscreen is applied again. From Pie on, the short-edges cutout mode is
        // set as well. The existing decor flags are ORed with LAYOUT_FULLSCREEN so that the
        // immersive flags set above are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = window.getAttributes();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setAttributes(lp);

            int uiOptions = window.getDecorView().getSystemUiVisibility();
            int newUiOptions = uiOptions | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(newUiOptions);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The player becomes the root view. Requesting focus lets key events reach it without a
        // touch first.
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();


        // The level is captured before the game can change it, so ResetLight returns to the
        // brightness the user had at launch.
        defaultLigt = BrightnessUtil.getScreenBrightness(this);


        //sdk 初始
        if (!delay_initsdk) {
            // delay_initsdk is false here, so init always starts in onCreate, before the splash is
            // shown.
            initSdk("");
        }
        // The splash is added as a child of mUnityPlayer, so this call has to come after
        // setContentView.
        onShowSplash();

        // getRealMetrics includes the areas under the system bars. For example, a device reporting
        // 2400x1080 without the navigation bar area still yields 2400 and 1080 here.
        DisplayMetrics resolution = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(resolution);

        // Only zero values are replaced, so any size already stored in the fields takes precedence
        // over the display size.
        if (gameWidth == 0) {
            gameWidth = resolution.widthPixels;
        }
        if (gameHeight == 0) {
            gameHeight = resolution.heightPixels;
        }
        getGameInfo();
    }

    /**
     * Reads the asset sygame_config.xml with a pull parser and picks the text of the reyunKey,
     * toutiaoName and toutiaoId elements. A missing asset, malformed XML or a non-numeric
     * toutiaoId all land in the catch, which logs and stops the scan.
     */
    private void getGameInfo()//初始化游戏参数
    {
        String reyunKey = "";
        String toutiaoName = "";
        int toutiaoId = 0;

        Context context = this.getApplicationContext();
        AssetManager am = context.getAssets();
        if (am == null) {
            LogD("yyjl", "Activity参数不能为空");
            return;
        }
        // try-with-resources closes the stream on every exit path. AssetManager.open throws rather
        // than returning null when the asset is absent, so a missing file reaches the catch below.
        try (InputStream inputStream = am.open("sygame_config.xml")) {
            if (inputStream == null) {
                LogD("yyjl", "文件配置不存在");
                return;
            }
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlPullParser.setInput(inputStream, "utf-8");

            int type = xmlPullParser.getEventType();

            // The scan walks events until END_DOCUMENT. nextText consumes an element's text and
            // moves to its end tag, so the following next() continues after that element.
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    if (xmlPullParser.getName().equals("reyunKey")) {
                        reyunKey = xmlPullParser.nextText().trim();
                    }
                    if (xmlPullParser.getName().equals("toutiaoName")) {
                        toutiaoName = xmlPullParser.nextText().trim();
                    }
                    if (xmlPullParser.getName().equals("toutiaoId")) {
                        // Integer.parseInt throws NumberFormatException for empty or non-numeric
                        // text, which aborts the whole parse through the catch.
                        toutiaoId = Integer.parseInt(xmlPullParser.nextText().trim());
                    }
                }
                type = xmlPullParser.next();
            }
        } catch (Exception exp) {
            LogD("yyjl", "文件配置错误");
            return;
        }
    }

    /**
     * Applies only from Pie on. It lets the window extend into a short-edge cutout and adds a
     * translucent navigation bar; older releases are left untouched.
     */
    private void initDisplayCutoutMode() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//Android P开始才有刘海概念
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            /*设置全屏，否则layoutInDisplayCutoutMode可能不生效*/
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Stops at the first permission that is not granted. An empty array returns true.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (!checkPermissionGranted(permission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Below Marshmallow every permission counts as granted. Apps targeting Marshmallow or later
     * use the runtime check; apps targeting older releases use PermissionChecker, which also takes
     * app-op state into account.
     */
    private boolean checkPermissionGranted(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean atLeastM = getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;

            if (atLeastM) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            } else {

                if (PermissionChecker.checkSelfPermission(this, permission) != PermissionChecker.PERMISSION_GRANTED) {

                    return false;
                }
            }
        }
        return true;
    }

    private String intToIp(int ip) {
        return (ip & 0xFF) + "." + (0xFF & ip >> 8) + "." + (0xFF & ip >> 16)
                + "." + (0xFF & ip >> 24);
    }

    /**
     * Exact, case-sensitive comparison against Build.MANUFACTURER; any other spelling returns
     * false.
     */
    public static boolean isXiaomi() {
        return "Xiaomi".equals(android.os.Build.MANUFACTURER);
    }


    /**
     * Forwards the raw argument string to the SDK without parsing it.
     */
    private void sdkExtEvent(String data) {
        TaldaLiaPlatform.getInstance().extEventFunc(data);
    }

    private String wifiInfo() {
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);

        WifiInfo info = wm.getConnectionInfo();
        String wifi_info = "";
        if (info.getBSSID() != null) {
            // Level
            int strength = WifiManager.calculateSignalLevel(info.getRssi(), 5);
            // Link speed
            int speed = info.getLinkSpeed();
            String name = info.getSSID();
            int ip = info.getIpAddress();
            String mac = info.getMacAddress();
            String units = "Mbps";

            wifi_info += strength + "#" + intToIp(ip) + "#" + mac + "#" + name + "#" + speed + "#"
                    + units;
        }
        return wifi_info;
    }

    /**
     * Writes the global system setting to manual brightness. Without the write-settings
     * permission, Settings.System.putInt throws a SecurityException.
     */
    public static void stopAutoBrightness(Activity activity) {
        Settings.System.putInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * Decodes the image bytes and writes them as PNG to the path set by getCapture. When no path
     * is set, it only wakes threads waiting on captureLock.
     */
    public void CaptureCameraResult(byte[] data) {

        // The decoded bitmap is kept in resultBitmap in both branches, whether or not a save path
        // is set.
        LogD("gamestudio", "== CaptureCameraResult ==" + data.length);
        resultBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

        if (!save_path.equals("")) {

            File pictureFile = new File(save_path);

            try {
                // The boolean result and any IOException are ignored. The FileOutputStream below
                // creates or truncates the file anyway, and if the file still cannot be opened the
                // method returns early.
                pictureFile.createNewFile();
            } catch (IOException e) {
            }


            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(pictureFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }

            // PNG is lossless, so the quality value of 100 has no effect on the output.
            resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos); // 将图片压缩到流中

            try {
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // notify wakes at most one thread waiting on captureLock.
            synchronized (captureLock) {
                captureLock.notify();
            }
        }

    }

    /**
     * Each call builds a new manager that is not stored, so unlike the subpackage download this
     * one cannot receive status changes later.
     */
    public void DownloadPatch(String url, String version, String savePath, int patchSize) {

        DownloadPatchManager patchDownMgr = new DownloadPatchManager(url, version, savePath, patchSize);
        patchDownMgr.Init();
        patchDownMgr.Download();
    }

    public void DownloadSubpack(String url, String version, String savePath, int subpackSize) {

        LogD("yyjl", "=============java===DownloadSubpack:" + url + "<>" + version + "<>" + savePath + "<>" + subpackSize);
        // Replaces any previous manager reference, so DownloadSubpackChgStatus and
        // OnDownloadSubpackFinish act only on the most recent download.
        subDownMgr = new DownloadSubpackageManager(url, version, savePath, subpackSize);
        subDownMgr.Init();
        subDownMgr.Download();
    }

    /**
     * Silently ignored when no subpackage download is active.
     */
    public void DownloadSubpackChgStatus(String status) {

        if (subDownMgr != null) {
            subDownMgr.ChangeStatus(status);
        }
    }

    /**
     * Any exception, such as a SecurityException when the phone-state permission is missing,
     * yields the fixed string "10000". A null returned by getDeviceId is passed through as is.
     */
    public String GetDeviceIdIMEI() {

        try {
            TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getDeviceId();
        } catch (java.lang.Exception e) {
            return "10000";
        }
    }

    /**
     * Always returns an empty string.
     */
    public String GetGeTuiClientid() {
        return "";
    }

    /**
     * Returns "WIFI", "2G", "3G" or "4G", or the raw subtype name for unlisted mobile subtypes. It
     * returns "" when nothing is connected or the active network is neither Wi-Fi nor mobile.
     */
    public String GetNetworkType() {// 获取网络状态
        ConnectivityManager manager = (ConnectivityManager) (this.getSystemService(Context.CONNECTIVITY_SERVICE));

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // This initial value is replaced on every return path below.
                String extra = "3G";

                String subType = networkInfo.getSubtypeName(); // 获取当前手机的制式信息
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA: // CDMA
                    case TelephonyManager.NETWORK_TYPE_EDGE: // EDGE网络
                    case TelephonyManager.NETWORK_TYPE_GPRS: // GPRS
                    case TelephonyManager.NETWORK_TYPE_IDEN: // iDEN
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA: // HSUPA
                    case TelephonyManager.NETWORK_TYPE_UMTS: // UMTS
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        extra = "3G";
                        return extra;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";

                    // The three named 3G standards map to "3G"; any other unknown subtype returns
                    // its own name, for example "TD-SCDMA" becomes "3G".
                    default:
                        // 中国移动 联通 电信 三种3G制式
                        if (subType.equalsIgnoreCase("TD-SCDMA") || subType.equalsIgnoreCase("WCDMA")
                                || subType.equalsIgnoreCase("CDMA2000")) {
                            extra = "3G";
                        } else {
                            extra = subType;
                        }
                        return extra;
                }
            }
        }
        return "";
    }

    /**
     * Keys are compared exactly and case-sensitively, including the "apckageName" spelling. Any
     * unknown key returns "".
     */
    public String GetSdkArgs(String key) {
        if (key.equals("oaid")) {
            return ApplicationInformationUtils.getInstance().getOaid();
        } else if (key.equals("imei")) {
            return ApplicationInformationUtils.getInstance().getImei(this);
        } else if (key.equals("androidId")) {
            return ApplicationInformationUtils.getInstance().getAndroidId(this);
        } else if (key.equals("dev_str")) {
            return ApplicationInformationUtils.getInstance().getDevStr(this);
        } else if (key.equals("apckageName")) {
            return ApplicationInformationUtils.getInstance().getPackageName(this);
        } else if (key.equals("mac")) {
            return ApplicationInformationUtils.getInstance().getMac(this);
        } else if (key.equals("apkName")) {
            return ApplicationInformationUtils.getInstance().getApkName(this);
        } else if (key.equals("sdkVer")) {
            return ApplicationInformationUtils.getInstance().getSdkVer(this);
        } else if (key.equals("apkVer")) {
            return ApplicationInformationUtils.getInstance().getApkVer(this);
        } else if (key.equals("osVer")) {
            return ApplicationInformationUtils.getInstance().getOsVer();
        } else if (key.equals("netWorkType")) {
            return ApplicationInformationUtils.getInstance().getNetwork(this);
        } else if (key.equals("rhParams")) {
            return ApplicationInformationUtils.getInstance().getRHParams(this);
        } else if (key.equals("channelADParams")) {
            return ApplicationInformationUtils.getInstance().getChannelADParams(this);
        } else if (key.equals("deviceName")) {
            return ApplicationInformationUtils.getInstance().getDeviceName(this);
        }
        return "";
    }

    /**
     * Only the first call sets the flag and logs; later calls do nothing.
     */
    public void InitCallBugly() {
        if (buglyInitCall == false) {
            buglyInitCall = true;
            Log.d("Unity", "BuglyInitCall!");
        }
    }

    public void LogD(String tag, String msg) {
        if (!show_log)
            return;
        Log.d(tag, msg);
    }

    /**
     * Before the game has sent UnityStart, the native exit flow is used. After that, the game's
     * OnBackButtonClick handler decides what to do.
     */
    public void OnBackButtonClick() {
        if (isUnityStart)
            UnityPlayer.UnitySendMessage("SdkGameObject", "OnBackButtonClick", "");
        else
            ShowExitDialog();
    }

    /**
     * Clears the manager and drops the reference, so a later DownloadSubpackChgStatus call becomes
     * a no-op until a new download starts.
     */
    public void OnDownloadSubpackFinish() {
        LogD("yyjl", "==================OnDownloadSubpackFinish==========1=");

        if (subDownMgr != null) {
            subDownMgr.Clear();
            subDownMgr = null;
        }
    }

    /**
     * The SDK callbacks pass "LoginFail", "Logout" or "SwitchGame" as msg.
     */
    public void OnRelogin(String msg) {
        UnityPlayer.UnitySendMessage("SdkGameObject", "OnRelogin", msg);
    }

    public void OnShowLoginView() {
        showLoginView();
    }

    /**
     * Returns true if the permission is already held or the device is below Marshmallow. A false
     * result means the system dialog was started; the outcome later reaches the game through
     * onRequestPermissionsResult with the same code.
     */
    public boolean RequestPermissions(String permission, int code) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0才用动态权限
            if (!checkPermissionGranted(permission)) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, code);

                result = false;
            }
        }
        return result;
    }

    /**
     * Goes through SetLight, so nothing happens while enable_setlight is false, and the startup
     * value is clamped like any other level.
     */
    public void ResetLight() {
        SetLight(defaultLigt);
    }

    /**
     * The path is stored in apkPath before posting, and the posted runnable reads the field rather
     * than the argument.
     */
    public void RunDownloadGame(String app) {

        apkPath = app;
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent;
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                File file = new File(apkPath);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From Nougat on, a file URI cannot be handed to another app. The content URI
                    // uses the authority "<package>.fileprovider", which has to match a provider
                    // declared for this package.
                    Uri uri = FileProvider.getUriForFile(UnityPlayerActivity.this, UnityPlayerActivity.this.getPackageName() + ".fileprovider", file);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }
                startActivity(intent);
            }
        });
    }

    // call by unity
    public String SdkCallFunc(String func, String argv) {

        // "" is the answer for commands that return nothing, for unknown commands and for any
        // command that throws.
        String result = "";

        LogD(func, argv);
        final String args = argv;
        // The split runs for every command. For example, "a#b#100" gives ["a","b","100"]; an
        // argument without '#' gives a one-element array holding the whole string.
        String[] eArgs = argv.split("#");
        try {

            if (func.equals("login_status")) { // 获取登录结果

                result = login_status;

            } else if (func.equals("login_status2")) { // 获取登录结果

                // Returns the current value and clears it, so a second call returns "" until the
                // field is set again.
                String tmp = login_status;
                login_status = "";
                return tmp;

            } else if (func.equals("clear_login_status")) {
                login_status = "";
            }
            // 其他信息
            else if (func.equals("otherinfo")) {
                return other_info;
            } else if (func.equals("enable_setlight")) {
                enable_setlight = args.equals("true");
            } else if (func.equals("huaweilh")) {
                setFullScreenWindowLayoutInDisplayCutout();
            } else if (func.equals("setlight")) {
                // A non-numeric argument throws NumberFormatException, which the outer catch turns
                // into "".
                SetLight(Integer.valueOf(args));
            } else if (func.equals("getlight")) {
                return BrightnessUtil.getScreenBrightness(this) + "";
            } else if (func.equals("initSdk")) {
                initSdk(args);
            } else if (func.equals("delayInitSdk")) {
                if (delay_initsdk)
                    initSdk(args);
                else
                    return result;
                return "true";
            } else if (func.equals("channelID")) {
                return TaldaLiaPlatform.getInstance().getCurrChannel(this) + "";
            } else if (func.equals("SubChannelID")) {
                return TaldaLiaPlatform.getInstance().getSubChannel(this) + "";
            } else if (func.equals("initSdkInUI")) {
                // Unlike initSdk above, which runs on the caller's thread, this variant posts init
                // to the UI thread and returns "" at once.
                runOnUiThread(new Runnable() {
                    public void run() {
                        initSdk(args);
                    }
                });
            }
            // sdk 切换账号
            else if (func.equals("switchAccount")) {

                switchAccount();
                return "done";
            }
            // 离开游戏
            else if (func.equals("ShowExitDialog")) {
                ShowExitDialog();
            } else if (func.equals("UnityStart")) {
                isUnityStart = true;
            } else if (func.equals("restartApplication")) {
                // The argument is the alarm delay in milliseconds. The call ends the process, so
                // this command does not return normally.
                restartApplication(Integer.parseInt(args));
            }
            // 登出游戏
            else if (func.equals("logOut")) {
                logOut();
                return "done";
            } else if (func.equals("reyunEvent")) {
                return result;
            } else if (func.equals("onHideSplash")) {
                onHideSplash();
            } else if (func.equals("resetLight")) {
                // Unlike ResetLight, this re-applies the current system brightness rather than the
                // startup level, and it is still subject to enable_setlight and clamping.
                SetLight(BrightnessUtil.getScreenBrightness(this));
            } else if (func.equals("batteryInfo")) {
                return batteryInfo();
            } else if (func.equals("toutiaoPay")) {

                return result;
            } else if (func.equals("isliuhai")) {
                return is_liuhai ? "true" : "false";
            } else if (func.equals("init_status")) {

                return init_status;
            }
            // sdk 函数调用版本号
            else if (func.equals("sdk_callfunc_ver")) {
                return sdk_callfunc_ver;
            }

            else if (func.equals("wifiInfo")) {

                return wifiInfo();
            }
            // 获取当前屏幕截图
            else if (func.equals("getCapture")) {
                getCapture(args);
            } else if (func.equals("ShowFangChenMi")) {
                ShowFangChenMi();
            }

            else if (func.equals("show_log")) {
                // Any argument other than exactly "true" turns logging off.
                show_log = args.equals("true") ? true : false;
            }

            else if (func.equals("SetBuglyUserName")) {
                SetBuglyUserName(args);
            }

            else if (func.equals("RequestPermissions")) {
                // Expects "permission#code". A missing code throws ArrayIndexOutOfBoundsException
                // and returns "".
                boolean res = RequestPermissions(eArgs[0], Integer.parseInt(eArgs[1]));
                if (!res)
                    return result;
                return "true";
            } else if (func.equals("showTouristView")) {
                // The first argument is the play time, which is passed on as total_play_time. The
                // result arrives later as onBindVisitorResult.
                showTouristView(eArgs[0]);

                return result;
            } else if (func.equals("getVisitorStatus")) {
                return String.valueOf(is_visitor);
            } else if (func.equals("showRealNameView")) {
                showRealnameView();

                return result;
            } else if (func.equals("getQueryAge")) {

                // Only starts the query; the answer comes back asynchronously as
                // onQueryAgeResult#code.
                int query = Integer.valueOf(eArgs[0]);
                TaldaLiaPlatform.getInstance().queryAge(query);
                return result;
            } else if (func.equals("isUseCameraNew")) {
                return "true";
            } else if (func.equals("windowFocusChanged")) {

                // Lets the game push a focus state into the player. Any argument other than "true"
                // counts as focus lost.
                boolean hasFocus = args.equals("true");
                if (mUnityPlayer != null)
                    mUnityPlayer.windowFocusChanged(hasFocus);
                return result;
            } else if (func.equals("checkPermission")) {
                // Every part except the last is a permission, and the last part is the request
                // code. For example, "A#B#7" checks [A, B] with code 7.
                String[] permissions = new String[eArgs.length - 1];
                for (int k = 0; k < eArgs.length - 1; ++k) {
                    permissions[k] = eArgs[k];
                }
                boolean res = checkPermission(permissions, Integer.parseInt(eArgs[eArgs.length - 1]));

                if (!res)
                    return result;
                return "true";
            } else if (func.equals("getDisplayCutoutFlag")) {
                return getDisplayCutoutFlag();

            } else if (func.equals("getCutoutLengthAndroidP")) {
                return getCutoutLengthAndroidP();

            } else if (func.equals("checkPermissionGranted")) {
                boolean granted = checkPermissionGranted(args);
                if (!granted)
                    return "false";
                return "true";
            }
            // 判断gme是否支持
            else if (func.equals("isSupportGme")) {
                return "true";
            }

            // 保存截图
            else if (func.equals("savePhotoGallery")) {
                // Relies on save_path from a previous getCapture having already been written to
                // disk.
                if (savePhotoGallery() == false) {
                    return "false";
                }
                return "true";

            } else if (func.equals("cpu_temp")) {
                return CpuUtils.getThermalInfo();
            }

            // 游戏配置改变事件
            else if (func.equals("isConfigUpdate")) {
                // These four commands only set flags, which take effect at the next configuration
                // change, resume or focus change.
                isConfigUpdate = args.equals("true");
            }

            else if (func.equals("isOnResumeUpdate")) {
                isOnResumeUpdate = args.equals("true");
            }

            else if (func.equals("isFocusChangedUpdate")) {
                isFocusChangedUpdate = args.equals("true");
            } else if (func.equals("isUnityCfChanged")) {
                unityCfChanged = args.equals("true");
            } else if (func.equals("cpu_info")) {
                return CpuUtils.GetCPU(this);
            } else if (func.equals("getGpuFreq")) {
                return CpuUtils.getGpuFreq();
            } else if (func.equals("sdkExtEvent")) {
                sdkExtEvent(args);
            } else if (func.equals("openFaceBook")) {
                // Expects "id#url"; the pair goes to goFb, which returns "true" or "false".
                return goFb(eArgs[0], eArgs[1]);
            } else if (func.equals("GetDeviceIdIMEI")) {
                return GetDeviceIdIMEI();
            } else if (func.equals("getSdkArgs")) {
                return GetSdkArgs(args);
            } else if (func.equals("extendedFunctionInterface")) {
                // Expects "function#param" with param optional. For example, "7" calls
                // extendedFunctionInterface(7, ""), and a non-numeric function code returns "".
                extendedFunctionInterface(Integer.parseInt(eArgs[0]), eArgs.length >= 2 ? eArgs[1] : "");
            }

            else if (func.equals("DownloadPatch")) {
                // Both download commands expect "url#version#savePath#size", with the size parsed
                // as an int.
                DownloadPatch(eArgs[0], eArgs[1], eArgs[2], Integer.parseInt(eArgs[3]));
            } else if (func.equals("DownloadSubpack")) {
                DownloadSubpack(eArgs[0], eArgs[1], eArgs[2], Integer.parseInt(eArgs[3]));
            } else if (func.equals("DownloadSubpackChgStatus")) {
                DownloadSubpackChgStatus(args);
            } else if (func.equals("OnDownloadSubpackFinish")) {
                OnDownloadSubpackFinish();


            }
            // 扫码登录
            else if (func.equals("checkScanQrcode")) {
                // The answer comes back asynchronously as OnCheckScanQrcode#1 or #0 through action
                // 114.
                checkScanQrcode();
                return "true";
            } else if (func.equals("scanQrcode")) {
                scanQrcode(eArgs[0]);
                return "true";
            } else if (func.equals("BuglyInit")) {
                InitCallBugly();
                return "true";
            } else if (func.equals("qrcodeUrl")) {
                return qrcodeUrl;
            } else if (func.equals("CanReSize")) {
                // Takes effect at the next updateUnityLayoutSize and the next onResume.
                canReSize = eArgs[0].equals("true");
            } else {
                return result;
            }

        } catch (Exception e) {
            return result;
        }

        return result;
    }

    /**
     * Builds role data from the JSON and submits it on the UI thread. Every key read here must be
     * present; a missing key throws JSONException, which is only printed, so nothing is submitted.
     */
    public void SendExtendData(String edata, String url) {// 上报信息

        runOnUiThread(new Runnable() {
            public void run() {

                try {

                    JSONObject extendData = new JSONObject(edata);
                    String type = extendData.getString("dataType");

                    UserExtraData data = new UserExtraData();
                    // userMoney and the time fields are read as strings and then parsed, so they
                    // may be sent either as JSON strings or as numbers.
                    data.setMoneyNum(Integer.parseInt(extendData.getString("userMoney")));

                    data.setRoleID(extendData.getString("roleId"));
                    data.setRoleName(extendData.getString("roleName"));
                    data.setRoleLevel(extendData.getInt("roleLevel"));
                    data.setRoleLevelUpTime(Long.parseLong(extendData.getString("timeLvUp")));

                    data.setServerID(extendData.getString("serverId"));
                    data.setServerName(extendData.getString("serverName"));

                    String partyMasterId = extendData.getString("party_master_id");
                    // A value such as "123#4500" sets master id "123" and power "4500". A value
                    // without '#' is used whole as the master id, and power stays unset.
                    String[] params = partyMasterId.split("#");
                    LogD("yyjl", "party_master_id：" + partyMasterId);
                    if (params.length > 1) {
                        LogD("yyjl", "party_master_id.length：" + params[0] + "," + params[1]);
                        data.setPartyMasterID(params[0]);
                        data.setPower(params[1]);
                    } else {
                        data.setPartyMasterID(partyMasterId);
                    }

                    data.setVip(extendData.getInt("vipLevel"));


                    // select_server maps to 1, role_create to 2 (which also reads timeReg),
                    // role_login to 3 and role_levelup to 4. Any other type leaves the data type
                    // at its default and still submits the data.
                    if (type.equals("role_levelup")) {
                        data.setDataType(4);
                    } else if (type.equals("role_create")) {
                        data.setRoleCreateTime(Long.parseLong(extendData.getString("timeReg")));
                        data.setDataType(2);
                    } else if (type.equals("role_login")) {

                        data.setDataType(3);

                    } else if (type.equals("select_server")) {
                        data.setDataType(1);
                    }

                    TaldaLiaPlatform.getInstance().submitExtraData(data);
                    // Records the type only after submitData has returned without an exception.
                    other_info = type;
                    LogD("yyjl", "上报信息：" + other_info);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * This wrapper and the two below all pass an empty url, so they are only different names for
     * the same submission.
     */
    public void SendExtendDataRoleCreate(String data) {

        SendExtendData(data, "");
    }

    public void SendExtendDataRoleLevelUpdate(String data) {
        SendExtendData(data, "");
    }

    public void SendExtendDataRoleLogin(String data) {
        SendExtendData(data, "");
    }

    public void SetBuglyUserName(String userName) {
    }

    /**
     * Returns at once while enable_setlight is false. Otherwise the raw level is stored now and
     * clamped on the UI thread: 10 becomes 20, 300 becomes 230, and 150 passes through unchanged.
     */
    public void SetLight(int nLight) {
        if (!enable_setlight)
            return;
        settingLigt = nLight;

        runOnUiThread(new Runnable() {
            public void run() {

                if (settingLigt < min_light)
                    settingLigt = min_light;
                if (settingLigt > max_light)
                    settingLigt = max_light;
                BrightnessUtil.setBrightness(UnityPlayerActivity.this, settingLigt);
            }
        });
    }

    /**
     * Maps the game's charge JSON onto PayParams on the UI thread. The buy count is fixed at 1 and
     * the order id is empty; the pay outcome only reaches onPayResult, which logs it.
     */
    public void ShowChargeView(String jsonString) {
        final String chargeInfo = jsonString;
        runOnUiThread(new Runnable() {
            public void run() {
                LogD("yyjl", "onPay()\n");

                try {

                    JSONObject chargeData = new JSONObject(chargeInfo);

                    PayParams chargeParams = new PayParams();
                    chargeParams.setBuyNum(1);
                    chargeParams.setCoinNum(chargeData.getInt("userMoney"));
                    chargeParams.setExtension(chargeData.getString("callbackInfo"));
                    chargeParams.setPrice(chargeData.getInt("amount"));
                    chargeParams.setProductId(chargeData.getString("productId"));
                    chargeParams.setProductName(chargeData.getString("productName"));
                    chargeParams.setProductDesc(chargeData.getString("des"));
                    chargeParams.setRoleId(chargeData.getString("roleId"));
                    chargeParams.setRoleLevel(chargeData.getInt("roleLevel"));
                    chargeParams.setRoleName(chargeData.getString("roleName"));
                    chargeParams.setServerId(chargeData.getString("serverId"));
                    chargeParams.setServerName(chargeData.getString("serverName"));
                    chargeParams.setVip(chargeData.getInt("vipLevel"));
                    chargeParams.setPayNotifyUrl(chargeData.getString("callbackURL"));

                    chargeParams.setOrderID(""); // 订单号
                    chargeParams.setCurrency(chargeData.getString("currency")); // 货币单位

                    TaldaLiaPay.getInstance().pay(chargeParams);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Posts exit() so that the SDK exit flow or the native dialog is built on the UI thread.
     */
    public void ShowExitDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                exit();
            }
        });
    }

    public void ShowFangChenMi() {
        runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Registering a null receiver for the sticky battery broadcast returns the latest intent
     * without registering anything. Output is "percent#scale#status", e.g. level 45 and scale 100
     * give "45#100#status". If either value is 0, the result is "".
     */
    public String batteryInfo() {
        String batteryInfo = "";
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = this.getApplicationContext().registerReceiver(null, ifilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

        if (level > 0 && scale > 0) {
            // Integer division truncates, so level 1 with scale 3 reports 33.
            int result = level * 100 / scale;
            Log.v("yyjl", "现在的电量是:" + result + "%");
            batteryInfo = result + "#" + scale + "#" + status;
        }
        return batteryInfo;
    }

    /**
     * Maps 0 to 255 onto the window's 0 to 1 brightness. Values of 0 or below are raised to 1, so
     * 0 becomes 1/255 and 128 about 0.50. The raw value is also stored as defaultLigt, so
     * ResetLight returns to it.
     */
    public void changeAppBrightness(int brightness) {
        if (!enable_setlight)
            return;

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
        defaultLigt = brightness;
        window.setAttributes(lp);

        // After the first run only the two probe calls at the end of enableLiuHai repeat; the
        // stored flags are not recomputed.
        enableLiuHai();
    }

    /**
     * Same mapping as the overload above, except that -1 hands control back to the system
     * brightness. The context must be an Activity, otherwise the cast throws ClassCastException.
     */
    public void changeAppBrightness(Context context, int brightness) {
        if (!enable_setlight)
            return;
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (brightness == -1) { // 获取系统亮度
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
        }
        window.setAttributes(lp);

        enableLiuHai();
    }

    /**
     * Requests the whole array at once if any entry is missing and returns false. The grant
     * outcome is reported later with the same code.
     */
    public boolean checkPermission(String[] requestPermissions, int code) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean gotAllPermissions = checkPermissionAllGranted(requestPermissions);
            if (gotAllPermissions) {
                Log.d("yyjl", "所有权限已经授权！");
                // 所有权限已经授权
            } else {
                ActivityCompat.requestPermissions(this, requestPermissions, code);
                result = false;
            }
        }
        return result;
    }

    /**
     * The answer arrives in onExtendedFunctionInterface under action 114.
     */
    public void checkScanQrcode() {
        LogD("checkScanQrcode", "checkScanQrcode");
        TaldaLiaPlatform.getInstance().extendedFunctionInterface(this, 114, "scanQrcode");
    }

    /**
     * Any exception from the clipboard helper is printed and swallowed.
     */
    public void copyTextToClipboard(String text) {

        try {
            ClipboardTools.copyTextToClipboard(this, text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Multi-character key events go straight to Unity. All other events take the normal dispatch
     * path, which ends in onKeyDown and onKeyUp.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * The first call runs every vendor probe and ORs the results into is_liuhai. Later calls skip
     * that block and only repeat the two probe calls below, whose results are not stored.
     */
    public void enableLiuHai() {

        if (is_liuhai_check == false) {
            is_liuhai_check = true;
            is_huawei_liuhai = hasNotchInScreenAtHuawei();
            is_oppo_liuhai = hasNotchInScreenAtOppo();
            is_vivo_liuhai = hasNotchInScreenAtVoio();
            is_xiaomi_liuhai = hasNotchInScreenAtXiaoMi();
            is_oneplus_liuhai = isSupportNotchInOneplus();
            is_moto_liuhai = isSupportNotchInMoto();
            is_meizu_liuhai = isSupportNotchInMeizu();
            is_snubi_liuhai = isSupportNotchInSnubi();
            is_samsum_liuhai = isSupportNotchInSamsum();

            is_liuhai = is_huawei_liuhai
                    || is_oppo_liuhai
                    || is_vivo_liuhai
                    || is_xiaomi_liuhai
                    || is_oneplus_liuhai
                    || is_moto_liuhai
                    || is_meizu_liuhai
                    || is_snubi_liuhai
                    || is_samsum_liuhai;
        }

        hasNotchInScreenAtOppo();

        hasNotchInScreenAtVoio();

    }

    // sdk 退出游戏
    public void exit() {
        if (TaldaLiaUser.getInstance().isSupport("exit")) {
            TaldaLiaPlatform.getInstance().exitSDK(new TaldaLiaExitListener() {
                @Override
                public void onGameExit() {

                }
            });
        } else {
            final AlertDialog.Builder ExitDialog = new AlertDialog.Builder(this);
            ExitDialog.setTitle("退出游戏提示");
            ExitDialog.setMessage("您确认立即退出游戏吗？");
            ExitDialog.setCancelable(true);
            // The positive button only closes the dialog. Quitting is on the neutral button, which
            // finishes the activity and then ends the VM with System.exit(0).
            ExitDialog.setPositiveButton("暂不",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                        }
                    });
            ExitDialog.setNeutralButton("立即退出",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            finish();
                            System.exit(0);
                        }
                    });
            ExitDialog.show();
        }
    }

    /**
     * Passes the code and parameter straight to the SDK; any result comes back through
     * onExtendedFunctionInterface.
     */
    public void extendedFunctionInterface(int function, String param) {
        LogD("yyjl", "" + function + "#" + param);
        TaldaLiaPlatform.getInstance().extendedFunctionInterface(this, function, param);

    }

    /**
     * Only delegates to the framework finish.
     */
    public void finish() {
        super.finish();
    }

    /**
     * Reads UnityPlayer's static currentActivity field by reflection and caches it. It returns
     * null if the lookup fails or the field is still null, and such a null is not cached.
     */
    Activity getActivity()
    {
        if (_unityActivity == null) {
            try {
                Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
                if (classtype != null) {
                    Field activityField = classtype.getDeclaredField("currentActivity");

                    if (activityField != null) {
                        _unityActivity = (Activity) activityField.get(classtype);
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {

                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

        }

        return _unityActivity;
    }

    /**
     * The path must be stored before the message is sent, because CaptureCameraResult decides
     * between writing a file and notifying captureLock by reading save_path.
     */
    public void getCapture(String filePathName) {

        save_path = filePathName;

        UnityPlayer.UnitySendMessage("SdkGameObject", "CaptureCamera", "");

    }

    /**
     * Returns the height of the first cutout rectangle, e.g. "80". It returns "" below Pie, before
     * the view is attached (null insets) and when there is no cutout.
     */
    public String getCutoutLengthAndroidP() {
        String cutoutlength = "";
        View decorView = getWindow().getDecorView();
        if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            if (rootWindowInsets != null) {
                DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                if (displayCutout != null) {

                    List<Rect> rects = displayCutout.getBoundingRects();
                    if (rects != null && rects.size() > 0) {
                        for (Rect rect : rects) {
                            cutoutlength = "" + rect.height();
                            break;
                        }
                    }
                }
            }

        }
        return cutoutlength;
    }

    /**
     * Reports the safe insets as "top|bottom|left|right", e.g. "80|0|0|0" for a top cutout. It
     * returns "" below Pie, when the insets are not yet available or when there is no cutout.
     */
    public String getDisplayCutoutFlag() {
        String result = "";
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            Log.d("yyjl", "getDisplayCutoutFlag:" + Build.VERSION.SDK_INT);
            Log.d("yyjl", "getDisplayCutoutFlag:" + Build.VERSION_CODES.P);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                if (rootWindowInsets != null) {
                    DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                    // 无刘海的设备上为 null
                    if (displayCutout != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//自Android P才支持此API，否则将出现NoClassDefFound异常
                        Log.d("yyjl", "getDisplayCutoutFlag:" + displayCutout.getSafeInsetBottom());
                        Log.d("yyjl", "getDisplayCutoutFlag:" + displayCutout.getSafeInsetLeft());
                        Log.d("yyjl", "getDisplayCutoutFlag:" + displayCutout.getSafeInsetRight());
                        Log.d("yyjl", "getDisplayCutoutFlag:" + displayCutout.getSafeInsetTop());

                        result = displayCutout.getSafeInsetTop() + "|" + displayCutout.getSafeInsetBottom() + "|" + displayCutout.getSafeInsetLeft() + "|" + displayCutout.getSafeInsetRight();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Opens the page in the Facebook app if it is installed. App version codes at or above the
     * threshold use the facewebmodal form with the URL, older ones use the page id. If the app is
     * not installed, the URL opens in a browser and the method returns "false".
     */
    public String getFacebookPageURL(Context context, String id, String url) {
        PackageManager packageManager = context.getPackageManager();
        String facePackageName = "com.facebook.katana";
        String ret = "false";
        try {
            int versionCode = packageManager.getPackageInfo(facePackageName, 0).versionCode;
            String FACEBOOK_URL;
            LogD("yyjl", "新版本的Facebook:" + versionCode);
            if (versionCode >= 3002850) { //newer versions of fb app
                LogD("yyjl", "新版本的Facebook:" + url);

                FACEBOOK_URL = "fb://facewebmodal/f?href=" + url;
            } else { //older versions of fb app
                LogD("yyjl", "旧版本的Facebook:" + id);
                FACEBOOK_URL = "fb://page/" + id;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.facebook.katana");
            intent.setData(Uri.parse(FACEBOOK_URL));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no activity in the app handles the deep link, the app's launch intent is reused
            // with the same data.
            if (intent.resolveActivity(getPackageManager()) != null) {
                LogD("yyjl", "resolveActivity:" + intent);
            } else {
                intent = getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
                intent.setData(Uri.parse(FACEBOOK_URL));
                LogD("yyjl", "resolveActivity1:" + intent);


            }

            LogD("yyjl", "intent:" + intent);
            startActivity(intent);
            ret = "true";
        } catch (PackageManager.NameNotFoundException e) {
            LogD("yyjl", "没有安装:" + url);

            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(webIntent);
        }

        return ret;
    }

    /**
     * Returns {width, height} in physical pixels, including the system bar areas.
     */
    public int[] getRealScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHigh = dm.heightPixels;
        int[] screenWH = new int[2];
        screenWH[0] = screenWidth;
        screenWH[1] = screenHigh;
        return screenWH;
    }

    /**
     * Passes fburl as the page id, and the concatenation fbid + fburl as the web URL.
     */
    public String goFb(String fbid, String fburl) {


        return getFacebookPageURL(this, fburl, fbid + fburl);
    }

    //检测华为是否有刘海屏
    public boolean hasNotchInScreenAtHuawei() {
        boolean ret = false;
        try {
            ClassLoader cl = this.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    //检测OPPO是否有刘海屏
    public boolean hasNotchInScreenAtOppo() {
        return getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    //检测VIVO是否有刘海屏
    public boolean hasNotchInScreenAtVoio() {
        boolean ret = false;
        try {
            ClassLoader cl = this.getClassLoader();
            Class FtFeature = cl.loadClass("com.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(FtFeature, NOTCH_IN_SCREEN_VOIO);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    /**
     * On matching manufacturers only, it reads the ro.miui.notch property through the hidden
     * SystemProperties.getInt with a default of 0. Only the value 1 counts as a notch.
     */
    public boolean hasNotchInScreenAtXiaoMi() {
        boolean isXiaomiNotch = false;
        if (isXiaomi()) {
            try {
                ClassLoader cl = this.getClassLoader();
                Class SystemProperties = cl.loadClass("android.os.SystemProperties");
                Method get = SystemProperties.getMethod("getInt",String.class,int.class);
                int hasNotch = ((Integer)get.invoke(SystemProperties, new String("ro.miui.notch"), new Integer(0))).intValue();
                isXiaomiNotch = (hasNotch == 1);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return isXiaomiNotch;
    }

    /**
     * With a null view, the decor view is used and the translucent navigation flag is also added
     * to the window. With a given view, such as the splash, only that view's visibility flags
     * change.
     */
    public void hideBottomUImenu(View view) { // 隐藏虚拟按键
        View decorView = view;
        if (view == null)
            decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower
            // api
            decorView.setSystemUiVisibility(View.GONE);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // for new api versions.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);

            if (view == null)
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Registers one listener that handles every SDK callback. Results are stored in fields or sent
     * to SdkGameObject, mostly as "name#value" strings through OnSdkCallfunc.
     */
    public void initSdk(String productInfo) {
        TaldaLiaPlatform.getInstance().init(this, new TaldaLiaInitListener() {
            @Override
            public void onInitResult(int code, String msg) {

                LogD("yyjl", "init result.code:" + code + ";msg:" + msg);
                // Only codes 1 and 2 change init_status; any other code leaves the previous value
                // in place.
                switch (code) {
                    case 1:
                        init_status = "true";
                        break;
                    case 2:
                        init_status = "false";
                        break;
                }

                // Only a successful init is announced to the game. A failure is visible only
                // through the init_status query.
                if (init_status == "true") {
                    UnityPlayer.UnitySendMessage("SdkGameObject", "OnSdkCallfunc", "OnSdkInitSuccess#0");
                }
            }

            @Override
            public void onBindPhoneQueryResult(int code) {
            }

            @Override
            public void onBindPhoneResult(int code) {
            }

            @Override
            public void onLoginResult(int code, UToken token) {
                // Code 4 hands the token to loginsucceed and code 5 asks the game to log in again;
                // other codes are ignored.
                switch (code) {
                    case 4: // 登录成功
                        loginsucceed(token);
                        break;
                    case 5: // 登录失败
                        OnRelogin("LoginFail");
                        break;
                }
            }

            @Override
            public void onLogout() {
                // Logs the user plugin out first, then tells the game to return to login with
                // "Logout".
                TaldaLiaUser.getInstance().logout();
                LogD("yyjl", "logout");

                OnRelogin("Logout");
            }

            @Override
            public void onPayResult(int code, String msg) {
                LogD("yyjl", "pay result. code:" + code + ";msg:" + msg);
            }

            @Override
            public void onProductQueryResult(List<ProductQueryResult> products) {
                LogD("yyjl", "product query result:" + products.size());
            }

            @Override
            public void onQueryAgeResult(int code) {
                String result = "onQueryAgeResult#" + code;
                Log.d("yyjl", "onQueryAgeResult===>>>" + result);
                UnityPlayer.UnitySendMessage("SdkGameObject", "OnSdkCallfunc", result);
            }

            @Override
            public void onRealNameResult(int code) {
                UnityPlayer.UnitySendMessage("SdkGameObject", "OnSdkCallfunc", "onRealNameResult#" + code);
            }

            @Override
            public void onStateRequestResult(String stateResult) {

            }

            @Override
            public void onSwitchAccount() {
                LogD("yyjl", "onswitchgame");

                OnRelogin("SwitchGame");
            }

            @Override
            public void onSwitchAccount(UToken uToken) {
                LogD("yyjl", "onswitchsdk");
                loginsucceed(uToken);
            }

            // Routes the extended-function result by action code. Visitor binding, scan-login
            // check, scan login and the link action each get a dedicated message; every other
            // action is forwarded generically with its info.
            @Override
            public void onExtendedFunctionInterface(int action, boolean isSuccess, String info) {
                LogD("-----------", String.valueOf(action));
                // 登录游戏(visitor)
                if (action == 1001) {
                    // The value is inverted: success stores 0 and sends onBindVisitorResult#0,
                    // failure stores 1.
                    int flag = isSuccess ? 0 : 1;
                    is_visitor = flag;
                    String msg = "onBindVisitorResult#" + flag;
                    LogD("yyjl", "onExtendedFunctionInterface=======>>>>" + msg);

                    UnityPlayer.UnitySendMessage("SdkGameObject", "OnSdkCallfunc", msg);

                }
                // 检查是否是扫码登录
                else if (action == 114) {
                    String msg = "OnCheckScanQrcode#" + (isSuccess ? 1 : 0);

                    LogD("yyjl", "OnCheckScanQrcode=======>>>>" + msg);
                    UnityPlayer.UnitySendMessage("SdkGameObject", "OnSdkCallfunc", msg);

                }

                // 扫码登录
                else if (action == 1018) {
                    String msg = "OnScanQrcode#" + (isSuccess ? 1 : 0);
                    LogD("yyjl", "OnScanQrcode=======>>>>" + msg);
                    UnityPlayer.UnitySendMessage("SdkGameObject", "OnSdkCallfunc", msg);
                } else if (action == 8002) { // 打开链接

                    // Each backslash-quote pair in info becomes two backslashes and a quote, e.g.
                    // a\"b becomes a\\"b. The URL itself is not put in the message; the game reads
                    // it afterwards with the qrcodeUrl command.
                    String url = info.replaceAll("\\\\\"", "\\\\\\\\\"");

                    qrcodeUrl = url;

                    UnityPlayer.UnitySendMessage("SdkGameObject", "OnSdkCallfunc", "onExtendedFunctionInterface#" + action + "#" + isSuccess);

                } else {
                    // For example, action 9 with success and info "x" gives
                    // "onExtendedFunctionInterface#9#true#x", with the same quote escaping as
                    // above.
                    String msg = "onExtendedFunctionInterface#" + action + "#" + isSuccess
                            + "#" + info.replaceAll("\\\\\"", "\\\\\\\\\"");
                    LogD("yyjl", "onExtendedFunctionInterface=======>>>>" + msg);
                    UnityPlayer.UnitySendMessage("SdkGameObject", "OnSdkCallfunc", msg);
                }
            }
        });
    }

    /**
     * True when the player view's layout width or height differs from gameWidth or gameHeight.
     */
    public boolean isNeedResetSize() {
        return mUnityPlayer.getView().getLayoutParams().width != gameWidth || mUnityPlayer.getView().getLayoutParams().height != gameHeight;
    }

    /**
     * 检测Meizu是否有刘海屏
     */
    public boolean isSupportNotchInMeizu() {
        boolean ret = false;
        try {
            Class<?> FlymeFeature = Class.forName("flyme.config.FlymeFeature");
            Field IS_FRINGE_DEVICE = FlymeFeature.getDeclaredField("IS_FRINGE_DEVICE");
            ret = (boolean) IS_FRINGE_DEVICE.get(null);

        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 检测Moto是否有刘海屏
     */
    public boolean isSupportNotchInMoto() {

        int resId = this.getResources().getIdentifier("config_screen_has_notch", "bool", "android");
        if (resId > 0) {
            return this.getResources().getBoolean(resId);
        }

        return false;
    }

    /**
     * 检测Oneplus是否有刘海屏
     */
    public boolean isSupportNotchInOneplus() {
        String model = Build.MODEL;

        if (model.contains("ONEPLUS A6000") || model.contains("ONEPLUS A6010") || model.contains("GM1900")) {
            return true;
        }

        return false;
    }

    /**
     * 检测samsum是否有刘海屏
     */
    public boolean isSupportNotchInSamsum() {

        boolean ret = false;
        try {
            Resources resources = this.getResources();
            int resId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String cutoutSpec = null;
            if (resId > 0) {
                cutoutSpec = resources.getString(resId);
            }
            if (cutoutSpec != null && !TextUtils.isEmpty(cutoutSpec)) {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Matches a single fixed model substring.
     */
    public boolean isSupportNotchInSnubi() {
        String model = Build.MODEL;

        if (model.contains("NX606J")) {
            return true;
        }

        return false;
    }

    /**
     * Clears the cached login state at once. The SDK logout is posted to the UI thread and runs
     * only if the user plugin reports logout support.
     */
    public void logOut() {
        login_status = "";
        runOnUiThread(new Runnable() {
            public void run() {
                if (TaldaLiaUser.getInstance().isSupport("logout")) {
                    // sdk登出
                    TaldaLiaPlatform.getInstance().logout();
                }
            }
        });
    }

    /**
     * Resets is_visitor and then reads it from the SDK's current token extension. If that JSON
     * does not parse, the value stays 0. It has to be read before the token string is built,
     * because the string embeds it.
     */
    public void loginsucceed(UToken uToken) {
        is_visitor = 0;

        try {
            JSONObject extOb = new JSONObject(TaldaLiaSDK.getInstance().getUToken().getExtension());
            is_visitor = extOb.getInt("is_visitor");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> variableMap = new HashMap<String, String>();

        String unionUID = uToken.getUnionUID();
        String sdkUserID = uToken.getSdkUserID();

        String unionTag = uToken.getUnionTag();
        int userId = uToken.getUserID();

        // Field order in the '#'-joined string is token, SDK uid, extension, expiry timestamp,
        // visitor flag, union tag, union uid, user id and SDK user id. The game splits on '#', so
        // a '#' inside any field would shift the positions.
        String utoken = uToken.getToken() + "#" +
                //sdk的uid
                TaldaLiaSDK.getInstance().getUToken().getUID() + "#" +
                // 附加参数
                uToken.getExtension() + "#" +
                // token过期时间
                uToken.getTimestamp() + "#" +
                is_visitor + "#" +
                unionTag + "#" +
                unionUID + "#" +
                userId + "#" +
                sdkUserID;

        variableMap.put("token", utoken);
        // gid and pid are always "1". The game receives {"token":..., "gid":"1", "pid":"1"}
        // through OnloginOnFinish.
        variableMap.put("gid", "1");
        variableMap.put("pid", "1");

        LogD("yyjl", "登录信息:" + utoken);

        JSONObject loginJson = new JSONObject(variableMap);

        String loginInfo = loginJson.toString();

        UnityPlayer.UnitySendMessage("SdkGameObject", "OnloginOnFinish", loginInfo);
    }

    /**
     * runOnUiThread runs the action immediately when already on the UI thread, as lifecycle
     * callbacks are. The SDK therefore sees each event before the super call, and the same holds
     * for the other lifecycle forwards below.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        runOnUiThread(new Runnable() {
            public void run() {
                TaldaLiaSDK.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        });
        super.onActivityResult(requestCode, resultCode, data);

        other_info = "onactive";
    }

    /**
     * The SDK is told first. The layout is reapplied only when isConfigUpdate is set, and the
     * player receives the new configuration only when unityCfChanged is set.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        TaldaLiaSDK.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
        if (isConfigUpdate) {
            updateUnityLayoutSize("configure");
        }

        if (unityCfChanged) {
            mUnityPlayer.configurationChanged(newConfig);
        }
        other_info = "figuaration";
    }


    /**
     * The SDK teardown runs immediately on the UI thread. The Unity player quits before
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        // Quit unity

        runOnUiThread(new Runnable() {
            public void run() {

                TaldaLiaSDK.getInstance().onDestroy();
            }
        });
        mUnityPlayer.quit();

        super.onDestroy();

        other_info = "ondestroy";
    }

    /**
     * All generic motion events, such as joystick or mouse input, go to Unity unconditionally.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }


    /**
     * Returns early when no splash is attached. The removal is posted through Unity's current
     * activity, and bgView is reset inside the runnable.
     */
    public void onHideSplash() {
        try {
            if (bgView == null) {
                return;
            }
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mUnityPlayer.removeView(bgView);
                    bgView = null;
                }
            });
        } catch (Exception e) {
            Log.e("[onHideSplash]", e.toString());
        }
    }

    /**
     * The back key is always consumed and routed through OnBackButtonClick, so the activity is
     * never finished by the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            OnBackButtonClick();
            return true;
        }
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Key-up events are always handed to Unity, including the back key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * The SDK receives the new intent before the framework call.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        runOnUiThread(new Runnable() {
            public void run() {

                TaldaLiaSDK.getInstance().onNewIntent(intent);
            }
        });
        super.onNewIntent(intent);
        other_info = "onintent";
    }

    /**
     * On pause.
     */
    @Override
    protected void onPause() {
        // The game receives two pause notifications: OnSdkCallfunc "OnPause" before the SDK and
        // player pause, and a separate OnPause message after the player has paused.
        LogD("yyjl", "OnPause=======>>>>");
        UnityPlayer.UnitySendMessage("SdkGameObject", "OnSdkCallfunc", "OnPause");
        TaldaLiaSDK.getInstance().onPause();
        super.onPause();
        mUnityPlayer.pause();

        other_info = "onpause";

        UnityPlayer.UnitySendMessage("SdkGameObject", "OnPause", "");
    }

    /**
     * Only user-initiated changes reach SetLight; programmatic progress updates only set
     * other_info.
     */
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

        other_info = "onprogress";
        if (fromUser) {
            SetLight(progress);
        }
    }

    /**
     * On request permissions result.
     *
     * @param requestCode  the request code
     * @param permissions  the permissions
     * @param grantResults the grant results
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final
    String[] permissions, final int[] grantResults) {

        // The SDK receives the raw arrays; the game receives only a combined verdict.
        runOnUiThread(new Runnable() {
            public void run() {
                TaldaLiaSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
            }
        });

        // One denied entry makes the result false. An empty grantResults array leaves it true, so
        // the game then receives "requestPermissionsResult#code#true".
        boolean allGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }

        String msg = "requestPermissionsResult#" + requestCode + "#" + (allGranted ? "true" : "false");
        UnityPlayer.UnitySendMessage("SdkGameObject", "OnSdkCallfunc", msg);

    }

    @Override
    protected void onRestart() {
        // The SDK sees the restart before the framework call.
        runOnUiThread(new Runnable() {
            public void run() {

                TaldaLiaSDK.getInstance().onRestart();
            }
        });
        super.onRestart();

        other_info = "onrestart";
    }

    /**
     * On resume.
     */
    @Override
    protected void onResume() {
        // The game is told before the SDK and the framework resume. updateUnityLayoutSize also
        // resumes the player, so with canReSize true the player is resumed only when
        // isOnResumeUpdate is set.
        LogD("yyjl", "OnResume=======>>>>");
        UnityPlayer.UnitySendMessage("SdkGameObject", "OnSdkCallfunc", "OnResume");
        TaldaLiaSDK.getInstance().onResume();
        super.onResume();
        if (isOnResumeUpdate) {
            updateUnityLayoutSize("onResume");
        }

        if (canReSize == false)
            mUnityPlayer.resume();

        other_info = "resume";
    }

    /**
     * Adds a full-screen splash image over the player, sized to the real display. The image is the
     * drawable named "splash" looked up by name; if it is missing, the identifier is 0 and the
     * view shows nothing. Any exception is only logged.
     */
    public void onShowSplash() {
        try {
            Resources res = this.getResources();

            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            Log.d("Unity", "onShowSplash:w=" + dm.widthPixels + "   h=" + dm.heightPixels);
            if (bgView == null) {
                bgView = new ImageView(this);
                hideBottomUImenu(bgView);

                int resId = res.getIdentifier("splash", "drawable", this.getPackageName());
                bgView.setImageResource(resId);
                bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            mUnityPlayer.addView(bgView, dm.widthPixels, dm.heightPixels);

        } catch (Exception e) {
            Log.e("[onShowSplash]", e.toString());
        }
    }

    @Override
    protected void onStart() {
        // The SDK start forward runs before the framework call.
        runOnUiThread(new Runnable() {
            public void run() {
                TaldaLiaSDK.getInstance().onStart();
            }
        });
        super.onStart();

        other_info = "onstart";
    }

    @Override
    protected void onStop() {
        // The SDK stop forward runs before the framework call.
        runOnUiThread(new Runnable() {
            public void run() {
                TaldaLiaSDK.getInstance().onStop();
            }
        });
        super.onStop();

        other_info = "onstop";
    }

    /**
     * On window focus changed.
     */
    @Override
    public void onWindowFocusChanged(boolean focus) {
        // Each time focus returns, the immersive flags are reapplied, because the system can clear
        // them while another window has focus. This set adds LAYOUT_STABLE and is not sticky.
        super.onWindowFocusChanged(focus);

        other_info = "fouceschange";
        DisplayMetrics resolution = this.getResources().getDisplayMetrics();
        LogD("yyjl", "windowfocus:" + resolution.widthPixels + "," + resolution.heightPixels);
        if (focus) {

            View decorView = getWindow().getDecorView();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower
                // api
                decorView.setSystemUiVisibility(View.GONE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // for new api versions.
                int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

                decorView.setSystemUiVisibility(uiOptions);

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }

        }

        // Layout is reapplied on focus only when the game has set isFocusChangedUpdate; it is off
        // by default.
        if (isFocusChangedUpdate) {
            updateUnityLayoutSize("focus");
        }

        mUnityPlayer.windowFocusChanged(focus);
    }

    /**
     * Schedules the launch intent with an RTC alarm delay milliseconds from now, e.g. 500 fires
     * about half a second later. It then finishes Unity's current activity and kills this process.
     */
    public void restartApplication(int delay) {
        //重启应用
        Log.d("Unity", "========restart " + delay);
        Intent mStartActivity = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
        int mPendingId = 0;
        int flag = 0;
        PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(), mPendingId, mStartActivity, flag);
        AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delay, mPendingIntent);
        getActivity().finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Returns false when no capture path is set or when any step throws, such as a missing file in
     * insertImage. On success, it copies the file into the media store and broadcasts a scan
     * request for it.
     */
    public boolean savePhotoGallery() {// 保存截图
        try {

            if (save_path == null || save_path.equals("")) { // 保存截图路径为空
                return false;
            }
            Log.d("yyjl", save_path);
            File file = new File(save_path);

            MediaStore.Images.Media.insertImage(getContentResolver(),
                    file.getAbsolutePath(), file.getName(), null);

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            sendBroadcast(intent);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The uuid is passed as the parameter of action 114, and the answer comes back through
     * onExtendedFunctionInterface.
     */
    public void scanQrcode(String uuid) {
        LogD("scanQrcode", "scanQrcode");
        TaldaLiaPlatform.getInstance().extendedFunctionInterface(this, 114, uuid);
    }

    /**
     * Wraps the window's layout parameters in a vendor LayoutParamsEx by reflection and adds
     * FLAG_NOTCH_SUPPORT. On devices without that class, the exception is swallowed and nothing
     * changes.
     */
    public void setFullScreenWindowLayoutInDisplayCutout() {

        Window window = this.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();

        try {
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = con.newInstance(lp);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
        } catch (Exception e) {
        }
    }

    /**
     * Clears the cached login state before the SDK login UI opens; the result later arrives
     * through onLoginResult.
     */
    public void showLoginView() {

        login_status = "";

        runOnUiThread(new Runnable() {
            public void run() {

                LogD("yyjl", "退出登录\n");

                TaldaLiaPlatform.getInstance().login(UnityPlayerActivity.this);
            }
        });
    }

    /**
     * The outcome arrives later as onRealNameResult#code.
     */
    public void showRealnameView() {
        LogD("yyjl", "showRealnameView=======>>>>");
        runOnUiThread(new Runnable() {
            public void run() {

                TaldaLiaPlatform.getInstance().realName(UnityPlayerActivity.this);

            }
        });
    }

    /**
     * Sends {"total_play_time": onlinetime} as action 1001. A put failure is only printed, and the
     * call then goes ahead with an empty object.
     */
    public void showTouristView(final String onlinetime) {
        LogD("yyjl", "showTouristView=======>>>>");
        runOnUiThread(new Runnable() {
            public void run() {


                JSONObject showSdkData = new JSONObject();

                try {
                    showSdkData.put("total_play_time", onlinetime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TaldaLiaPlatform
                        .getInstance()
                        .extendedFunctionInterface(UnityPlayerActivity.this,
                                1001,
                                showSdkData.toString());
            }
        });
    }

    /**
     * The UiThreadStartWebcam subclass carries type, filepath and filename into the runnable. The
     * width and height are captured from the parameters. isCreate is reset before WebcamActivity
     * starts.
     */
    public void startWebcamService(String type, String filepath, String filename, int cam_width, int cam_height) {
        runOnUiThread(new UiThreadStartWebcam(type, filepath, filename) {
            @Override
            public void run() {
                WebcamActivity.isCreate = false;
                Intent intent = new Intent(UnityPlayerActivity.this, WebcamActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("filepath", filepath);
                intent.putExtra("filename", filename);

                intent.putExtra("cam_width", cam_width);
                intent.putExtra("cam_height", cam_height);
                startActivity(intent);
            }
        });
    }

    /**
     * Clears the cached login state at once. The SDK later reports the result through one of the
     * two onSwitchAccount callbacks.
     */
    public void switchAccount() {
        login_status = "";
        runOnUiThread(new Runnable() {
            public void run() {
                LogD("yyjl", "switchsdk");
                TaldaLiaPlatform.getInstance().switchAccount();
            }
        });
    }

    /**
     * Writes the chosen size into the player's existing layout params, then resumes the player and
     * reports focus as gained. It always ends by sending OnScreenDpChanged. For example, with
     * canReSize true on a 2400x1080 screen, called from onResume, it sends
     * "OnScreenDpChanged#2400#1080#onResume".
     */
    public void updateUnityLayoutSize(String msg) {
        Log.d("yyjl", "" + mUnityPlayer.getView().getLayoutParams().width + ";" + mUnityPlayer.getView().getLayoutParams().height);
        Log.d("yyjl", "width:" + gameWidth + "height:" + gameHeight);
        int width = gameWidth;
        int height = gameHeight;
        // With canReSize true, the current real screen size is used, so rotation or a resized
        // display is followed. Otherwise the size fixed in onCreate is reapplied.
        if (canReSize) {
            int[] size = getRealScreenSize();
            width = size[0];
            height = size[1];
            mUnityPlayer.getView().getLayoutParams().width = width;
            mUnityPlayer.getView().getLayoutParams().height = height;
        } else {
            mUnityPlayer.getView().getLayoutParams().width = gameWidth;
            mUnityPlayer.getView().getLayoutParams().height = gameHeight;
        }

        // Runs for every trigger, including configuration and focus changes, so the player is
        // resumed and told it has focus even if it was paused.
        mUnityPlayer.resume();
        mUnityPlayer.windowFocusChanged(true);

        UnityPlayer.UnitySendMessage("SdkGameObject", "OnSdkCallfunc", "OnScreenDpChanged#" + width + "#" + height+"#"+msg);
    }
}
