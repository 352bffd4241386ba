package com.zalralor.app_1261;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the device and the user for the app under Robolectric: starts activities the app asks for,
 * hands results back, lets time pass while the app's threads work, taps what a label names, and
 * shows each screen (texts printed, picture saved). Media, location and permissions are those of a
 * device that has them.
 */
public class Host {
    /** One started activity: its controller, who asked for it and with what request code. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;
        final Intent intent;

        Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode, Intent intent) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    /**
     * Bottom screen first; the last entry is the top.
     */
    private final List<Entry> stack = new ArrayList<Entry>();
    private Activity anyActivity;
    /**
     * The newest Host. dialog() and the search shadow reach it through this field, so only the
     * last one built is served.
     */
    private static Host active;
    private final File screens;
    /**
     * Printing and saving happen only when a folder for screens is given; otherwise the host is
     * silent.
     */
    private final boolean print;
    private int shots;
    private Object lastShown;
    private List<String> lastTexts;
    /**
     * Every intent without a component, in the order the app sent them.
     */
    public final List<Intent> external = new ArrayList<Intent>();
    /** Intents that left the app, with who asked and the request code, for the app that answers them. */
    private final List<Entry> outside = new ArrayList<Entry>();
    /** The band's server (the backend stand-in), which sends pushes; set by whoever started it. */
    public com.zalralor.backend.BackendServer backend;
    /**
     * How many of the app's toasts are already printed.
     */
    private int toasts;
    private final java.util.Set<android.app.Notification> notes = new java.util.HashSet<android.app.Notification>();
    /** The activity the platform's search box is open for, and the data the app gave it. */
    private android.content.ComponentName searchBox;
    private android.os.Bundle searchData;
    /** The page the browser engine shows in a web view: its form's fields, button and target. */
    private final java.util.Map<android.webkit.WebView, String> loaded = new java.util.WeakHashMap<android.webkit.WebView, String>();
    private android.webkit.WebView pageView;
    private final java.util.Map<String, String> formFields = new java.util.LinkedHashMap<String, String>();
    private String formButton;
    private String formAction;
    /** Services the app started, and the home-screen widget once placed (shown while on the launcher). */
    private final java.util.Map<Class<?>, org.robolectric.android.controller.ServiceController<?>> services =
            new java.util.HashMap<Class<?>, org.robolectric.android.controller.ServiceController<?>>();
    /**
     * Start ids run 1, 2, 3... across all services.
     */
    private int startIds;
    /**
     * -1 until "widget" places one.
     */
    private int widgetId = -1;
    private boolean onLauncher;
    /** The device's media store, which holds one picture from the start. */
    private final DeviceMedia media;

