package com.p244860950;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.socket.SocketManager;
import com.p244860950.standin.StandIns;
import com.p244860950.yqz.FaceCamera;
import com.p244860950.yqz.R;
import com.p244860950.yqz.zxing.android.CaptureActivity;
import com.p244860950.yqz.zxing.android.CaptureActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: starts the stand-in servers, then the app's launcher activity (or the activity
 * given by -Dactivity with string extras -Dextras=k=v,k2=v2, an int extra as k:int=5), follows the
 * activities the app starts, plays the steps given by -Dsteps (';'-separated: click:ID, click:text=TEXT,
 * type:ID=TEXT, tap:X,Y (screen pixels; X,Y,X2,Y2 a swipe), press:X,Y (a long press), row:LISTID=N (the Nth row of a ListView/GridView, from 0), item:TEXT (the list or grid row showing TEXT), wait:MS, back, allow (the user allows the permissions last asked for), surface:ID (the
 * SurfaceView's surface appears), sms:ID (types into field ID the code the stand-in last texted: the user reads
 * it off their phone), menu:TITLE (picks that item of the popup menu shown last), elsewhere:PHONE:PASSWORD (the account signs in on another phone),
 * scan:TEXT (the camera sees a QR code of TEXT), cover (the lens is covered for the next step), coach:PHONE:PASSWORD:CODE (the
 * car's coach signs in on it from his own phone); -Dlogin=PHONE:PASSWORD signs a student in first, -Dprefs=k=v,k2:int=5
 * sets what earlier screens keep in yunautoUSP; the cameras are FaceCamera's, the camera app answers a picture
 * request with a photo, the gallery holds three photos, the app's services run (their timers on the looper's clock), AsyncTasks end after the screen is drawn, the raw sounds play as
 * half a second), web views tell the app their page's title, and after each step prints the visible texts (a web view's page, what the player gets of its
 * video) and saves a screenshot
 * under target/launch/. Run: mvn -q test -Dtest=Launch [-Dactivity=...] [-Dextras=...] [-Dsteps=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {LocationShadow.class, FaceCamera.class})
public class Launch {

    private Activity current;
    /** The activities under the current one, so back returns to the one below. */
    private final java.util.ArrayDeque<Activity> below = new java.util.ArrayDeque<>();
    /** Each started activity's lifecycle, which the launcher moves on as a device does. */
    private final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> lives = new java.util.HashMap<>();
    private final java.util.Set<Activity> stopped = new java.util.HashSet<>();
    /** Starts the app has made and the launcher has not yet followed, oldest first. */
    private final java.util.ArrayDeque<Intent> pending = new java.util.ArrayDeque<>();
    private int shot;
    /** The app's services that run, by class name, and the number of starts handed to them. */
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
    private int starts;
    /** The app's AsyncTasks: a device draws the screen before their background work ends. */
    private final org.robolectric.android.util.concurrent.PausedExecutorService background = new org.robolectric.android.util.concurrent.PausedExecutorService();

