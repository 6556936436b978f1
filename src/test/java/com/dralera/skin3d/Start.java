/*
 * Drives one activity the way the system and a user would, led entirely by system properties. It
 * first creates the manifest's content providers, then builds the launch intent and its typed
 * extras, and starts the activity through Robolectric. After that, timed looper runs alternate
 * with taps, and each run also answers any storage permission request. A report at the end prints
 * what happened and saves a screenshot. Test3dActivityTest calls the static helpers
 * installProviders, run, tap and answerPermissionRequest directly.
 */
package com.dralera.skin3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

/**
 * The host's and the user's part when a screen is started, under Robolectric:
 * mvn -B -q test -Dtest=Start -Dscreen=Skin3DActivity -Dextras="PATH=/tmp/a.png;SAVE=true" -Dtaps=btn_3dimg,btn_save
 * Launches the activity (by default the launcher) with the extras, answers the storage permission
 * request (allow, or deny with -Ddeny=true), runs the main looper a few seconds, taps each view id
 * in turn, then prints the Unity messages, the started activities and whether the screen finished,
 * and writes target/<activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class Start {

    /**
     * Shared with report(), which reads the application's started-activity queue.
     */
    private Application app;
    /**
     * Set by start() before report() runs; report() needs it for the finish state and the
     * screenshot.
     */
    private Activity activity;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Providers are created before the activity is built, so the activity can use them from
        // its first lifecycle calls.
        installProviders(app);
        Intent intent = launchIntent(System.getProperty("screen", ""));
        // An empty property gives one empty piece, and it is skipped along with any piece lacking
        // '='. Each value is cut at the first '=', so "URL=a=b" gives key URL and value "a=b". For
        // example, "PATH=/tmp/a.png;SAVE=true" yields a String PATH and a boolean SAVE.
        for (String pair : System.getProperty("extras", "").split(";")) {
            if (pair.contains("=")) {
                putExtra(intent, pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        // The activity class is loaded from the intent's component name, so a screen given by name
        // or the package's launcher both resolve to a concrete Activity subclass.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        activity = controller.get();
        // Three seconds let start-up timers and the first permission request play out before any
        // tap.
        run(activity, 3000);
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty()) {
                // A tap the activity didn't handle is still followed by a run, and it is marked
                // "(dropped)".
                System.out.println("tap " + tap + (tap(activity, tap.trim()) ? "" : " (dropped)"));
                run(activity, 1200);
            }
        }
        report();
    }

    /** Creates the manifest's content providers at start, as Android does and Robolectric doesn't. */
    static void installProviders(Application app) throws Exception {
        // GET_PROVIDERS fills info.providers from the manifest; each entry's class is instantiated
        // and given its ProviderInfo.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    private Intent launchIntent(String screen) {
        if (screen.isEmpty()) {
            return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        // A name containing a dot is taken as a full class name. Otherwise it is looked up under
        // the package's ui.activity subpackage, so "Skin3DActivity" becomes
        // <package>.ui.activity.Skin3DActivity.
        String name = screen.contains(".") ? screen : app.getPackageName() + ".ui.activity." + screen;
        return new Intent().setClassName(app.getPackageName(), name);
    }

    private static void putExtra(Intent intent, String key, String value) {
        // The checks run in order: the key Locale always gets a Locale, then "true" or "false"
        // (case-sensitive) gets a boolean, and whole numbers get an int. A number too large for an
        // int makes Integer.parseInt throw. Any other value stays a String.
        if (key.equals("Locale")) {
            intent.putExtra(key, Locale.forLanguageTag(value));
        } else if (value.equals("true") || value.equals("false")) {
            intent.putExtra(key, Boolean.parseBoolean(value));
        } else if (value.matches("-?\\d+")) {
            intent.putExtra(key, Integer.parseInt(value));
        } else {
            intent.putExtra(key, value);
        }
    }

    /**
     * Runs the main looper for about the given time, in steps, letting real-time timers fire, and
     * answers the storage permission dialog as the user would (-Ddeny=true: denies it).
     */
    static void run(Activity activity, long millis) throws InterruptedException {
        // It works in 100 ms steps and rounds up, so 1200 gives 12 steps and 150 gives 2 steps.
        for (long done = 0; done < millis; done += 100) {
            // Sleeping makes real time pass as well as the looper's clock, so timers measured
            // against wall time also come due.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The property is read on each step; only "true" (any case) denies.
            answerPermissionRequest(activity, Boolean.getBoolean("deny"));
        }
    }

    /** Answers a pending permission request of the activity; false when there was none. */
    static boolean answerPermissionRequest(Activity activity, boolean deny) {
        ShadowActivity shadow = shadowOf(activity);
        // Peeking leaves the queue alone unless the entry really is a permission request, so other
        // results-awaited starts stay queued for report().
        Intent request = shadow.peekNextStartedActivityForResult() == null ? null
                : shadow.peekNextStartedActivityForResult().intent;
        if (request == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.getAction())) {
            return false;
        }
        // The request is taken off the queue so it is answered once, not again on the next step.
        shadow.getNextStartedActivityForResult();
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = deny ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        if (!deny) {
            // The grant must go to the shadow application as well, so later permission checks see
            // it, not just the result callback.
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        System.out.println("permission request " + String.join(",", names) + (deny ? ": denied" : ": allowed"));
        // The reply carries the same names together with one result per name, as the system's
        // permission screen returns them.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return true;
    }

    /** A finger's down and up at the middle of the view with that id; false when dropped. */
    static boolean tap(Activity activity, String idName) {
        // The id is resolved by its resource name in the app's package, as in "btn_save".
        View view = activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // This aims at the centre in window coordinates: a view at (100, 40) sized 200×60 is
        // tapped at (200, 70).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up event comes 50 ms after the down, which is short enough to count as a click
        // rather than a long press.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        // Only the down event's result decides the return value; the up is sent whatever happens.
        boolean handled = activity.dispatchTouchEvent(down);
        activity.dispatchTouchEvent(up);
        return handled;
    }

    private void report() throws Exception {
        for (String[] m : UnityPlayer.getSentMessages()) {
            // Arguments longer than 40 characters are shown by length only, so a 120-character one
            // prints as "<120 chars>".
            String arg = m[2] != null && m[2].length() > 40 ? "<" + m[2].length() + " chars>" : m[2];
            System.out.println("unity " + m[0] + " " + m[1] + " " + arg);
        }
        Intent started;
        // This drains the application's queue of started activities, so each one is printed once.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("started " + started.getComponent() + " action " + started.getAction()
                    + " " + extras(started.getExtras()));
        }
        System.out.println(activity.getClass().getSimpleName() + (activity.isFinishing() ? " finished" : " open"));
        View decor = activity.getWindow().getDecorView();
        // The screenshot is taken only when the decor view has been laid out with a non-zero size.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(shot));
            // The file is written under the target directory, relative to the working directory,
            // and is named after the activity class.
            File file = new File("target", activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot " + file.getAbsolutePath());
        }
    }

    private static String extras(Bundle extras) {
        StringBuilder text = new StringBuilder("{");
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(key).append('=').append(value instanceof String[]
                        ? Arrays.toString((String[]) value) : value).append(' ');
            }
        }
        // Each entry ends with a space, and replacing " }" removes the last one. So {PATH=/a
        // SAVE=true} comes out tight, and no extras give "{}". String arrays print their items
        // rather than an array reference.
        return text.append('}').toString().replace(" }", "}");
    }
}
