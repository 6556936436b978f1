/*
 * Launches CompareSkin3dExActivity with a generated 40 by 30 first image (PATHF) and a given
 * second path (PATHS). It then checks the Unity messages, the two preview views, mode switching,
 * the reset switch and the close button. Its static helpers are reused by the other activity tests
 * through a static import: png writes a red PNG of a given size, take reads and clears the message
 * log, and tap presses a view by id name and then calls Start.run with 1100. Every controller is
 * recorded in built so tearDown can pause, stop and destroy it.
 */
package com.dralera.skin3d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;
import com.dralera.skin3d.ui.activity.CompareSkin3dExActivity;
import com.unity3d.player.UnityPlayer;
import java.io.*;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class CompareSkin3dExActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();
    final List<ActivityController<?>> built = new ArrayList<>();

    /**
     * Providers are installed and the log emptied before each test, so take() sees only this
     * test's messages.
     */
    @Before public void setUp() throws Exception { Start.installProviders(app); UnityPlayer.clearSentMessages(); }

    @After public void tearDown() { for (ActivityController<?> c : built) c.pause().stop().destroy(); }

    /**
     * The red fill gives a decodable PNG of exactly w by h, and the returned path is what the
     * activity is told to read.
     */
    static String png(TemporaryFolder t, int w, int h) throws Exception {
        File f = t.newFile();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (OutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        return f.getPath();
    }

    static String dim(Bitmap b) { return b.getWidth() + "x" + b.getHeight(); }

    static String shown(Activity a, int id) { return dim(((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap()); }

    static int vis(Activity a, int id) { return a.findViewById(id).getVisibility(); }

    /** Messages sent since the last call, to "Main Camera" unless named, image bytes as their size. */
    static List<String> take() {
        List<String> r = new ArrayList<>();
        for (String[] m : UnityPlayer.getSentMessages()) {
            byte[] d = m[1].endsWith("Bytes") ? Base64.decode(m[2], 0) : null;
            // Messages to Main Camera lose their target; any other target is kept in front of the
            // method name, so the two kinds stay apart in comparisons.
            r.add((m[0].equals("Main Camera") ? "" : m[0]) + m[1] + " " + (d == null ? m[2] : dim(BitmapFactory.decodeByteArray(d, 0, d.length))));
        }
        UnityPlayer.clearSentMessages();
        return r;
    }

    static void is(List<String> got, String... want) { assertEquals(Arrays.asList(want), got); }

    /**
     * Asserts the tap was accepted, unlike the bare Start.tap calls that expect a refusal while
     * loading.
     */
    static void tap(Activity a, String id) throws Exception { assertTrue(Start.tap(a, id)); Start.run(a, 1100); }

    CompareSkin3dExActivity open(String s, String pkg, String cls) throws Exception {
        built.add(Robolectric.buildActivity(CompareSkin3dExActivity.class, new Intent(app, CompareSkin3dExActivity.class)
                .putExtra("PATHF", png(tmp, 40, 30)).putExtra("PATHS", s).putExtra("ORIGIN_PACKAGE", pkg).putExtra("ORIGIN_CLASS", cls)).setup());
        return (CompareSkin3dExActivity) built.get(built.size() - 1).get();
    }

    /**
     * Opens with a 20 by 50 second image, lets loading finish and discards its messages, so tests
     * start from a loaded, quiet screen.
     */
    CompareSkin3dExActivity ready() throws Exception {
        CompareSkin3dExActivity a = open(png(tmp, 20, 50), null, null);
        Start.run(a, 2000);
        take();
        return a;
    }

    @Test public void bothImagesGoToUnityAndViewsThenCoverLifts() throws Exception {
        CompareSkin3dExActivity a = open(png(tmp, 20, 50), null, null);
        // Taps are refused until loading completes.
        assertFalse(Start.tap(a, "btn_originalimg"));
        Start.run(a, 2000);
        // The sizes come from the first image: 40x30 gives width 40 and height 30, even though the
        // second image is 20x50.
        is(take(), "setMainBackgroundColor #FFFFFF", "setWidth 40", "setHeight 30", "setDisplayType 0",
                "setFirstBytes 40x30", "setSecondBytes 20x50", "Display 0.8");
        assertEquals("40x30", shown(a, R.id.first));
        assertEquals("20x50", shown(a, R.id.second));
        // 8 is View.GONE: the cover is hidden once loading ends, and the next tap is accepted.
        assertEquals(8, vis(a, R.id.ll_3d_cover));
        tap(a, "btn_originalimg");
    }

    @Test public void missingOrUnreadablePathFinishesAndSendsNothing() throws Exception {
        // A null PATHS and a path to a missing file both end with the activity finishing and no
        // messages sent.
        for (String s : new String[]{null, tmp.getRoot() + "/none.png"}) {
            CompareSkin3dExActivity a = open(s, null, null);
            Start.run(a, 1000);
            assertTrue(a.isFinishing());
            is(take());
        }
    }

    @Test public void modeButtonsSwitchViewsAndDisplayType() throws Exception {
        CompareSkin3dExActivity a = ready();
        tap(a, "btn_3dimg");
        is(take(), "setDisplayType 0", "Display 0.8");
        assertEquals(8, vis(a, R.id.ll_ori));
        assertEquals(0, vis(a, R.id.switchParent));
        // Tapping the mode that is already active sends nothing.
        tap(a, "btn_3dimg");
        is(take());
        tap(a, "btn_smoothimg");
        is(take(), "setDisplayType 1", "Display 0.8");
        // After a stop and restart, the current smooth mode is sent again, so the scene keeps
        // display type 1.
        built.get(0).pause().stop().restart().resume();
        Start.run(a, 1000);
        assertTrue(take().contains("setDisplayType 1"));
        tap(a, "btn_originalimg");
        is(take());
        assertEquals(0, vis(a, R.id.ll_ori));
        assertEquals(8, vis(a, R.id.switchParent));
    }

    @Test public void switchSendsReset() throws Exception {
        CompareSkin3dExActivity a = ready();
        tap(a, "btn_3dimg");
        take();
        tap(a, "switchBtn");
        tap(a, "switchBtn");
        // Successive presses alternate the Reset argument: 1, then 0.
        is(take(), "Reset 1", "Reset 0");
    }

    @Test public void closeRelaunchesOriginOnlyWhenBothGiven() throws Exception {
        // An empty PATHS is used because only the close button is exercised here.
        Activity a = open("", "com.caller", "com.caller.Home");
        a.findViewById(R.id.iv_close).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.caller/com.caller.Home", next.getComponent().flattenToString());
        assertTrue(next.getBooleanExtra("3d", false));
        assertTrue(a.isFinishing());
        // With ORIGIN_CLASS missing, close finishes the screen without starting anything.
        a = open("", "com.caller", null);
        a.findViewById(R.id.iv_close).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }
}
