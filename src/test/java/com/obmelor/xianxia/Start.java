package com.obmelor.xianxia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The start: runs the app under Robolectric as Android would (the manifest's Application, then
 * the launcher activity) and plays Unity's and the player's part from the script named by
 * {@code -Dscript=FILE}, one command a line (see README.md). {@code -Ddata=DIR} keeps the app's
 * data (preferences, databases) in DIR from one start to the next, and the backend stand-in's
 * state in DIR/backend.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Start.DeviceCamera.class, qualifiers = "w720dp-h400dp-land")
public class Start {
    /** The activities that are running, the one on top last, each with the request code it was started for. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private int toasts;
    /** The backend stand-in's directory in the -Ddata directory, which is not the app's data. */
    private static final String BACKEND = "backend";
    private ClipData clip;
    /** Where the phone sends its scan of the QR code made last, as the backend printed it. */
    private static volatile String scanUrl;
    private final String data = System.getProperty("data", "");

    @Test
    public void run() throws Exception {
        // The account and payment backend stand-in, which the SDK's HTTP client reads from this setting.
        System.setProperty("mumu.base.url", com.obbedex.backend.BackendServer.start(0, data.isEmpty() ? null : Path.of(data, BACKEND, "state")));
        // The backend prints where the phone sends its scan of each QR code; the player's phone reads the last one.
        PrintStream console = System.out;
        System.setOut(new PrintStream(console, true) {
            @Override
            public void println(String line) {
                if (line != null && line.contains("phone/scan?")) {
                    scanUrl = line.substring(line.indexOf("http"));
                }
                console.println(line);
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        if (!data.isEmpty()) {
            copy(new File(data).toPath(), app.getDataDir().toPath());
        }
        // The device's battery, which Android keeps as a sticky broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // Its Android ID, its storage at a fixed place (target/sdcard) and its home Wi-Fi; since Android 10 no
        // ordinary app may read the IMEI.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2d9c1e7a3b4d60");
        ShadowEnvironment.setExternalStorageDirectory(Path.of("target/sdcard").toAbsolutePath());
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        ReflectionHelpers.setField(net, "mTypeName", "WIFI");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(net);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("3c:84:6a:12:9e:01");
        shadowOf(wifi).setSSID("home");
        shadowOf(wifi).setRssi(-58);
        shadowOf(wifi).setLinkSpeed(144);
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        push(launch, -1);
        // The device's motion sensor, which the player shakes.
        shadowOf(game().getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION));
        settle();
        for (String line : Files.readAllLines(Path.of(System.getProperty("script")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                step(line);
            } catch (Exception e) {
                System.out.println("! " + (e.getCause() != null ? e.getCause() : e));
            }
            settle();
        }
        keep();
    }

    /** Copies the app's data to the -Ddata directory, if one is given. */
    private void keep() throws Exception {
        if (!data.isEmpty()) {
            copy(RuntimeEnvironment.getApplication().getDataDir().toPath(), new File(data).toPath());
        }
    }

    private void step(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "call": call(rest); break;
            case "tap": {
                View v = find(rest);
                if (!v.isEnabled()) {
                    // A player's tap does nothing there.
                    System.out.println("! " + rest + " is disabled");
                } else if (!v.performClick() && v.getParent() instanceof View && !((View) v.getParent()).performClick()) {
                    // A row of a list: the list takes the tap.
                    for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
                        if (row.getParent() instanceof android.widget.AdapterView) {
                            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                            int position = list.getPositionForView(row);
                            list.performItemClick(row, position, list.getItemIdAtPosition(position));
                            break;
                        }
                        // Elsewhere the nearest parent that takes taps does (the SDK's floating ball).
                        if (row != v && !v.isClickable() && ((View) row.getParent()).performClick()) {
                            break;
                        }
                    }
                }
                break;
            }
            case "type": {
                String[] a = rest.split("\\s+", 2);
                TextView t = (TextView) find(a[0]);
                t.requestFocus();
                t.setText(a.length > 1 ? unquote(a[1]) : "");
                break;
            }
            case "js": {
                // The page in that web view calls the SDK's script object, as its script would: MuMuJsBridge.<method>(text).
                String[] a = rest.split("\\s+", 3);
                Object bridge = shadowOf((android.webkit.WebView) find(a[0])).getJavascriptInterface("MuMuJsBridge");
                Method m = bridge.getClass().getMethod(a[1], String.class);
                m.setAccessible(true);
                m.invoke(bridge, a.length > 2 ? unquote(a[2]) : "");
                break;
            }
            case "back": back(); break;
            case "wait": pass(rest.isEmpty() ? 1000 : Long.parseLong(rest)); break;
            case "screen": screen(); break;
            case "shot": shot(rest); break;
            case "scan": scan(rest); break;
            case "drag": drag(rest); break;
            case "shake": {
                SensorManager sensors = game().getSystemService(SensorManager.class);
                Sensor motion = sensors.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(motion, new float[] {0, 0, 12}).build());
                break;
            }
            default: System.out.println("! unknown command " + w[0]);
        }
    }