    @Test
    public void run() throws Exception {
        StandIns.start();
        FaceCamera.install();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(background);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its storage mounted
        for (java.lang.reflect.Field raw : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName()
                    + "/" + raw.getInt(null)), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, true)); // the device is on Wi-Fi
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo(); // the device's camera app
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "device.camera";
        camera.activityInfo.name = "device.camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(Gallery.class, android.provider.MediaStore.AUTHORITY);
        com.amap.api.maps2d.MapsInitializer.setNetworkEnable(false); // the 2D map would ask restapi.amap.com to check its key
        if (!System.getProperty("login", "").isEmpty()) LoginAs.student(System.getProperty("login").split(":")[0], System.getProperty("login").split(":")[1]);
        for (String pref : System.getProperty("prefs", "").split(",")) {
            if (pref.isEmpty()) continue;
            String key = pref.substring(0, pref.indexOf('=')), value = pref.substring(pref.indexOf('=') + 1);
            if (key.endsWith(":int")) IApp.putIntValue("yunautoUSP", key.substring(0, key.length() - 4), Integer.parseInt(value));
            else IApp.putStringValue("yunautoUSP", key, value);
        }
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.isEmpty()) continue;
            String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
            if (key.endsWith(":int")) intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            else intent.putExtra(key, value);
        }
        start(intent);
        report("start");
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.trim().isEmpty()) continue;
            play(step.trim());
            report(step.trim());
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // As on a device, the screen on top pauses, the new one starts, and only then the old one stops.
        Activity before = current;
        if (before != null && !stopped.contains(before)) lives.get(before).pause();
        while ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && !below.isEmpty()) end(below.pop());
        org.robolectric.android.controller.ActivityController<? extends Activity> life = Robolectric.buildActivity(type, intent).setup();
        current = life.get();
        lives.put(current, life);
        if (before != null && !before.isFinishing()) {
            below.push(lives.get(before).stop().get());
            stopped.add(before);
        } else if (before != null) {
            end(before);
        }
        settle();
    }

    /** Destroys a closed screen (stopping it first if it is only paused). */
    private void end(Activity screen) {
        if (stopped.remove(screen)) lives.remove(screen).destroy();
        else lives.remove(screen).stop().destroy();
    }

    /** Lets the main looper and the app's worker threads run, and follows started activities. */
    private void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (background.runAll() > 0 || services() || titled(current.getWindow().getDecorView())) continue;
            if (current.isFinishing() && !below.isEmpty()) {
                // A finished screen gives way to the one below, with its result if that one asked.
                Activity done = current;
                if (!stopped.contains(done)) lives.get(done).pause();
                current = below.pop();
                System.out.println("<- " + current.getClass().getName());
                try {
                    shadowOf(current).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notAskedFor) {
                    // started without startActivityForResult: nothing to hand back
                }
                if (!current.isFinishing() && stopped.remove(current)) lives.get(current).restart().resume();
                end(done); // stopped once the screen below shows again
                continue;
            }
            // Robolectric hands the newest start first; a device runs them in the order they were made.
            List<Intent> made = new ArrayList<>();
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) made.add(0, started);
            pending.addAll(made);
            Intent next = pending.poll();
            if (next != null && android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction())) {
                // The camera app: the user takes a picture, saved where the app asked, and returns.
                try (java.io.OutputStream out = current.getContentResolver().openOutputStream((android.net.Uri) next.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
                    jpeg(out, 0xff3a7bd5, 640, 480);
                }
                Thread.sleep(1000); // the user aims and takes it
                System.out.println("-> camera app: picture taken");
                shadowOf(current).receiveResult(next, Activity.RESULT_OK, new Intent());
                continue;
            }
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("-> " + next.getComponent().getClassName());
                start(next);
                return;
            }
            Thread.sleep(50);
        }
        if (current.isFinishing() && below.isEmpty() && lives.containsKey(current)) {
            // The app's last screen closed: as on a device, it is paused, stopped and destroyed.
            System.out.println("<- closed " + current.getClass().getName());
            lives.get(current).pause();
            end(current);
        }
    }

    private void play(String step) throws Exception {
        boolean covered = FaceCamera.covered; // the lens stays covered for the one step after cover
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        switch (verb) {
            case "click":
                View v = find(arg);
                // A tap on a label lands on its nearest clickable parent (a list row).
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                v.performClick();
                break;
            case "type":
                ((EditText) find(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "wait":
                for (long ms = 0; ms < Long.parseLong(arg); ms += 20) tenth(); // the clock moves on five times MS
                break;
            case "tap": // a finger at screen pixels X,Y (as on the screenshots), for a view with no id or text; X,Y,X2,Y2 drags it to X2,Y2
                finger(arg, 0);
                break;
            case "press": // a finger held a second at screen pixels X,Y (a long press)
                finger(arg, 1000);
                break;
            case "sms": // the user types the code last texted to their phone (the stand-in's log is the phone)
                String code = null;
                for (String line : java.nio.file.Files.readAllLines(com.p244860950.standin.Store.LOG.toPath())) {
                    if (line.contains("SMS to ")) code = line.substring(line.length() - 6);
                }
                ((EditText) find(arg)).setText(code);
                break;
            case "menu": // the item titled ARG of the popup menu shown last (a window of its own)
                List<View> windows = org.robolectric.util.ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
                android.widget.ListView items = (android.widget.ListView) on(windows.get(windows.size() - 1), view -> view instanceof android.widget.ListView);
                for (int i = 0; i < items.getAdapter().getCount(); i++) {
                    if (arg.contentEquals(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle())) items.performItemClick(null, i, i);
                }
                break;
            case "row": // a list row by position, row:LISTID=N (an AdapterView's rows take no click of their own)
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) find(arg.substring(0, arg.indexOf('=')));
                int at = Integer.parseInt(arg.substring(arg.indexOf('=') + 1));
                list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, list.getItemIdAtPosition(at));
                break;
            case "item": // a row of an AdapterView by its text: the list's own item click, as a finger gives
                View row = find("text=" + arg);
                while (!(row.getParent() instanceof android.widget.AdapterView)) row = (View) row.getParent();
                android.widget.AdapterView<?> rows = (android.widget.AdapterView<?>) row.getParent();
                int position = rows.getPositionForView(row);
                rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
                break;
            case "elsewhere": // elsewhere:PHONE:PASSWORD, the same account signs in on another phone; this one keeps its token
                String mine = IApp.getStringValue("yunautoUSP", "token_value", "");
                LoginAs.student(arg.split(":")[0], arg.split(":")[1]);
                IApp.putStringValue("yunautoUSP", "token_value", mine);
                break;
            case "surface":
                FaceCamera.surfaceCreated((android.view.SurfaceView) find(arg));
                break;
            case "scan": // scan:TEXT, the camera is held to a QR code of TEXT (a car's code): its preview frame shows it
                shadowOf(FaceCamera.opened).invokePreviewCallback(CaptureActivityTest.frame(CaptureActivityTest.qr(arg, 400)));
                break;
            case "cover": // a finger covers the camera's lens for the next step: a photo taken then shows nothing
                FaceCamera.covered = true;
                break;
            case "coach": // coach:PHONE:PASSWORD:CODE, the car's coach signs in on it from his own phone
                coach(arg.split(":"));
                break;
            case "back":
                View top = roots().get(roots().size() - 1); // the back key goes to the top window: a dialog, or the screen
                top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                break;
            case "allow":
                org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(current).getLastRequestedPermission();
                shadowOf(current.getApplication()).grantPermissions(asked.requestedPermissions);
                current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        settle();
        if (covered) FaceCamera.covered = false;
    }

    /** The app's services, run as on a device: created at their first start, handed each start, destroyed when stopped. */
    @SuppressWarnings("unchecked")
    private boolean services() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean moved = false;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; moved = true) {
            String name = started.getComponent().getClassName();
            if (!services.containsKey(name)) {
                System.out.println("-> service " + name);
                services.put(name, Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), started).create());
                clock(services.get(name).get());
            }
            services.get(name).withIntent(new Intent(started)).startCommand(0, ++starts);
        }
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; moved = true) {
            if (!services.containsKey(stopped.getComponent().getClassName())) continue;
            System.out.println("<- service " + stopped.getComponent().getClassName() + " stopped");
            services.remove(stopped.getComponent().getClassName()).destroy();
        }
        return moved;
    }

    /** A service's java.util.Timers keep real time; on a device they keep its clock, which wait: moves on, so their tasks run on it. */
    private static void clock(Object service) throws Exception {
        List<java.util.TimerTask> tasks = new ArrayList<>();
        for (java.lang.reflect.Field field : service.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            if (field.get(service) instanceof java.util.Timer) ((java.util.Timer) field.get(service)).cancel();
            if (field.get(service) instanceof java.util.TimerTask) tasks.add((java.util.TimerTask) field.get(service));
        }
        for (java.util.TimerTask task : tasks) tick(task);
    }

    /** Runs the task at its period on the main looper's clock until it is cancelled (TimerTask.state 3). */
    private static void tick(java.util.TimerTask task) {
        long period = Math.abs((long) ReflectionHelpers.getField(task, "period"));
        new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> {
            if ((int) ReflectionHelpers.getField(task, "state") == 3) return;
            task.run();
            tick(task);
        }, period);
    }

    /**
     * The car's coach on his own phone with this app: he logs in, his session screen gives his platform number, he
     * scans the car's code and the app signs him in on the platform (0x8601). This phone's account and link stand
     * aside meanwhile; his phone then leaves the link, and the platform keeps his sign-in.
     */
    private void coach(String[] account) throws Exception {
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("yunautoUSP", 0);
        java.util.Map<String, ?> mine = new java.util.HashMap<>(prefs.getAll());
        SocketManager link = BaseActivity.socketManager;
        ReflectionHelpers.setStaticField(SocketManager.class, "mSocketManager", null);
        BaseActivity.socketManager = null;
        LoginAs.student(account[0], account[1]);
        org.robolectric.android.controller.ActivityController<?> info = Robolectric.buildActivity(com.p244860950.yqz.subjectlogic.StudyInfoActivity.class).setup();
        until(() -> info.get().isFinishing());
        org.robolectric.android.controller.ActivityController<CaptureActivity> scan = Robolectric.buildActivity(CaptureActivity.class, new Intent().putExtra("kmtype", 2)).setup();
        scan.get().connectSocket();
        until(() -> BaseActivity.socketManager.getSocketConnect());
        FaceCamera.surfaceCreated(scan.get().findViewById(R.id.preview_view));
        shadowOf(FaceCamera.opened).invokePreviewCallback(CaptureActivityTest.frame(CaptureActivityTest.qr(account[2], 400)));
        Dialog refused = ReflectionHelpers.getField(scan.get(), "mMissDialog");
        until(() -> scan.get().isFinishing() || refused.isShowing());
        System.out.println("coach's phone: " + (scan.get().isFinishing() ? "signed in on the car" : ((TextView) refused.findViewById(R.id.content)).getText()));
        BaseActivity.socketManager.stopSocketManager();
        scan.pause().stop().destroy();
        info.pause().stop().destroy();
        android.content.SharedPreferences.Editor restore = prefs.edit().clear();
        for (java.util.Map.Entry<String, ?> pref : mine.entrySet()) {
            if (pref.getValue() instanceof String) restore.putString(pref.getKey(), (String) pref.getValue());
            if (pref.getValue() instanceof Integer) restore.putInt(pref.getKey(), (Integer) pref.getValue());
            if (pref.getValue() instanceof Long) restore.putLong(pref.getKey(), (Long) pref.getValue());
            if (pref.getValue() instanceof Boolean) restore.putBoolean(pref.getKey(), (Boolean) pref.getValue());
        }
        restore.commit();
        ReflectionHelpers.setStaticField(SocketManager.class, "mSocketManager", link);
        BaseActivity.socketManager = link;
    }

    /** Up to ten seconds of the device's clock, until done holds. */
    private static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) tenth();
    }

    /** A tenth of a second of the device's clock, in 20 ms of real time. */
    private static void tenth() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Thread.sleep(20);
    }

    /** A finger on the top window at X,Y, held for holdMs, then drawn to X2,Y2 if given, and lifted. */
    private void finger(String at, long holdMs) {
        String[] xy = (at + "," + at).split(",");
        float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]), x2 = Float.parseFloat(xy[2]), y2 = Float.parseFloat(xy[3]);
        View root = roots().get(roots().size() - 1);
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(holdMs));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, holdMs + i * 20, android.view.MotionEvent.ACTION_MOVE, x + (x2 - x) * i / 10, y + (y2 - y) * i / 10, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, holdMs + 250, android.view.MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(current.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            android.content.Context owner = d.getContext();
            while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) owner = ((android.content.ContextWrapper) owner).getBaseContext();
            if (d.isShowing() && (owner == current || !(owner instanceof Activity))) roots.add(d.getWindow().getDecorView());
        }
        return roots;
    }

    private View find(String what) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            int id = current.getResources().getIdentifier(what, "id", current.getPackageName());
            View v = what.startsWith("text=") ? on(roots.get(i), view -> view instanceof TextView && what.substring(5).contentEquals(((TextView) view).getText()))
                    : on(roots.get(i), view -> view.getId() == id);
            if (v == null && !what.startsWith("text=")) v = roots.get(i).findViewById(id); // not on the screen, e.g. scrolled away
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view " + what + " on " + current.getClass().getName());
    }

    /** The first view on the screen (shown, not scrolled or paged away) that matches. */
    private View on(View v, java.util.function.Predicate<View> match) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return null;
        if (match.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = on(((ViewGroup) v).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void texts(View v, StringBuilder out) {
        // Robolectric lays a web view out at 0x0 (it draws no page), so its page is shown before the visible-area check.
        if (v instanceof android.webkit.WebView && v.isShown() && shadowOf((android.webkit.WebView) v).getLastLoadedUrl() != null) {
            out.append(page(shadowOf((android.webkit.WebView) v).getLastLoadedUrl())).append(" | ");
        }
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return; // hidden, or scrolled off the screen
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(v instanceof EditText ? "[" + ((TextView) v).getText() + "]" : ((TextView) v).getText()).append(" | ");
        }
        if (v instanceof android.widget.VideoView && shadowOf((android.widget.VideoView) v).getVideoURIString() != null) {
            out.append(video(shadowOf((android.widget.VideoView) v).getVideoURIString())).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The page a device's web view gets: a bundled page or the stand-in's, else null (not found). */
    private static String source(String url) {
        String asset = "file:///android_asset/", server = "http://" + System.getProperty("yqz.server").replaceFirst(":\\d+$", "") + "/";
        if (!url.startsWith(asset) && !url.startsWith(server)) return null;
        try (java.io.InputStream in = url.startsWith(asset) ? RuntimeEnvironment.getApplication().getAssets().open(url.substring(asset.length())) : new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** What the device's web view shows of its page: the text, or that it is not there. */
    private static String page(String url) {
        String html = source(url);
        return "page " + url + ": " + (html == null ? "not found" : html.replaceAll("(?s)<head>.*</head>|<[^>]*>", " ").replaceAll("\\s+", " ").trim());
    }

    /** The web views on the screen and the page each has told the app about. */
    private final java.util.Map<android.webkit.WebView, String> loaded = new java.util.WeakHashMap<>();

    /** As a device's web view, once a page it is given has loaded, tells the app its title; true if it told one. */
    private boolean titled(View v) {
        if (v instanceof android.webkit.WebView) {
            android.webkit.WebView web = (android.webkit.WebView) v;
            String url = shadowOf(web).getLastLoadedUrl();
            if (url == null || url.equals(loaded.put(web, url)) || shadowOf(web).getWebChromeClient() == null) return false;
            java.util.regex.Matcher title = java.util.regex.Pattern.compile("(?s)<title>(.*?)</title>").matcher(String.valueOf(source(url)));
            if (title.find()) shadowOf(web).getWebChromeClient().onReceivedTitle(web, title.group(1).trim());
            return true;
        }
        boolean told = false;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) told |= titled(((ViewGroup) v).getChildAt(i));
        return told;
    }

    /** What the device's player gets when it opens a video: the server's answer. */
    private static String video(String url) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            return "video " + url + ": " + c.getResponseCode() + " " + c.getContentType()
                    + (c.getResponseCode() == 200 ? ", " + c.getInputStream().readAllBytes().length + " bytes" : "");
        } catch (java.io.IOException e) {
            return "video " + url + ": " + e;
        }
    }

    private void report(String step) throws Exception {
        File dir = new File("target/launch");
        dir.mkdirs();
        System.out.println("== " + step + " :: " + current.getClass().getName());
        int n = 0;
        for (View root : roots()) {
            // The frame is drawn first: as on a device, drawing moves on what scrolls by the clock (a pager turning).
            Bitmap bitmap = root.getWidth() > 0 && root.getHeight() > 0 ? Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888) : null;
            if (bitmap != null) root.draw(new Canvas(bitmap));
            StringBuilder out = new StringBuilder();
            texts(root, out);
            System.out.println((n == 0 ? "screen: " : "dialog: ") + out);
            if (bitmap != null) {
                File png = new File(dir, String.format("%02d-%d.png", shot, n));
                try (FileOutputStream stream = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                }
                System.out.println("screenshot: " + png.getPath());
            }
            n++;
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        shot++;
    }

    /** A photo of one colour, written as a JPEG. */
    private static void jpeg(java.io.OutputStream out, int colour, int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    /** The device's media store (content://media) with three photos in its gallery, kept in SQLite as the system keeps them. */
    public static class Gallery extends android.content.ContentProvider {
        private android.database.sqlite.SQLiteDatabase files;

        @Override
        public boolean onCreate() {
            files = android.database.sqlite.SQLiteDatabase.create(null);
            files.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, media_type INTEGER, width INTEGER, height INTEGER,"
                    + " duration INTEGER, _size INTEGER, orientation INTEGER, bucket_id INTEGER, bucket_display_name TEXT, _display_name TEXT, date_added INTEGER)");
            files.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER, kind INTEGER)"); // none made yet
            File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
            camera.mkdirs();
            int[] colours = {0xffe53935, 0xff43a047, 0xfffdd835};
            for (int i = 0; i < colours.length; i++) {
                File photo = new File(camera, "IMG_" + (i + 1) + ".jpg");
                try (FileOutputStream out = new FileOutputStream(photo)) {
                    jpeg(out, colours[i], 480, 480);
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
                files.execSQL("INSERT INTO files VALUES (?, ?, 'image/jpeg', 1, 480, 480, 0, ?, 0, 1, 'Camera', ?, ?)",
                        new Object[] {i + 1, photo.getPath(), photo.length(), photo.getName(), System.currentTimeMillis() / 1000});
            }
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, android.os.Bundle args, android.os.CancellationSignal signal) {
            args = args == null ? android.os.Bundle.EMPTY : args;
            String sql = android.database.sqlite.SQLiteQueryBuilder.buildQueryString(false, "files", projection,
                    args.getString(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION), null, null, args.getString(android.content.ContentResolver.QUERY_ARG_SQL_SORT_ORDER), null);
            String limit = args.getString(android.content.ContentResolver.QUERY_ARG_SQL_LIMIT);
            return files.rawQuery(limit == null ? sql : sql + " LIMIT " + limit, args.getStringArray(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS));
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return files.query(uri.getPath().endsWith("thumbnails") ? "thumbnails" : "files", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return android.content.ContentUris.withAppendedId(uri, files.insert("files", null, values));
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
            return files.delete("files", selection, selectionArgs);
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs) {
            return files.update("files", values, selection, selectionArgs);
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            try (android.database.Cursor row = files.rawQuery("SELECT _data FROM files WHERE _id = ?", new String[] {uri.getLastPathSegment()})) {
                if (!row.moveToFirst()) throw new java.io.FileNotFoundException(uri.toString());
                return android.os.ParcelFileDescriptor.open(new File(row.getString(0)), android.os.ParcelFileDescriptor.parseMode(mode));
            }
        }
    }
}
