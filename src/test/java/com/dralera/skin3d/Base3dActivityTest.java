/*
 * Drives a minimal Base3dActivity subclass under Robolectric and checks what it sends to the 3D
 * scene through the UnityPlayer message log. Every message must target "Main Camera", and image
 * payloads are decoded back to their pixel size. Screen supplies the colour, layout and container
 * the base needs, and start() launches it with a portrait SCREEN extra. The log is cleared before
 * each test and again by sent() after reading, so each assertion sees only the messages since the
 * previous read.
 */
package com.dralera.skin3d;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.dralera.skin3d.ui.base.Base3dActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Base3dActivityTest {
    /**
     * Fills in the three abstract hooks: the container for the Unity view, the background colour
     * expected as the first message, and the layout.
     */
    public static class Screen extends Base3dActivity {
        @Override
        protected FrameLayout addUnityView() {
            return findViewById(R.id.parent1);
        }

        @Override
        protected String setBackgroundColor() {
            return "#123456";
        }

        @Override
        protected int contentView() {
            return R.layout.activity_main;
        }
    }

    private final Bitmap a = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
    private final Bitmap b = Bitmap.createBitmap(5, 2, Bitmap.Config.ARGB_8888);

    private static ActivityController<Screen> start() {
        return Robolectric.buildActivity(Screen.class, new Intent(RuntimeEnvironment.getApplication(), Screen.class)
                .putExtra("SCREEN", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)).setup();
    }

    private static List<String> sent() {
        List<String> out = new ArrayList<>();
        for (String[] m : UnityPlayer.getSentMessages()) {
            assertEquals("Main Camera", m[0]);
            // Only methods ending in Bytes carry Base64 image data; their payload is replaced by
            // width x height, so bitmap a reads as "setSingleBytes 4x3".
            byte[] d = m[1].endsWith("Bytes") ? Base64.decode(m[2], 0) : null;
            Bitmap img = d == null ? null : BitmapFactory.decodeByteArray(d, 0, d.length);
            out.add(m[1] + " " + (img == null ? m[2] : img.getWidth() + "x" + img.getHeight()));
        }
        UnityPlayer.clearSentMessages();
        return out;
    }

    @Before
    public void clear() {
        UnityPlayer.clearSentMessages();
    }

    @Test
    public void setSingleSendsColourSizeThenImage() {
        start().get().setSingle(a);
        // Width and height come from the image itself, so the 4 by 3 bitmap yields setWidth 4 and
        // setHeight 3 before the image bytes.
        assertEquals(Arrays.asList("setMainBackgroundColor #123456", "setWidth 4", "setHeight 3",
                "setDisplayType 0", "setSingleBytes 4x3", "Display 0.8"), sent());
    }

    @Test
    public void setComparedNeedsBothImages() {
        Screen s = start().get();
        s.setCompared(a, null);
        s.setCompared(null, b);
        // A null image on either side sends nothing at all, not even the colour.
        assertTrue(sent().isEmpty());
        s.setCompared(a, b);
        // The size messages follow the first image (4x3), not the second (5x2).
        assertEquals(Arrays.asList("setMainBackgroundColor #123456", "setWidth 4", "setHeight 3",
                "setDisplayType 0", "setFirstBytes 4x3", "setSecondBytes 5x2", "Display 0.8"), sent());
    }

    @Test
    public void modesSendDisplayType() {
        Screen s = start().get();
        s.set3dMode();
        // 3D mode sends display type 0 and smooth mode sends 1, each followed by the same Display
        // call.
        assertEquals(Arrays.asList("setDisplayType 0", "Display 0.8"), sent());
        s.setSmoothMode();
        assertEquals(Arrays.asList("setDisplayType 1", "Display 0.8"), sent());
    }

    @Test
    public void screenExtraFixesOrientation() {
        Screen s = start().get();
        s.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The orientation from the SCREEN extra holds even when a landscape request comes later.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, s.getRequestedOrientation());
    }

    @Test
    public void lifecycleAndKeysReachPlayer() {
        ActivityController<Screen> c = start();
        Screen s = c.get();
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        UnityPlayer p = ReflectionHelpers.getField(s, "player");
        c.pause().stop().destroy();
        // Key down and key up each reach the player as injectEvent, and pause and destroy arrive
        // as pause and quit, in that order.
        assertEquals(Arrays.asList("resume", "injectEvent", "injectEvent", "pause", "quit"), p.calls);
    }
}