    /** The engine calls a public method of the game activity by name; the last argument is the rest of the line. */
    private void call(String rest) throws Exception {
        String[] w = rest.split("\\s+", 2);
        Activity game = game();
        for (Method m : game.getClass().getMethods()) {
            if (!m.getName().equals(w[0])) {
                continue;
            }
            int n = m.getParameterCount();
            String[] args = n == 0 ? new String[0] : (w.length > 1 ? w[1] : "").split("\\s+", n);
            if (args.length < n && !(n == 1 && args.length == 0)) {
                continue;
            }
            Object[] values = new Object[n];
            try {
                for (int i = 0; i < n; i++) {
                    values[i] = convert(m.getParameterTypes()[i], unquote(i < args.length ? args[i] : ""));
                }
            } catch (IllegalArgumentException e) {
                continue;
            }
            Object result = m.invoke(game, values);
            System.out.println("= " + (m.getReturnType() == void.class ? "(void)" : result instanceof int[]
                    ? java.util.Arrays.toString((int[]) result) : String.valueOf(result)));
            return;
        }
        System.out.println("! no public method " + rest);
    }

    private static Object convert(Class<?> type, String s) throws Exception {
        if (type == String.class) return s;
        if (type == int.class || type == Integer.class) return Integer.parseInt(s);
        if (type == long.class) return Long.parseLong(s);
        if (type == float.class) return Float.parseFloat(s);
        if (type == double.class) return Double.parseDouble(s);
        if (type == boolean.class) return Boolean.parseBoolean(s);
        if (type == String[].class) return s.split(",");
        if (type == byte[].class) {
            File f = new File(s);
            return f.isFile() ? Files.readAllBytes(f.toPath()) : s.getBytes(StandardCharsets.UTF_8);
        }
        throw new IllegalArgumentException(type.getName());
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") && s.indexOf('"', 1) == s.length() - 1
                ? s.substring(1, s.length() - 1) : s;
    }

