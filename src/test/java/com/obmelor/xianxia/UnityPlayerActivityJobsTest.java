/*
 * Drives UnityPlayerActivity under Robolectric the way the Unity engine would, mostly through
 * SdkCallFunc with a command name and a string argument. It checks both the returned strings and
 * the messages the activity sends back to Unity. Each test starts from a freshly set up activity
 * configured with no channel plug-in, and the recorded message list is emptied after setup so only
 * the test's own calls show up. Device state such as telephony, connectivity, Wi-Fi, battery,
 * display, permissions, packages and alarms is arranged through Robolectric shadows before each
 * call. The messages and await helpers read that shared list, and await polls it for replies that
 * arrive asynchronously.
 */
package com.obmelor.xianxia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.taldalia.sdk.Plugins;
import com.taldalia.sdk.UserExtraData;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/** The game activity's own jobs, called as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityPlayerActivityJobsTest {
    /**
     * A fresh folder for each test, removed afterwards; it holds the fake /sys tree, the captured
     * PNG and the download targets.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can drive lifecycle steps such as pause and resume on the same activity that
     * game points to.
     */
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity game;

    /** A user plug-in that supports exit and keeps the role data and exits it gets. */
    public static class Channel extends Plugins.User {
        /**
         * Static because the test never holds the instance built from the class name given to
         * Plugins.use; the values outlive a test, so a test that uses them clears them first.
         */
        static final List<UserExtraData> data = new ArrayList<>();
        static int exits;

        public Channel(android.app.Activity activity) {
            super(activity);
        }

        @Override public void submitExtraData(UserExtraData d) { data.add(d); }
        @Override public void exit() { exits++; }
        /**
         * A fixed id, so the test can check that channelID answers with the plug-in's value.
         */
        @Override public String getCurrChannel(android.content.Context c) { return "12"; }
    }

    @Before
    public void start() {
        // Plug-ins are set before setup because Plugins.use configures the next init.
        Plugins.use("no.channel", Plugins.Pay.class.getName()); // the game's own jobs, with no channel plug-in
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        game = controller.get();
        // Cleared after setup so messages sent while the activity was created don't reach the
        // assertions.
        UnityPlayer.messages.clear();
    }

    // Device and network answers

    @Test
    public void deviceIdNetworkAndWifi() throws Exception {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // With the phone-state permission the shadow grants by default, the IMEI comes back as
        // set.
        shadowOf(tm).setDeviceId("861234567890123");
        assertEquals("861234567890123", game.SdkCallFunc("GetDeviceIdIMEI", ""));
        // Without the permission the activity answers the fixed "10000".
        shadowOf(tm).setReadPhoneStatePermission(false);
        assertEquals("10000", game.GetDeviceIdIMEI());

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // An LTE mobile connection maps to "4G"; with no active network the answer is the empty
        // string.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("4G", game.GetNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("", game.GetNetworkType());

        // With no connection info the answer is empty; once info is set, the fields are joined by
        // #, and the expected string has the SSID in quotes, the link speed with its unit, and
        // 02:00:00:00:00:00 in the MAC field rather than the BSSID.
        assertEquals("", game.SdkCallFunc("wifiInfo", ""));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("3c:84:6a:12:9e:01");
        shadowOf(wifi).setSSID("home");
        shadowOf(wifi).setRssi(-58);
        shadowOf(wifi).setLinkSpeed(144);
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        assertEquals("4#192.168.1.23#02:00:00:00:00:00#\"home\"#144#Mbps", game.SdkCallFunc("wifiInfo", ""));
    }

    @Test
    public void batterySdkArgsCpuAndChannel() throws Exception {
        // Sticky, so it is already there when the activity looks up the battery state; level 45 of
        // scale 90 gives 45 * 100 / 90 = 50 percent, sent as percent#scale#status.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 90).putExtra(BatteryManager.EXTRA_STATUS, 2));
        assertEquals("50#90#2", game.SdkCallFunc("batteryInfo", ""));
        // Only the key spelled apckageName is answered with the package name; packageName gives
        // the empty string.
        assertEquals("com.obmelor.xianxia", game.SdkCallFunc("getSdkArgs", "apckageName"));
        assertEquals("", game.SdkCallFunc("getSdkArgs", "packageName"));
        // Only the shape is checked: some text and two whole numbers, joined by #.
        assertTrue(game.SdkCallFunc("cpu_info", "").matches(".+#\\d+#\\d+"));
        // A small copy of the /sys tree: a battery zone at 50000, a CPU zone at 45000 and a GPU
        // frequency in Hz.
        File sys = tmp.newFolder("sys");
        for (String[] file : new String[][] {{"class/thermal/thermal_zone0/type", "battery"}, {"class/thermal/thermal_zone0/temp", "50000"},
                {"class/thermal/thermal_zone1/type", "cpu-0-0-usr"}, {"class/thermal/thermal_zone1/temp", "45000"},
                {"class/devfreq/kgsl-3d0/cur_freq", "585000000"}}) {
            Path path = sys.toPath().resolve(file[0]);
            Files.createDirectories(path.getParent());
            Files.writeString(path, file[1] + "\n");
        }
        // CpuUtils reads below this root, so pointing it here fixes the values; it is static, so
        // it is set back to /sys afterwards to keep it from leaking into later tests.
        CpuUtils.sys = sys.getPath();
        // The zone is chosen by its type, not its position: 45000 / 1000 = 45, while the first,
        // battery zone would have given 50.
        assertEquals("45", game.SdkCallFunc("cpu_temp", "")); // the CPU's zone, in whole degrees
        // 585000000 Hz / 1000000 = 585.
        assertEquals("585", game.SdkCallFunc("getGpuFreq", "")); // MHz
        CpuUtils.sys = "/sys";
        assertEquals("", game.SdkCallFunc("channelID", "")); // no channel plug-in
    }

    // Screen, layout and splash

    @Test
    public void notchFlagComesFromTheVendorChecks() {
        // On the default Robolectric device the notch check says no and both cutout queries answer
        // empty.
        assertEquals("false", game.SdkCallFunc("isliuhai", ""));
        assertEquals("", game.SdkCallFunc("getDisplayCutoutFlag", ""));
        assertEquals("", game.SdkCallFunc("getCutoutLengthAndroidP", ""));
        // After the model is changed, a newly built activity reports a notch.
        ShadowBuild.setModel("ONEPLUS GM1900");
        assertEquals("true", Robolectric.buildActivity(UnityPlayerActivity.class).setup().get().SdkCallFunc("isliuhai", ""));
    }

    @Test
    public void layoutSwitchesPickTheEventsThatResizeUnity() {
        // Only the focus change is left to resize Unity: pause and resume still send OnPause and
        // OnResume, the configuration change sends nothing, and the focus change sends the default
        // 320x470 size with the reason focus.
        game.SdkCallFunc("isOnResumeUpdate", "false");
        game.SdkCallFunc("isConfigUpdate", "false");
        game.SdkCallFunc("isFocusChangedUpdate", "true");
        controller.pause().resume();
        game.onConfigurationChanged(new Configuration(game.getResources().getConfiguration()));
        game.onWindowFocusChanged(true);
        assertEquals(List.of("OnSdkCallfunc OnPause", "OnPause ", "OnSdkCallfunc OnResume", "OnSdkCallfunc OnScreenDpChanged#320#470#focus"),
                messages());
    }

    @Test
    public void canReSizeFollowsTheRealScreenInsteadOfTheGameSize() {
        // The real size is set far from the default so the two branches differ: with CanReSize on,
        // 1080x2400 is sent and isNeedResetSize turns true; with it off, the 320x470 game size is
        // sent, and the argument of updateUnityLayoutSize ends each message.
        ShadowDisplay display = shadowOf(game.getWindowManager().getDefaultDisplay());
        display.setRealWidth(1080);
        display.setRealHeight(2400);
        game.SdkCallFunc("CanReSize", "true");
        game.updateUnityLayoutSize("a");
        assertTrue(game.isNeedResetSize());
        game.SdkCallFunc("CanReSize", "false");
        game.updateUnityLayoutSize("b");
        assertEquals(List.of("OnSdkCallfunc OnScreenDpChanged#1080#2400#a", "OnSdkCallfunc OnScreenDpChanged#320#470#b"), messages());
    }

    @Test
    public void splashCoversUnityUntilHidden() {
        // Setup has already put the splash ImageView over the Unity view as its first child.
        assertTrue(game.mUnityPlayer.getChildAt(0) instanceof ImageView);
        game.onShowSplash(); // already shown: the second add is refused and logged
        assertEquals(1, game.mUnityPlayer.getChildCount());
        game.SdkCallFunc("onHideSplash", "");
        // Hiding it leaves the Unity player with no children.
        assertEquals(0, game.mUnityPlayer.getChildCount());
    }

    // Brightness

    @Test
    public void setlightIsGatedAndClamped() {
        // The system level is 77 on the 0..255 scale, and the window starts with no override,
        // which reads as -1.
        Settings.System.putInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 77);
        // Before enable_setlight, setlight leaves the window untouched.
        game.SdkCallFunc("setlight", "100");
        assertEquals(-1f, brightness(), 0f);
        game.SdkCallFunc("enable_setlight", "true");
        // Values are clamped into 20..230: 10 becomes 20 and 255 becomes 230, read back as the
        // window's 0..1 value times 255.
        game.SdkCallFunc("setlight", "10");
        assertEquals(20, Math.round(brightness() * 255));
        game.SdkCallFunc("setlight", "255");
        assertEquals(230, Math.round(brightness() * 255));
        // getlight reports the system setting, not the clamped window level.
        assertEquals("77", game.SdkCallFunc("getlight", ""));
        // The SdkCallFunc reset goes back to the system's 77, unlike the direct ResetLight below.
        game.SdkCallFunc("resetLight", "");
        assertEquals(77, Math.round(brightness() * 255));
        game.ResetLight(); // the level the window started with (unset: 150)
        assertEquals(150, Math.round(brightness() * 255));
    }

    @Test
    public void changeAppBrightnessSetsTheWindowAndTheResetLevel() {
        game.SdkCallFunc("enable_setlight", "true");
        // Level 0 gives the window 1 of 255, yet ResetLight afterwards gives 20, so the kept reset
        // level differs from what was put on the window.
        game.changeAppBrightness(0);
        assertEquals(1, Math.round(brightness() * 255));
        game.ResetLight();
        assertEquals(20, Math.round(brightness() * 255));
        // The two-argument form with -1 puts back the window's no-override value.
        game.changeAppBrightness(game, -1);
        assertEquals(-1f, brightness(), 0f);
    }

    // Permissions

    @Test
    public void permissionRequestAndItsAnswerReachUnity() {
        // A request with #7 asks with request code 7 and returns empty; one with no code also
        // returns empty but asks nothing, so the last code stays 7.
        assertEquals("false", game.SdkCallFunc("checkPermissionGranted", Manifest.permission.CAMERA));
        assertEquals("", game.SdkCallFunc("RequestPermissions", Manifest.permission.CAMERA + "#7"));
        assertEquals(7, shadowOf(game).getLastRequestedPermission().requestCode);
        assertEquals("", game.SdkCallFunc("RequestPermissions", Manifest.permission.RECORD_AUDIO)); // no code
        assertEquals(7, shadowOf(game).getLastRequestedPermission().requestCode);
        // The denied answer reaches Unity as the code followed by false.
        game.onRequestPermissionsResult(7, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("OnSdkCallfunc requestPermissionsResult#7#false"), messages());

        // Once the permission is granted, both calls answer true.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals("true", game.SdkCallFunc("RequestPermissions", Manifest.permission.CAMERA + "#8"));
        assertEquals("true", game.SdkCallFunc("checkPermission", Manifest.permission.CAMERA + "#9"));
    }

    // Capture

    @Test
    public void captureWritesTheFrameUnitySendsAndAddsItToTheGallery() throws Exception {
        // savePhotoGallery answers false while nothing has been written.
        assertEquals("false", game.SdkCallFunc("savePhotoGallery", ""));
        File png = new File(tmp.getRoot(), "shot.png");
        // getCapture only asks Unity for a frame, with an empty payload; the path is kept for the
        // answer.
        game.SdkCallFunc("getCapture", png.getPath());
        assertEquals(List.of("CaptureCamera "), messages());

        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // The frame arrives as JPEG bytes; the file written is a PNG, whose bytes 1 to 3 spell its
        // format, and it keeps the 4x3 size.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, frame);
        game.CaptureCameraResult(frame.toByteArray());
        byte[] saved = Files.readAllBytes(png.toPath());
        Bitmap b = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        assertEquals("PNG 4x3", new String(saved, 1, 3) + " " + b.getWidth() + "x" + b.getHeight());
        // After a successful write the gallery call answers true.
        assertEquals("true", game.SdkCallFunc("savePhotoGallery", ""));

        // A folder that isn't there: nothing is written, and the game goes on.
        File lost = new File(tmp.getRoot(), "none/shot.png");
        game.SdkCallFunc("getCapture", lost.getPath());
        game.CaptureCameraResult(frame.toByteArray());
        assertFalse(lost.exists());
    }

    @Test
    public void webcamIsStartedWithTheRequest() {
        // Set first so the test can see that starting the service clears the flag.
        WebcamActivity.isCreate = true;
        game.startWebcamService("front", "/sdcard/photos", "me.jpg", 640, 480);
        Intent i = shadowOf(game).getNextStartedActivity();
        assertEquals(WebcamActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("front /sdcard/photos me.jpg 640x480", i.getStringExtra("type") + " " + i.getStringExtra("filepath") + " "
                + i.getStringExtra("filename") + " " + i.getIntExtra("cam_width", 0) + "x" + i.getIntExtra("cam_height", 0));
        assertFalse(WebcamActivity.isCreate);
    }

    // Clipboard

    @Test
    public void copiedTextIsOnTheClipboard() {
        // Non-ASCII text checks that the clip keeps the text unchanged.
        game.copyTextToClipboard("邀请码 X7K2");
        assertEquals("邀请码 X7K2", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    // Downloads

    @Test
    public void downloadsAreStartedAndSteeredThroughSdkCallFunc() throws Exception {
        // A body of 1 << 17 = 131072 bytes; the handler sends the first 65536, and for /slow it
        // then waits on the latch, so that download is surely still running when it is cancelled.
        byte[] data = new byte[1 << 17];
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool keeps a blocked /slow handler from holding up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data, 0, 65536);
                out.flush();
                if (ex.getRequestURI().getPath().equals("/slow")) {
                    release.await();
                }
                out.write(data, 65536, data.length - 65536);
            } catch (Exception e) {
                // the client stopped reading
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            File patch = new File(tmp.getRoot(), "p.zip");
            File sub = new File(tmp.getRoot(), "s.pak");
            // The command is url#version#path#size; with only the url and version nothing starts
            // and the answer is empty.
            assertEquals("", game.SdkCallFunc("DownloadPatch", base + "/p.zip#1.0.1")); // fields missing: nothing starts
            // A finished patch is reported with its version and path, and the file holds all
            // 131072 bytes.
            game.SdkCallFunc("DownloadPatch", base + "/p.zip#1.0.2#" + patch + "#" + data.length);
            assertEquals("DownloadPatchFinish#1.0.2#" + patch, await("DownloadPatchFinish"));
            assertEquals(data.length, patch.length());

            // Subpack id 7 with size 0; waiting for the first progress report means the cancel
            // lands while the server is holding back the rest.
            game.SdkCallFunc("DownloadSubpack", base + "/slow#7#" + sub + "#0");
            await("DownloadSubpackProgress");
            game.SdkCallFunc("DownloadSubpackChgStatus", "cancel");
            // Releasing the server after the cancel lets its handler finish; the cancel report
            // carries the id.
            release.countDown();
            assertEquals("DownloadSubpackCancel#7", await("DownloadSubpackCancel"));
            // After the finish call, no partial file is left.
            game.SdkCallFunc("OnDownloadSubpackFinish", "");
            assertFalse(sub.exists());
        } finally {
            // Counted down again so a failed assert can't leave a handler blocked; a latch already
            // at zero ignores it.
            release.countDown();
            server.stop(0);
        }
    }

    // Install and restart

    @Test
    public void installerGetsTheApkThroughTheFileProvider() {
        // The APK is under the app's external files dir, which the content URI names as
        // external_files.
        File apk = new File(game.getExternalFilesDir(null), "update.apk");
        game.RunDownloadGame(apk.getPath());
        Intent i = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + Uri.parse("content://com.obmelor.xianxia.fileprovider/external_files/update.apk")
                + " application/vnd.android.package-archive", i.getAction() + " " + i.getData() + " " + i.getType());
        // The read grant lets the installer open the content URI.
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void restartSchedulesTheLaunchAndEnds() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // A delay that is not a number schedules nothing.
        game.SdkCallFunc("restartApplication", "soon");
        assertNull(alarms.peekNextScheduledAlarm());
        long now = System.currentTimeMillis();
        // A delay of 500 ms gives an RTC alarm that launches the activity again; the upper bound
        // of 1500 allows for the time taken between now and the call.
        game.SdkCallFunc("restartApplication", "500");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() - now >= 500 && alarm.getTriggerAtMs() - now < 1500);
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The activity then finishes and the process is killed.
        assertTrue(game.isFinishing() && ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    // Facebook, log, role data, back key and exit

    @Test
    public void facebookPageOpensOnceInTheAppOrElseInTheBrowser() {
        // With no Facebook app, the # is removed from the link, the page opens in the browser and
        // the answer is false.
        assertEquals("false", game.SdkCallFunc("openFaceBook", "https://www.facebook.com/#xianxia"));
        assertEquals("https://www.facebook.com/xianxia", shadowOf(game).getNextStartedActivity().getDataString());

        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        fb.versionCode = 3002850; // new enough for the web-modal link
        shadowOf(game.getPackageManager()).installPackage(fb);
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/xianxia"))
                .setPackage(fb.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = fb.packageName;
        handler.activityInfo.name = "Handler";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(page, handler);

        assertEquals("true", game.SdkCallFunc("openFaceBook", "https://www.facebook.com/#xianxia"));
        assertEquals(page.getData(), shadowOf(game).getNextStartedActivity().getData());
        // Only one activity is started: the browser is not opened as well.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void showLogSwitchesTheGameLog() {
        // Only the cpu_info call made while show_log is on leaves a line, under tag cpu_info, with
        // the argument as its text.
        ShadowLog.clear();
        game.SdkCallFunc("cpu_info", "before");
        game.SdkCallFunc("show_log", "true");
        game.SdkCallFunc("cpu_info", "on");
        game.SdkCallFunc("show_log", "false");
        game.SdkCallFunc("cpu_info", "after");
        assertEquals(1, ShadowLog.getLogsForTag("cpu_info").size());
        assertEquals("on", ShadowLog.getLogsForTag("cpu_info").get(0).msg);
    }

    @Test
    public void withAChannelRoleDataChannelIdAndExitGoToIt() {
        // Plug-ins are set before a new activity is built, and the static fields are cleared
        // because they outlive earlier tests.
        Plugins.use(Channel.class.getName(), Plugins.Pay.class.getName());
        Channel.data.clear();
        Channel.exits = 0;
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The value p1#900 is split on # into partyMasterID p1 and power 900, timeReg becomes
        // roleCreateTime, and role_create becomes data type 2.
        game.SendExtendDataRoleCreate("{\"dataType\":\"role_create\",\"userMoney\":\"100\",\"roleId\":\"r1\",\"roleName\":\"李逍遥\","
                + "\"roleLevel\":1,\"timeLvUp\":\"0\",\"serverId\":\"s1\",\"serverName\":\"一服\",\"party_master_id\":\"p1#900\","
                + "\"vipLevel\":0,\"timeReg\":\"1700000000\"}");
        game.SendExtendDataRoleLogin("{\"dataType\":\"role_login\"}"); // keys missing: not sent
        assertEquals(1, Channel.data.size());
        UserExtraData d = Channel.data.get(0);
        assertEquals("2 1700000000 p1 900", ReflectionHelpers.getField(d, "dataType") + " " + ReflectionHelpers.getField(d, "roleCreateTime")
                + " " + ReflectionHelpers.getField(d, "partyMasterID") + " " + ReflectionHelpers.getField(d, "power"));
        // otherinfo answers the dataType of the role data that was accepted.
        assertEquals("role_create", game.SdkCallFunc("otherinfo", ""));
        assertEquals("12", game.SdkCallFunc("channelID", ""));

        // With a plug-in that supports exit, the exit goes to the plug-in and no dialog is shown.
        game.SdkCallFunc("ShowExitDialog", "");
        assertEquals(1, Channel.exits);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backKeyOpensTheExitDialogUntilUnityStarts() {
        // Before UnityStart, the back key opens the exit dialog; its positive button (暂不) closes
        // it without finishing, once the main looper has run the dismissal.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("暂不 立即退出", exit.getButton(AlertDialog.BUTTON_POSITIVE).getText() + " "
                + exit.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(game.getMainLooper()).idle();
        assertFalse(exit.isShowing() || game.isFinishing());

        // After UnityStart, the key goes to Unity as OnBackButtonClick instead.
        game.SdkCallFunc("UnityStart", "");
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("OnBackButtonClick "), messages());
    }

    private float brightness() {
        // -1 means no override; any other value lies in 0..1, which the tests scale by 255.
        return game.getWindow().getAttributes().screenBrightness;
    }

    /** What was sent to SdkGameObject, as "method payload". */
    private static List<String> messages() {
        // Copies the list while holding its lock, so it can be read while other threads add to it.
        List<String> out = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            // Strips the target object's name, leaving the method and payload.
            UnityPlayer.messages.forEach(m -> out.add(m.replaceFirst("^SdkGameObject ", "")));
        }
        return out;
    }

    /** Waits up to 10 s for the first OnSdkCallfunc payload that starts with prefix. */
    private static String await(String prefix) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s; each round rereads the whole list, so a reply that
        // arrived earlier is still found.
        for (int i = 0; i < 200; i++) {
            for (String m : messages()) {
                if (m.startsWith("OnSdkCallfunc " + prefix)) {
                    return m.substring("OnSdkCallfunc ".length());
                }
            }
            Thread.sleep(50);
        }
        // The failure message lists what did arrive.
        throw new AssertionError("no " + prefix + " in " + messages());
    }
}