    public Host(File screens) {
        // Set first, so the shadows see this host while the rest of the setup runs.
        active = this;
        this.screens = screens;
        this.print = screens != null;
        // Old pictures are removed so a run's files number from 01 with no leftovers.
        if (print && screens.isDirectory()) {
            for (File old : screens.listFiles()) {
                old.delete();
            }
        }
        if (Boolean.getBoolean("log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // The native graphics library starts on this thread before the app's threads use it.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        android.graphics.BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
        try {
            File file = File.createTempFile("warm", ".png");
            java.nio.file.Files.write(file.toPath(), png.toByteArray());
            Bitmap.createBitmap(android.graphics.BitmapFactory.decodeFile(file.getPath()), 0, 0, 1, 1);
            new Canvas(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)).drawPath(new android.graphics.Path(), new android.graphics.Paint());
            file.delete();
            // Registered under the media store's authority, so the app's resolver calls on that
            // authority reach DeviceMedia.
            media = Robolectric.setupContentProvider(DeviceMedia.class, android.provider.MediaStore.AUTHORITY);
            // The picture present from the start, so "pick" has one even before any shot.
            media.file(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg"), 0xFF2E8B57);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device runs the app's bound service when a screen binds it.
        android.app.Service music = Robolectric.buildService(com.zalralor.streaming.MediaPlayerService.class).create().get();
        // The service is built once and onBind called once, so every bind of any screen gets that
        // one binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.zalralor.streaming.MediaPlayerService.class), music.onBind(null));
        // A browser that opens web links, and a dialer for phone numbers.
        for (String[] viewer : new String[][] {{"org.example.browser", "http", "https"}, {"org.example.dialer", "tel"}}) {
            // Each viewer's activity is its package name with ".Main" appended.
            android.content.ComponentName component = new android.content.ComponentName(viewer[0], viewer[0] + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Index 0 is the package name; the rest are the schemes the filter takes.
            for (int i = 1; i < viewer.length; i++) {
                filter.addDataScheme(viewer[i]);
            }
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        // Every media source reports 180000 ms (3 minutes) long and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.7139);
        here.setLongitude(-9.1394);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Besides the last known fix, the same place is sent to listeners already registered.
        shadowOf(lm).simulateLocation(here);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Starts an activity as the launcher would, then lets the app run. */
    public Activity launch(Intent intent) throws Exception {
        start(intent, null, -1);
        settle();
        return top();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity caller, int requestCode) throws Exception {
        // An intent naming no component leaves the app. It is kept with its caller and request
        // code so "scan", "shoot" and "pick" can answer it.
        if (intent.getComponent() == null) {
            external.add(intent);
            outside.add(new Entry(null, caller, requestCode, intent));
            say("[outside the app] " + intent);
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Under CLEAR_TOP, the screens above the newest instance of the class are finished and
        // their results handed back. That instance then gets the intent and resumes, and no new
        // one is built.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().getClass() == cls) {
                    while (stack.size() > i + 1) {
                        finishTop();
                    }
                    stack.get(i).controller.newIntent(intent).resume();
                    return;
                }
            }
        }
        if (!stack.isEmpty()) {
            // The screen under a new one is paused first, as on a device.
            stack.get(stack.size() - 1).controller.pause();
        }
        // Opening a screen leaves the launcher, so the widget is no longer what is shown.
        onLauncher = false;
        say("-> " + cls.getSimpleName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(new Entry(controller, caller, requestCode, intent));
        // Kept only as a handle for reading the for-result record in settle(), and always the
        // newest activity built.
        anyActivity = controller.get();
        // setup() takes the new screen through create, start and resume to visible.
        controller.setup();
    }

    private void finishTop() {
        Entry done = stack.remove(stack.size() - 1);
        ShadowActivity shadow = shadowOf(done.controller.get());
        done.controller.pause().stop().destroy();
        // A result goes back only to a screen that asked for one (request code 0 or more), and it
        // carries the asking intent so the caller can match it.
        if (done.caller != null && done.requestCode >= 0) {
            shadowOf(done.caller).receiveResult(done.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
        // A screen below that is finishing too is left paused; the next pass of settle() closes
        // it.
        if (!stack.isEmpty() && !stack.get(stack.size() - 1).controller.get().isFinishing()) {
            stack.get(stack.size() - 1).controller.resume();
        }
    }

    /** Lets the app run: time passes, started activities open, finished ones close. */
    public void settle() throws Exception {
        int quiet = 0;
        // The loop runs at most 900 rounds, each 100 ms of main-looper time plus 40 ms of real
        // time, so up to 90 s of looper time. It stops early after 30 quiet rounds in a row, which
        // is 3 s of looper time with nothing opened, closed or started and no app thread at work.
        for (int round = 0; round < 900 && quiet < 30; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Background threads run on real time, not the looper's clock, so each round really
            // waits for them to move on.
            Thread.sleep(40);
            if (top() != null) {
                // Surfaces and web views are looked for every round, since a screen can add them
                // late.
                makeSurfaces(top().getWindow().getDecorView());
                browse(top().getWindow().getDecorView());
            }
            boolean changed = false;
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // One started service is run per round; a second waits for the next round.
            if (service != null) {
                runService(service);
                changed = true;
            }
            // A finishing screen anywhere in the stack closes together with every screen above it,
            // top first, so each result reaches its caller before that caller closes.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().isFinishing()) {
                    while (stack.size() > i) {
                        finishTop();
                    }
                    changed = true;
                    break;
                }
            }
            // Every start is recorded twice (plain and for-result); both are taken together.
            Intent plain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (plain != null) {
                ShadowActivity.IntentForResult next = shadowOf(anyActivity).getNextStartedActivityForResult();
                // The caller is whatever AppContext reports as current. The request code is -1
                // when no for-result record came with the start, so no result goes back.
                start(plain, com.zalralor.helpers.AppContext.currentActivity(), next == null ? -1 : next.requestCode);
                changed = true;
            }
            // Any change, or any app thread still working, starts the quiet count again.
            quiet = changed || appThreadsBusy() ? 0 : quiet + 1;
        }
        show();
    }

    /** Whether a thread other than this one is running (or sleeping in) the app's code. */
    private static boolean appThreadsBusy() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : t.getValue()) {
                // Frames of the band's server never count, so its own waiting threads cannot keep
                // settle() from ending.
                if (frame.getClassName().startsWith("com.zalralor.") && !frame.getClassName().startsWith("com.zalralor.backend.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The dialog on top: the last shown that still shows, over the screen on top (or its tab child). */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        Activity top = active == null ? null : active.top();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                android.content.Context c = shown.get(i).getContext();
                // Walks wrapper contexts down to the activity the dialog was made from.
                while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
                    c = ((android.content.ContextWrapper) c).getBaseContext();
                }
                // With no host running, any showing dialog counts. A dialog not tied to an
                // activity also counts. Otherwise its activity must be the top screen, or the top
                // screen must be its parent, as for a tab's child.
                if (top == null || !(c instanceof Activity) || c == top || ((Activity) c).getParent() == top) {
                    return shown.get(i);
                }
            }
        }
        return null;
    }

    /** Prints and saves what is on screen, once per screen or dialog. */
    public void show() throws Exception {
        news();
        Dialog dialog = dialog();
        // The widget is what is shown only while the launcher is up, and then it comes before any
        // dialog.
        View widget = onLauncher ? widget() : null;
        Object shown = widget != null ? widget : dialog != null ? dialog : top();
        if (shown == null) {
            return;
        }
        View root = widget != null ? widget
                : shown instanceof Dialog ? ((Dialog) shown).getWindow().getDecorView() : top().getWindow().getDecorView();
        String name = widget != null ? "widget" : shown instanceof Dialog ? "dialog" : top().getClass().getSimpleName();
        List<String> texts = new ArrayList<String>();
        texts(root, texts);
        // An unchanged screen is neither printed nor saved again, so shot numbers count only
        // distinct screens.
        if (shown == lastShown && texts.equals(lastTexts)) {
            return;
        }
        lastShown = shown;
        lastTexts = texts;
        shots++;
        say(String.format("== %02d %s: %s", shots, name, String.join(" | ", texts)));
        if (print) {
            // Behind a dialog the top screen is drawn, and the dialog's own view is drawn over it.
            // Files are named like "03-dialog.png".
            save(widget != null ? widget : top().getWindow().getDecorView(), shown instanceof Dialog ? root : null,
                    new File(screens, String.format("%02d-%s.png", shots, name)));
        }
    }

    private void say(String line) {
        if (print) {
            System.out.println(line);
        }
    }

    /** The first shown view of a kind, in screen order. */
    public static View find(View v, Class<?> kind) {
        // A view that is not visible hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (kind.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts a person sees, in screen order. */
    public static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Newlines become spaces so each screen prints on one line. A content description is used
        // only for a leaf view without text.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString().replace('\n', ' '));
        } else if (v.getContentDescription() != null && !(v instanceof ViewGroup)) {
            out.add("[" + v.getContentDescription() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The screen as the window laid it out, with the dialog (if any) centred over it. */
    public static void save(View screen, View dialog, File file) throws Exception {
        // createBitmap rejects a width or height of 0, as a view has before layout, so each side
        // is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            // Dims the screen with black at alpha 0x99 (153 of 255). The shift centres the dialog:
            // a 400 px dialog on a 480 px screen moves 40 px right.
            canvas.drawColor(0x99000000);
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Taps what the label names: a part of the device (see device()), a dialog's button or row, a view
     * or list row of the screen (text or content description), the web page's form button, an
     * options-menu item or a notification; on the launcher, the widget's views. Then lets the app run.
     */
    public void tap(String label) throws Exception {
        Dialog dialog = dialog();
        // With a dialog up, back goes to the dialog and not the screen.
        if ("back".equals(label) && dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else if ("back".equals(label)) {
            Activity a = top();
            a.onBackPressed();
            // The platform's default back finishes a screen that is not its task's root; here each
            // screen is a root, so that default is applied by hand.
            if (!a.isFinishing() && stack.size() > 1
                    && a.getClass().getMethod("onBackPressed").getDeclaringClass() == Activity.class) {
                a.finish();
            }
        } else if (label.matches("#\\d+")) {
            // "#N": the Nth row or tile of the screen's first list, grid or gallery.
            AdapterView<?> list = (AdapterView<?>) find(top().getWindow().getDecorView(), AdapterView.class);
            int position = Integer.parseInt(label.substring(1));
            // The child index is the position less the first shown position. With row 3 first on
            // screen, "#5" taps child 2, so the row must be on screen.
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        } else if (!device(label) && !(onLauncher ? tapView(widget(), label) : tapDialog(label)
                || tapView(top().getWindow().getDecorView(), label) || tapPage(label) || tapMenu(label)) && !tapNotification(label)
                && !press(byId(dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(), label))) {
            throw new AssertionError("nothing labelled \"" + label + "\" on " + top().getClass().getSimpleName());
        }
        say("-- tapped " + label);
        // Cleared so the screen is printed after every tap, even when nothing on it changed.
        lastShown = null;
        settle();
    }

    private boolean tapDialog(String label) {
        Dialog dialog = dialog();
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        if (dialog instanceof AlertDialog) {
            // An AlertDialog's own buttons are matched by their text before its other views.
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                android.widget.Button b = ((AlertDialog) dialog).getButton(which);
                if (b != null && b.getVisibility() == View.VISIBLE && label.equals(b.getText().toString())) {
                    b.performClick();
                    return true;
                }
            }
        }
        return tapView(dialog.getWindow().getDecorView(), label);
    }

    private static boolean tapView(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Only the whole text or content description matches, never a part.
        boolean named = (v instanceof TextView && label.equals(((TextView) v).getText().toString()))
                || (v.getContentDescription() != null && label.equals(v.getContentDescription().toString()));
        if (named) {
            return press(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tapView(((ViewGroup) v).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first shown view whose id has this resource name, or null. */
    private static View byId(View v, String name) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (name.equals(idName(v))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byId(((ViewGroup) v).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The resource name of the view's id, or "" when it has none of the app's or the platform's. */
    private static String idName(View v) {
        // The top byte of an id is its package: 0x7f0a0012 >> 24 is 0x7f for the app and 0x01 for
        // the platform. NO_ID (-1) gives -1 and generated ids give 0, so both read as having no
        // name.
        return (v.getId() >> 24) > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
    }

    /** A finger's tap on the view: the view, its row or the first parent that takes clicks gets it. */
    private static boolean press(View v) {
        if (v == null) {
            return false;
        }
        // A view that takes no clicks is offered the raw touch first, and that counts only when it
        // handles both the down and the up.
        if (!v.isClickable() && touch(v)) {
            return true;
        }
        View child = v;
        // Climbs from the view. The first child on the way with a click listener gets the tap. At
        // the first list it meets, the row gets an item click, and the climb stops there whether
        // or not the list took it.
        for (View p = v.getParent() instanceof View ? (View) v.getParent() : null; p != null;
                child = p, p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (child.hasOnClickListeners()) {
                // A row (or a view in it) that takes clicks itself gets the tap, not the list.
                return child.performClick();
            }
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int position = list.getPositionForView(child);
                if (list.performItemClick(child, position, list.getItemIdAtPosition(position))) {
                    return true;
                }
                break;
            }
        }
        // Fallback: the view or its nearest ancestor that is clickable or has a listener.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isClickable() || c.hasOnClickListeners()) {
                // A check box toggles itself on a click, with or without a listener.
                return c.performClick() || c instanceof android.widget.Checkable;
            }
        }
        // When nothing up the chain takes clicks, the view's own click is all that is left.
        return v.performClick();
    }

    /** The display makes the surface each SurfaceView on screen asks for, once. */
    private final java.util.Set<Object> surfaces = new java.util.HashSet<Object>();

    private void makeSurfaces(View v) {
        if (v instanceof android.view.SurfaceView) {
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder =
                    ((org.robolectric.shadows.ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(v)).getFakeSurfaceHolder();
            for (android.view.SurfaceHolder.Callback callback : new ArrayList<android.view.SurfaceHolder.Callback>(holder.getCallbacks())) {
                // The set keeps each callback from being told twice across rounds, since settle()
                // walks the screen every round.
                if (surfaces.add(callback)) {
                    callback.surfaceCreated(holder);
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                makeSurfaces(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** The device's camera (named in robolectric.properties): a picture taken is a real 640x480 JPEG of its scene. */
    @org.robolectric.annotation.Implements(android.hardware.Camera.class)
    public static class DeviceCamera extends org.robolectric.shadows.ShadowCamera {
        static final int SCENE = 0xFF3366AA;

        @org.robolectric.annotation.Implementation
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw,
                android.hardware.Camera.PictureCallback jpeg) {
            if (jpeg != null) {
                // Only the JPEG callback is called; the shutter and raw callbacks never are, and
                // no camera is passed.
                jpeg.onPictureTaken(jpeg(SCENE), null);
            }
        }

        static byte[] jpeg(int colour) {
            Bitmap scene = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            scene.eraseColor(colour);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            // JPEG at quality 90.
            scene.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return out.toByteArray();
        }
    }

    /** The device's media store: the pictures it holds, oldest first, each row with its file's path (DATA). */
    public static class DeviceMedia extends android.content.ContentProvider {
        /**
         * Row ids are the index plus 1, so uri id N is images.get(N - 1). Nothing is ever deleted,
         * so ids stay 1..n.
         */
        final List<android.content.ContentValues> images = new ArrayList<android.content.ContentValues>();

        /** A picture of one colour written to the file and filed here, as the camera app files what it takes. */
        void file(File file, int colour) throws java.io.IOException {
            file.getParentFile().mkdirs();
            java.nio.file.Files.write(file.toPath(), DeviceCamera.jpeg(colour));
            call("scan_file", file.getPath(), null);
        }

        /** The media scanner's ask ("scan_file", a file's path): the path filed, or found where it is filed already,
         *  and that row's content uri answered under EXTRA_STREAM. */
        @Override
        public synchronized android.os.Bundle call(String method, String path, android.os.Bundle extras) {
            if (!method.equals("scan_file")) {
                return super.call(method, path, extras);
            }
            android.net.Uri uri = null;
            // A path already filed gets its existing row, never a second one.
            for (android.content.ContentValues image : images) {
                if (path.equals(image.getAsString(android.provider.MediaStore.Images.Media.DATA))) {
                    uri = android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            image.getAsLong(android.provider.BaseColumns._ID));
                }
            }
            if (uri == null) {
                android.content.ContentValues image = new android.content.ContentValues();
                image.put(android.provider.MediaStore.Images.Media.DATA, path);
                image.put(android.provider.MediaStore.Images.Media.TITLE, new File(path).getName());
                uri = insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            }
            android.os.Bundle answer = new android.os.Bundle();
            answer.putParcelable(Intent.EXTRA_STREAM, uri);
            return answer;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public synchronized android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection != null ? projection : new String[] {android.provider.BaseColumns._ID,
                    android.provider.MediaStore.Images.Media.DATA, android.provider.MediaStore.Images.Media.TITLE};
            android.database.MatrixCursor rows = new android.database.MatrixCursor(columns);
            for (android.content.ContentValues image : images) {
                // A uri ending in digits selects the row with that id; any other uri, such as
                // EXTERNAL_CONTENT_URI, lists every row. Columns a row lacks come out null.
                if (!android.text.TextUtils.isDigitsOnly(uri.getLastPathSegment())
                        || uri.getLastPathSegment().equals(image.getAsString(android.provider.BaseColumns._ID))) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        row[i] = image.get(columns[i]);
                    }
                    rows.addRow(row);
                }
            }
            return rows;
        }

        @Override
        public synchronized android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            android.content.ContentValues image = new android.content.ContentValues(values);
            image.put(android.provider.BaseColumns._ID, images.size() + 1);
            images.add(image);
            // The answer is built on the uri given, with the new row's id.
            return android.content.ContentUris.withAppendedId(uri, images.size());
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Every uri is typed as a JPEG picture.
            return "image/jpeg";
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The device's picture gallery (named in robolectric.properties): a saved image is filed in the media store. */
    @org.robolectric.annotation.Implements(android.provider.MediaStore.Images.Media.class)
    public static class DeviceGallery {
        @org.robolectric.annotation.Implementation
        protected static String insertImage(android.content.ContentResolver resolver, String path, String name, String description) {
            android.content.ContentValues image = new android.content.ContentValues();
            image.put(android.provider.MediaStore.Images.Media.DATA, path);
            image.put(android.provider.MediaStore.Images.Media.TITLE, name);
            image.put(android.provider.MediaStore.Images.Media.DESCRIPTION, description);
            // The content uri of the new row, as a string.
            return String.valueOf(resolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image));
        }
    }

    /** A finger down and up on the view: true when the view itself took it. */
    private static boolean touch(View v) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0);
        // The non-short-circuit & sends the up even when the down was refused, so the view never
        // stays pressed. The touch lands at (1,1) in the view's own coordinates, and the up comes
        // 50 ms after the down.
        return v.dispatchTouchEvent(down) & v.dispatchTouchEvent(up);
    }

    /** Taps the options-menu item so titled, with no settling after it. */
    boolean tapMenu(String label) throws Exception {
        Activity activity = top();
        Menu menu = shadowOf(activity).getOptionsMenu();
        if (menu == null) {
            // With no menu built yet, the screen is asked to build one and the looper is run until
            // it has.
            activity.invalidateOptionsMenu();
            shadowOf(Looper.getMainLooper()).idle();
            menu = shadowOf(activity).getOptionsMenu();
        }
        if (menu == null) {
            // The bar's overflow, filled by the activity as the platform fills it when it opens.
            menu = new android.widget.PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
            activity.onCreateOptionsMenu(menu);
            activity.onPrepareOptionsMenu(menu);
        }
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (label.equals(String.valueOf(item.getTitle()))) {
                // The menu item's own invoke: its click listener, else the activity's selection.
                if (!(Boolean) item.getClass().getMethod("invoke").invoke(item)) {
                    activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The device's own parts that a label names: "widget" (the launcher places the app's widget),
     * "airplane mode" and "low storage" (the system's broadcasts), "scan:text" (the scanner app
     * answers), "shoot" (the camera app takes the picture asked for), "pick" (the picture picker
     * gives the newest picture), "push:message|link" (the band's server sends a push) and
     * "field=text" (typing).
     */
    private boolean device(String label) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (label.equals("widget")) {
            widgetId = shadowOf(android.appwidget.AppWidgetManager.getInstance(app))
                    .createWidget(com.zalralor.widget.MoroWidgetProvider.class, R.layout.morowidget_provider);
            onLauncher = true;
        } else if (label.equals("airplane mode")) {
            // Toggles: on when the setting reads 0, off otherwise. The broadcast carries the new
            // state under "state".
            boolean on = android.provider.Settings.System.getInt(app.getContentResolver(),
                    android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 0;
            android.provider.Settings.System.putInt(app.getContentResolver(), android.provider.Settings.System.AIRPLANE_MODE_ON, on ? 1 : 0);
            app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", on));
            say("-- airplane mode " + (on ? "on" : "off"));
        } else if (label.equals("low storage")) {
            app.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        } else if (label.startsWith("scan:")) {
            answer(asked("com.google.zxing.client.android.SCAN"), new Intent()
                    .putExtra("SCAN_RESULT", label.substring(5)).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        } else if (label.equals("shoot")) {
            Entry asked = asked(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // The picture is written at the path the app gave in EXTRA_OUTPUT and filed; the
            // answer carries no data.
            media.file(new File(((android.net.Uri) asked.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()),
                    DeviceCamera.SCENE);
            answer(asked, null);
        } else if (label.equals("pick")) {
            // The newest picture, whose id equals the row count.
            answer(asked(Intent.ACTION_GET_CONTENT), new Intent().setData(android.content.ContentUris.withAppendedId(
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media.images.size())));
        } else if (label.startsWith("push:")) {
            // "push:Hello|more" sends message "Hello" with "more" after the first "|", or "" when
            // no "|" is given. The backend field must be set before any push.
            String[] push = label.substring(5).split("\\|", 2);
            int sent = backend.push(app.getString(R.string.app_id), push[0], push.length > 1 ? push[1] : "");
            say("-- the band's server pushed to " + sent + " device(s)");
        } else if (label.contains("=")) {
            // Split at the first "=", so "note=a=b" types "a=b" into "note".
            type(label.substring(0, label.indexOf('=')), label.substring(label.indexOf('=') + 1));
        } else {
            return false;
        }
        return true;
    }

    /** The latest request for a result that left the app with this action (the app that answers it has it). */
    private Entry asked(String action) {
        for (int i = outside.size() - 1; i >= 0; i--) {
            // Only requests made for a result count, newest first. With none, the test fails.
            if (action.equals(outside.get(i).intent.getAction()) && outside.get(i).requestCode >= 0) {
                return outside.get(i);
            }
        }
        throw new AssertionError("no " + action + " was asked for");
    }

    /** The app that took the request answers it: RESULT_OK with this data. */
    private void answer(Entry asked, Intent result) {
        // Removed so each request is answered at most once.
        outside.remove(asked);
        shadowOf(asked.caller).receiveResult(asked.intent, Activity.RESULT_OK, result);
    }

    /**
     * Typing: the search box's text, a field of the web page shown, the date (YYYY-MM-DD) of the shown
     * dialog's date picker, or the EditText (dialog first) so hinted or named; on a Spinner so named,
     * the entry whose text, trimmed, is the text is chosen.
     */
    private void type(String name, String text) throws Exception {
        Activity top = top();
        // The box takes one query and then closes.
        if (name.equals("search") && searchBox != null) {
            Intent search = new Intent(Intent.ACTION_SEARCH).setComponent(searchable()).putExtra(android.app.SearchManager.QUERY, text);
            if (searchData != null) {
                search.putExtra(android.app.SearchManager.APP_DATA, searchData);
            }
            searchBox = null;
            top.startActivity(search);
            return;
        }
        // Form fields are typed only while that page's web view is the screen's first shown web
        // view.
        if (formFields.containsKey(name) && pageView == find(top.getWindow().getDecorView(), android.webkit.WebView.class)) {
            formFields.put(name, text);
            return;
        }
        Dialog dialog = dialog();
        View picker = dialog == null ? null : find(dialog.getWindow().getDecorView(), android.widget.DatePicker.class);
        if (name.equals("date") && picker != null) {
            String[] date = text.split("-");
            ((android.widget.DatePicker) picker).updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
            return;
        }
        // A field in the dialog wins over one of the same name on the screen behind it.
        android.widget.EditText field = dialog == null ? null : field(dialog.getWindow().getDecorView(), name);
        if (field == null) {
            field = field(top.getWindow().getDecorView(), name);
        }
        if (field == null) {
            View spinner = byId(top.getWindow().getDecorView(), name);
            for (int i = 0; spinner instanceof android.widget.Spinner && i < ((android.widget.Spinner) spinner).getCount(); i++) {
                // A Spinner entry is chosen by its trimmed text. With no match, the search ends in
                // the failure below.
                if (String.valueOf(((android.widget.Spinner) spinner).getItemAtPosition(i)).trim().equals(text)) {
                    ((android.widget.Spinner) spinner).setSelection(i);
                    return;
                }
            }
            throw new AssertionError("no field \"" + name + "\" on " + top.getClass().getSimpleName());
        }
        // Focus first, as a finger on the field would give it.
        field.requestFocus();
        field.setText(text);
    }

    private static android.widget.EditText field(View v, String name) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof android.widget.EditText) {
            // An EditText is matched by its hint or by its id's name.
            return name.equals(String.valueOf(((android.widget.EditText) v).getHint())) || name.equals(idName(v))
                    ? (android.widget.EditText) v : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.EditText found = field(((ViewGroup) v).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The searchable activity the platform starts: the one the activity, else the app, names in the manifest. */
    private android.content.ComponentName searchable() throws Exception {
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = searchBox.getPackageName();
        android.os.Bundle meta = pm.getActivityInfo(searchBox, android.content.pm.PackageManager.GET_META_DATA).metaData;
        String name = meta == null ? null : meta.getString("android.app.default_searchable");
        if (name == null) {
            // Without the activity's own entry, the app's is used. A name starting with "." is
            // relative to the package.
            name = pm.getApplicationInfo(pkg, android.content.pm.PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable");
        }
        return new android.content.ComponentName(pkg, name.startsWith(".") ? pkg + name : name);
    }

    /** Prints what the device showed since last time: toasts and notifications. */
    private void news() {
        List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Each toast is printed once, counted across the app's whole list.
        for (; toasts < shown.size(); toasts++) {
            say("== toast: " + org.robolectric.util.ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
        }
        for (android.service.notification.StatusBarNotification bar : notifications()) {
            // Notifications are remembered by object, so one posted again as a new object is
            // printed again.
            if (notes.add(bar.getNotification())) {
                say("== notification: " + String.join(" | ", texts(bar.getNotification())));
            }
        }
    }

    /** What the status bar shows of a notification: its title and text, else its ticker. */
    private static List<String> texts(android.app.Notification n) {
        List<String> out = new ArrayList<String>();
        for (String key : new String[] {android.app.Notification.EXTRA_TITLE, android.app.Notification.EXTRA_TEXT}) {
            if (n.extras.getCharSequence(key) != null) {
                out.add(n.extras.getCharSequence(key).toString());
            }
        }
        // The ticker is shown only when there is no title or text.
        if (out.isEmpty() && n.tickerText != null) {
            out.add(n.tickerText.toString());
        }
        return out;
    }

    private static android.service.notification.StatusBarNotification[] notifications() {
        return shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    /** A tap on a notification that shows the label: its intent is sent, and it goes if it auto-cancels. */
    private boolean tapNotification(String label) throws Exception {
        for (android.service.notification.StatusBarNotification bar : notifications()) {
            android.app.Notification n = bar.getNotification();
            if (texts(n).contains(label)) {
                n.contentIntent.send();
                // Only an auto-cancel notification goes away when tapped.
                if ((n.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
                    ((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                            .getSystemService(Context.NOTIFICATION_SERVICE)).cancel(bar.getTag(), bar.getId());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the text after "url=" up to the next quote, as in a refresh tag's content attribute.
     */
    private static final java.util.regex.Pattern REFRESH = java.util.regex.Pattern.compile("url=([^\"]+)\"");

    /** The browser engine loads what the app asked a shown web view to load. */
    private void browse(View screen) throws Exception {
        android.webkit.WebView web = (android.webkit.WebView) find(screen, android.webkit.WebView.class);
        String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
        // Each address is loaded once per web view. Weak keys let a closed view's entry go.
        if (url != null && !url.equals(loaded.get(web))) {
            loaded.put(web, url);
            load(web, url, null);
        }
    }

    /**
     * Fetches a page (posting the form, if any) and follows its refreshes, each offered first to the
     * app's own WebViewClient; the client is told of each page started, and the page that stays is
     * shown and the client told it finished.
     */
    private void load(android.webkit.WebView web, String url, String form) throws Exception {
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // At most 10 fetches per load; after 10 refreshes it stops without showing a page.
        for (int hops = 0; hops < 10; hops++) {
            if (client != null) {
                client.onPageStarted(web, url, null);
            }
            String page;
            try {
                java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                // Waits 2 s to connect and 10 s to read before the page counts as not loaded.
                c.setConnectTimeout(2000);
                c.setReadTimeout(10000);
                if (form != null) {
                    c.setDoOutput(true);
                    c.getOutputStream().write(form.getBytes("UTF-8"));
                    // The form is posted only on the first fetch; each refresh after it is a plain
                    // get.
                    form = null;
                }
                page = new String(c.getInputStream().readAllBytes(), "UTF-8");
            } catch (java.io.IOException e) {
                say("== page " + url + ": not loaded (" + e + ")");
                return;
            }
            java.util.regex.Matcher refresh = REFRESH.matcher(page);
            if (!refresh.find()) {
                pageView = web;
                formFields.clear();
                formButton = null;
                java.util.regex.Matcher action = java.util.regex.Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(page);
                // The form's action is resolved against the page's address. With no form, the page
                // posts to itself.
                formAction = action.find() ? new java.net.URL(new java.net.URL(url), action.group(1)).toString() : url;
                java.util.regex.Matcher input = java.util.regex.Pattern.compile("<input([^>]*)>").matcher(page);
                while (input.find()) {
                    java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(input.group(1));
                    java.util.regex.Matcher value = java.util.regex.Pattern.compile("value=\"([^\"]*)\"").matcher(input.group(1));
                    // A submit input is the button, labelled by its value or "Submit". Any other
                    // named input is a field holding its starting value.
                    if (input.group(1).contains("type=\"submit\"")) {
                        formButton = value.find() ? value.group(1) : "Submit";
                    } else if (name.find()) {
                        formFields.put(name.group(1), value.find() ? value.group(1) : "");
                    }
                }
                say("== page " + url + ": " + page.replaceAll("<[^>]*>", " ").trim() + " | fields " + formFields.keySet()
                        + (formButton == null ? "" : " | [" + formButton + "]"));
                if (client != null) {
                    client.onPageFinished(web, url);
                }
                return;
            }
            url = refresh.group(1);
            // The app's client may take a refresh itself, and then loading stops there.
            if (client != null && client.shouldOverrideUrlLoading(web, url)) {
                say("-- the app took " + url);
                return;
            }
        }
    }

    /** A tap on the shown web page's form button: the form is posted with what was typed. */
    private boolean tapPage(String label) throws Exception {
        if (!label.equals(formButton) || pageView != find(top().getWindow().getDecorView(), android.webkit.WebView.class)) {
            return false;
        }
        StringBuilder form = new StringBuilder();
        for (java.util.Map.Entry<String, String> f : formFields.entrySet()) {
            // Fields are sent in page order, encoded, for example "a=1&b=x+y", with a space as
            // "+".
            form.append(form.length() == 0 ? "" : "&").append(java.net.URLEncoder.encode(f.getKey(), "UTF-8")).append('=')
                    .append(java.net.URLEncoder.encode(f.getValue(), "UTF-8"));
        }
        // Cleared so a second tap needs the next page's button.
        formButton = null;
        load(pageView, formAction, form.toString());
        return true;
    }

    /** Runs a service the app started: created once, then each start delivered. */
    @SuppressWarnings("unchecked")
    private void runService(Intent intent) throws Exception {
        Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
        if (cls == com.zalralor.streaming.MediaPlayerService.class) {
            return; // binding the music service is recorded as a start too; the device only binds it (above)
        }
        org.robolectric.android.controller.ServiceController<?> service = services.get(cls);
        if (service == null) {
            // The first start builds and creates the service with its intent; later starts reuse
            // it with the new intent.
            service = Robolectric.buildService(cls, intent).create();
            services.put(cls, service);
        } else {
            service.withIntent(intent);
        }
        say("-> service " + cls.getSimpleName() + (intent.getAction() == null ? "" : " " + intent.getAction()));
        service.startCommand(0, ++startIds);
    }

    /** The placed widget's views as the launcher shows them, laid out at the screen's width. */
    public View widget() {
        View v = shadowOf(android.appwidget.AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widgetId);
        // Exactly 480 px wide and at most 800 px high.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        return v;
    }

    /** The platform's search box (named in robolectric.properties): opens over the activity that asked. */
    @org.robolectric.annotation.Implements(android.app.SearchManager.class)
    public static class DeviceSearch extends org.robolectric.shadows.ShadowSearchManager {
        @org.robolectric.annotation.Implementation
        protected void startSearch(String initialQuery, boolean selectInitialQuery, android.content.ComponentName launchActivity,
                android.os.Bundle appSearchData, boolean globalSearch) {
            active.searchBox = launchActivity;
            active.searchData = appSearchData;
            active.say("== search box over " + launchActivity.getShortClassName() + " (type search=...)");
        }
    }

    /** The widget host (named in robolectric.properties): an update for a provider updates each of its widgets. */
    @org.robolectric.annotation.Implements(android.appwidget.AppWidgetManager.class)
    public static class DeviceWidgets extends org.robolectric.shadows.ShadowAppWidgetManager {
        @org.robolectric.annotation.Implementation
        protected void updateAppWidget(android.content.ComponentName provider, android.widget.RemoteViews views) {
            // An update sent by provider name goes to every widget of that provider, so the placed
            // widget shows it.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }
}
