/*
 * Covers Skin3DActivity, the screen with a drawing board and original, 3D and smooth modes, plus
 * Skin3DExActivity's unreadable-photo and save paths. Each test starts from a cleared message log,
 * granted storage permissions and a fresh 64 by 48 PNG in a temporary folder. open() launches the
 * chosen screen on that file with any extra options, then calls Start.run with 2000. sent()
 * reduces each Unity message to its method and argument, drops the image payloads, and clears the
 * log. view() resolves ids by name, so an id the layout lacks yields null, which the btn_close
 * check relies on.
 */
package com.dralera.skin3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dralera.skin3d.ui.activity.Skin3DActivity;
import com.dralera.skin3d.ui.activity.Skin3DExActivity;
import com.dralera.skin3d.ui.activity.Test3dActivity;
import com.dralera.skin3d.ui.widget.DrawBoardView;
import com.hjq.permissions.Permission;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Skin3DActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private File photo;

    @Before
    public void setUp() throws Exception {
        UnityPlayer.clearSentMessages();
        shadowOf(app).grantPermissions(Permission.Group.STORAGE);
        photo = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private <T extends Activity> T open(Class<T> screen, Intent extras) throws Exception {
        // PATH is put last, so the photo path always ends up in the intent.
        T activity = Robolectric.buildActivity(screen, extras.setClass(app, screen).putExtra("PATH", photo.getPath())).setup().get();
        Start.run(activity, 2000);
        return activity;
    }

    private static List<String> sent() {
        List<String> calls = new ArrayList<>();
        for (String[] m : UnityPlayer.getSentMessages()) {
            // Byte messages keep only their method name and a trailing space, as in
            // "setSingleBytes ", so lists compare without the image data.
            calls.add(m[1] + " " + (m[1].endsWith("Bytes") ? "" : m[2]));
        }
        UnityPlayer.clearSentMessages();
        return calls;
    }

    private static View view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private static void tap(Activity activity, String id) throws Exception {
        assertTrue(Start.tap(activity, id));
        Start.run(activity, 1100);
    }

    @Test
    public void showsThePhotoAndSendsItToUnityThenUnblocksTouches() throws Exception {
        Skin3DActivity activity = Robolectric.buildActivity(Skin3DActivity.class,
                new Intent(app, Skin3DActivity.class).putExtra("PATH", photo.getPath())).setup().get();
        // Taps are refused while the photo is still loading.
        assertFalse(Start.tap(activity, "btn_3dimg"));
        Start.run(activity, 2000);

        // Index 4 is read before sent() clears the log; it is the setSingleBytes message, whose
        // payload is decoded to check the 64 pixel width.
        String[] bytes = UnityPlayer.getSentMessages().get(4);
        assertEquals(List.of("setMainBackgroundColor #E8E8E8", "setWidth 64", "setHeight 48", "setDisplayType 0",
                "setSingleBytes ", "Display 0.8"), sent());
        byte[] png = Base64.decode(bytes[2], Base64.DEFAULT);
        assertEquals(64, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        assertEquals(48, ((BitmapDrawable) ((ImageView) view(activity, "iv_original_image")).getDrawable()).getBitmap().getHeight());
        // After loading, the cover is gone, the drawing board shows in original mode, and btn_save
        // is hidden when no SAVE extra is given.
        assertEquals(View.GONE, view(activity, "ll_3d_cover").getVisibility());
        assertEquals(View.VISIBLE, view(activity, "fl_drawboard_parent").getVisibility());
        assertEquals(View.GONE, view(activity, "btn_save").getVisibility());
        assertTrue(Start.tap(activity, "btn_3dimg"));
    }

    @Test
    public void modeButtonsSwitchBoardAndUnityViewAndSendTheDisplayType() throws Exception {
        Skin3DActivity activity = open(Skin3DActivity.class, new Intent());
        // The presenter's player records calls by name, which lets the test see resume and
        // injectEvent.
        List<String> playerCalls = activity.getPresenter().getUnityPlayer().calls;
        assertTrue(playerCalls.contains("resume"));
        sent();

        tap(activity, "btn_3dimg");
        assertEquals(List.of("setDisplayType 0", "Display 0.8"), sent());
        assertTrue(view(activity, "btn_3dimg").isSelected());
        assertFalse(view(activity, "btn_originalimg").isSelected());
        // 3D mode shows the Unity container and hides the drawing board and pen tools.
        assertEquals(View.VISIBLE, view(activity, "ll_skin3d_parent").getVisibility());
        assertEquals(View.GONE, view(activity, "fl_drawboard_parent").getVisibility());
        assertEquals(View.GONE, view(activity, "ll_pen_parent").getVisibility());
        int before = playerCalls.size();
        // In 3D mode a key press is passed to the player as injectEvent.
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals("injectEvent", playerCalls.get(before));

        tap(activity, "btn_smoothimg");
        // The second smooth tap sends nothing, so only one display type 1 pair is logged.
        tap(activity, "btn_smoothimg");
        assertEquals(List.of("setDisplayType 1", "Display 0.8"), sent());

        tap(activity, "btn_originalimg");
        // Returning to original mode sends nothing and brings the pen tools back.
        assertEquals(List.of(), sent());
        assertEquals(View.GONE, view(activity, "ll_skin3d_parent").getVisibility());
        assertEquals(View.VISIBLE, view(activity, "ll_pen_parent").getVisibility());
        before = playerCalls.size();
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // In original mode, keys no longer reach the player.
        assertEquals(before, playerCalls.size());
    }

    @Test
    public void penColourTintsThePenHeadAndTheStrokesAndCleanWipesThem() throws Exception {
        Skin3DActivity activity = open(Skin3DActivity.class, new Intent());
        int blue = ContextCompat.getColor(app, R.color.skin3d_pen_color_blue);
        // Red is the pen colour selected at start.
        assertTrue(view(activity, "iv_pen_color_red").isSelected());

        tap(activity, "iv_pen_color_blue");
        // Tapping blue twice leaves it selected, so a repeat does not toggle it off.
        tap(activity, "iv_pen_color_blue");
        assertTrue(view(activity, "iv_pen_color_blue").isSelected());
        assertFalse(view(activity, "iv_pen_color_red").isSelected());
        assertEquals(blue, ((ImageView) view(activity, "iv_pen_head")).getImageTintList().getDefaultColor());

        DrawBoardView board = (DrawBoardView) view(activity, "dbv_draw");
        int[] at = new int[2];
        board.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Each event lands at board-relative x = 10 + 20 * action: down (0) gives 10, move (2)
            // gives 50 and up (1) gives 30, all 10 pixels below the board's top.
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 10 + 20 * action, at[1] + 10, 0));
        }
        List<?> strokes = ReflectionHelpers.getField(board, "recordList");
        // The first recorded stroke's paint carries the selected blue.
        assertEquals(blue, ((android.graphics.Paint) ReflectionHelpers.callInstanceMethod(strokes.get(0), "getPaint")).getColor());

        tap(activity, "btn_clean");
        // Clean empties the same stroke list the board holds.
        assertTrue(strokes.isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unreadablePhotoFinishesBothScreens() throws Exception {
        // Deleting the photo first means both screens fail to read it and finish.
        assertTrue(photo.delete());
        assertTrue(open(Skin3DActivity.class, new Intent()).isFinishing());
        assertTrue(open(Skin3DExActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void saveCopiesThePhotoAndRelaunchesTheOrigin() throws Exception {
        Skin3DActivity activity = open(Skin3DActivity.class, new Intent().putExtra("SAVE", true)
                .putExtra("ORIGIN_PACKAGE", "com.other").putExtra("ORIGIN_CLASS", "com.other.Main"));
        tap(activity, "btn_save");

        // Saving writes a byte-for-byte copy beside the photo, with .save appended to its path.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(photo.getPath() + ".save").toPath()));
        Intent origin = shadowOf(app).getNextStartedActivity();
        assertEquals("com.other.Main", origin.getComponent().getClassName());
        // The origin is relaunched with the 3d flag set, and the screen finishes.
        assertTrue(origin.getBooleanExtra("3d", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeRelaunchesOnlyANamedLaunchableOrigin() throws Exception {
        // A package given without a class starts nothing on close.
        Skin3DActivity unnamed = open(Skin3DActivity.class, new Intent().putExtra("ORIGIN_PACKAGE", "com.other"));
        tap(unnamed, "btn_close");
        assertTrue(unnamed.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Naming Test3dActivity from this app still starts nothing, and close writes no .save
        // copy.
        Skin3DActivity hidden = open(Skin3DActivity.class, new Intent().putExtra("ORIGIN_PACKAGE", app.getPackageName())
                .putExtra("ORIGIN_CLASS", Test3dActivity.class.getName()));
        tap(hidden, "btn_close");
        assertTrue(hidden.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new File(photo.getPath() + ".save").exists());

        // With checkActivities on, starting an unresolvable activity throws; the screen still
        // finishes, so close handles an origin that is not installed.
        shadowOf(app).checkActivities(true);
        Skin3DActivity missing = open(Skin3DActivity.class, new Intent()
                .putExtra("ORIGIN_PACKAGE", "com.other").putExtra("ORIGIN_CLASS", "com.other.Main"));
        tap(missing, "btn_close");
        assertTrue(missing.isFinishing());
    }

    @Test
    public void exportScreenSavesAndRelaunchesItsOriginThroughIvClose() throws Exception {
        Skin3DExActivity activity = open(Skin3DExActivity.class, new Intent().putExtra("SAVE", true)
                .putExtra("ORIGIN_PACKAGE", app.getPackageName()).putExtra("ORIGIN_CLASS", Test3dActivity.class.getName()));
        // This layout has no btn_close, so view() returns null.
        assertNull(view(activity, "btn_close"));
        assertNotNull(((BitmapDrawable) ((ImageView) view(activity, "iv_original_image")).getDrawable()).getBitmap());
        // Index 5 of the load messages is the Display call, as on Skin3DActivity.
        assertEquals("Display 0.8", sent().get(5));
        tap(activity, "btn_save");

        assertTrue(new File(photo.getPath() + ".save").exists());
        // Save copies the photo, relaunches the named origin and finishes the screen.
        assertEquals(Test3dActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