    private Activity game() {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() instanceof UnityPlayerActivity) {
                return c.get();
            }
        }
        throw new IllegalStateException("the game activity is not running");
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * The view with this resource name in the dialog, activity or windows on top, a shown one before a hidden one;
     * "name[n]" is the n-th shown view of that name, "outer/inner" finds inner inside outer.
     */
    private View find(String name) {
        int slash = name.indexOf('/');
        if (slash > 0) {
            View outer = find(name.substring(0, slash));
            return outer.findViewById(outer.getResources().getIdentifier(name.substring(slash + 1), "id", outer.getContext().getPackageName()));
        }
        int n = name.endsWith("]") ? Integer.parseInt(name.substring(name.indexOf('[') + 1, name.length() - 1)) : 1;
        name = name.replaceAll("\\[.*", "");
        Activity a = top();
        Dialog d = dialog();
        for (String pkg : new String[] {a.getPackageName(), "android"}) {
            int id = a.getResources().getIdentifier(name, "id", pkg);
            List<View> roots = new ArrayList<>(overlays());
            roots.add(0, a.getWindow().getDecorView());
            if (d != null) {
                roots.add(0, d.getWindow().getDecorView());
            }
            for (View root : roots) {
                List<View> views = new ArrayList<>();
                shown(root, id, views);
                View v = views.size() >= n ? views.get(n - 1) : n == 1 && id != 0 ? root.findViewById(id) : null;
                if (v != null) {
                    return v;
                }
            }
        }
        throw new IllegalArgumentException("no view " + name + " on screen");
    }

    /** The windows the app put over the activity on top besides its dialogs (the SDK's floating ball). */
    private List<View> overlays() {
        List<View> views = new ArrayList<>();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.getContext() == top() && v.isShown()) {
                views.add(v);
            }
        }
        return views;
    }

    private static void shown(View v, int id, List<View> found) {
        if (id != 0 && v.getId() == id && v.isShown()) {
            found.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            shown(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    /** The drop-down list shown over the screen, if any. */
    private static PopupWindow popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p : null;
    }

    /**
     * The player presses on the first view, moves a little (a drag starts), then onto the second view (which may
     * show only once the drag started) and lets go there.
     */
    private void drag(String rest) throws Exception {
        String[] a = rest.split("\\s+", 2);
        View v = find(a[0]);
        View root = v.getRootView();
        float[] from = onScreen(v);
        int[] in = new int[2];
        v.getLocationInWindow(in);
        float dx = in[0] + v.getWidth() / 2f - from[0], dy = in[1] + v.getHeight() / 2f - from[1];
        long down = SystemClock.uptimeMillis();
        touch(root, down, MotionEvent.ACTION_DOWN, from[0], from[1], dx, dy);
        touch(root, down, MotionEvent.ACTION_MOVE, from[0], from[1] + 40, dx, dy);
        settle();
        float[] to = onScreen(find(a[1]));
        touch(root, down, MotionEvent.ACTION_MOVE, to[0], to[1], dx, dy);
        touch(root, down, MotionEvent.ACTION_UP, to[0], to[1], dx, dy);
    }

    /** A touch at (x, y) on the screen, given to the window's root at (x + dx, y + dy) in the window. */
    private static void touch(View root, long down, int action, float x, float y, float dx, float dy) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        e.offsetLocation(dx, dy);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Where the middle of a view is on the screen: its window placed over the activity as Android places a panel (gravity, x, y). */
    private float[] onScreen(View v) {
        View root = v.getRootView();
        View screen = top().getWindow().getDecorView();
        int[] in = new int[2];
        v.getLocationInWindow(in);
        float x = in[0] + v.getWidth() / 2f, y = in[1] + v.getHeight() / 2f;
        if (root != screen && root.getLayoutParams() instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            int g = Gravity.getAbsoluteGravity(lp.gravity, root.getLayoutDirection());
            x += (g & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? screen.getWidth() - root.getWidth() - lp.x : lp.x;
            y += (g & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? screen.getHeight() - root.getHeight() - lp.y : lp.y;
        }
        return new float[] {x, y};
    }

    private void back() {
        if (popup() != null) {
            popup().dismiss();
            return;
        }
        Dialog d = dialog();
        if (d != null) {
            d.onBackPressed();
            return;
        }
        Activity a = top();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Lets the main looper and the clock run for ms, while worker threads run in real time. */
    private void pass(long ms) throws Exception {
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The device's alarms (the project sets wall-clock ones only) go off when due.
            ShadowAlarmManager.ScheduledAlarm due = alarms.peekNextScheduledAlarm();
            if (due != null && due.getTriggerAtMs() <= System.currentTimeMillis()) {
                alarms.fireAlarm(due);
            }
            settle();
        }
    }

    /** Runs what is due, starts the activities asked for and ends the finished ones. */
    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (boolean changed = true; changed; ) {
            changed = false;
            Application app = RuntimeEnvironment.getApplication();
            for (ShadowActivity.IntentForResult next; (next = shadowOf(app).getNextStartedActivityForResult()) != null; changed = true) {
                shadowOf(app).getNextStartedActivity(); // the same start, which Robolectric keeps in a second list
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                    permissions(next.intent);
                } else {
                    push(next.intent, next.requestCode);
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing() || a.isDestroyed()) {
                    pop(i);
                    changed = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int n = ShadowToast.shownToastCount(); toasts < n; toasts = n) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        ClipData clip = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class).getPrimaryClip();
        if (clip != null && clip != this.clip) {
            this.clip = clip;
            System.out.println("copied: " + clip.getItemAt(0).getText());
        }
    }

    /**
     * The system's permission dialog: the player allows what the manifest asks for, and Android
     * refuses the rest without asking.
     */
    private void permissions(Intent request) throws Exception {
        Activity a = top();
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        List<String> declared = List.of(a.getPackageManager().getPackageInfo(a.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            boolean allowed = declared.contains(names[i]);
            results[i] = allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (allowed) {
                shadowOf(a.getApplication()).grantPermissions(names[i]);
            }
        }
        System.out.println("permissions " + String.join(",", names) + " = " + java.util.Arrays.toString(results));
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private void push(Intent intent, int requestCode) {
        Class<? extends Activity> cls = null;
        if (intent.getComponent() != null) {
            try {
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                cls = null;
            }
        }
        if (cls == null) {
            System.out.println("startActivity " + intent + (intent.getData() != null ? " " + intent.getData() : ""));
            return;
        }
        System.out.println("start " + cls.getSimpleName());
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        requestCodes.add(requestCode);
    }

    private void pop(int i) throws Exception {
        ActivityController<? extends Activity> c = stack.remove(i);
        int requestCode = requestCodes.remove(i);
        Activity a = c.get();
        System.out.println("finish " + a.getClass().getSimpleName());
        boolean top = i == stack.size();
        if (!a.isDestroyed()) {
            c.pause().stop();
            if (a instanceof UnityPlayerActivity) {
                // The plug-in ends the process as the game's activity is destroyed: the app's data is kept first.
                keep();
            }
            c.destroy();
        }
        if (top && !stack.isEmpty()) {
            Activity caller = top();
            if (requestCode >= 0) {
                shadowOf(caller).callOnActivityResult(requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            stack.get(stack.size() - 1).restart().resume();
        }
    }

    private void screen() {
        Activity a = top();
        System.out.println("activity: " + a.getClass().getName());
        float light = a.getWindow().getAttributes().screenBrightness;
        if (light >= 0) {
            System.out.println("brightness: " + Math.round(light * 255) + "/255");
        }
        if (a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f != null && f.isVisible()) {
                    System.out.println("fragment: " + f.getClass().getName());
                }
            }
        }
        texts(a.getWindow().getDecorView(), "  ");
        Dialog d = dialog();
        if (d != null) {
            System.out.println("dialog: " + d.getClass().getName());
            texts(d.getWindow().getDecorView(), "  ");
        }
        for (View w : overlays()) {
            System.out.println("window: " + w.getClass().getName());
            texts(w, "  ");
        }
    }

    private void texts(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) {
                String name = v.getId() > 0 ? "[" + v.getResources().getResourceEntryName(v.getId()) + "] " : "";
                System.out.println(indent + name + s.toString().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }

    private void shot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        root.draw(canvas);
        // The windows over the activity, where their gravity and offsets put them.
        for (View w : overlays()) {
            Rect r = new Rect();
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            Gravity.apply(lp.gravity, w.getWidth(), w.getHeight(), new Rect(0, 0, b.getWidth(), b.getHeight()), lp.x, lp.y, r);
            canvas.save();
            canvas.translate(r.left, r.top);
            w.draw(canvas);
            canvas.restore();
        }
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    /** The player's phone scans the QR code shown last, as the WeChat user of that id. */
    private void scan(String wechatId) throws Exception {
        try (InputStream in = new URL(scanUrl.replace("<id>", URLEncoder.encode(wechatId, StandardCharsets.UTF_8))).openStream()) {
            System.out.println("phone: " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static void copy(Path from, Path to) throws Exception {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (from.relativize(p).startsWith(BACKEND)) {
                    continue;
                } else if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** The device's camera: its pictures are JPEGs of the size set, in one grey. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Camera.Size size = camera.getParameters().getPictureSize();
            Bitmap b = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.RGB_565);
            b.eraseColor(Color.GRAY);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }
}
