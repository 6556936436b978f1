/*
 * Checks FaceSkin3DActivity, the single-image screen, using the helpers statically imported from
 * CompareSkin3dExActivityTest. open() launches it with a PATH extra and keeps the controller so
 * tearDown can end the activity. selected() reports the three mode buttons as a three-digit
 * string, so "010" means only the 3D button is selected.
 */
package com.dralera.skin3d;

import static com.dralera.skin3d.CompareSkin3dExActivityTest.*;
import static org.junit.Assert.*;

import android.app.*;
import android.content.Intent;
import com.dralera.skin3d.ui.activity.FaceSkin3DActivity;
import com.unity3d.player.UnityPlayer;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class FaceSkin3DActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    ActivityController<FaceSkin3DActivity> c;

    @Before public void setUp() { UnityPlayer.clearSentMessages(); }

    @After public void tearDown() { c.pause().stop().destroy(); }

    FaceSkin3DActivity open(String path) {
        Application app = RuntimeEnvironment.getApplication();
        return (c = Robolectric.buildActivity(FaceSkin3DActivity.class, new Intent(app, FaceSkin3DActivity.class).putExtra("PATH", path)).setup()).get();
    }

    static String selected(Activity a) {
        String s = "";
        for (int id : new int[]{R.id.btn_originalimg, R.id.btn_3dimg, R.id.btn_smoothimg}) s += a.findViewById(id).isSelected() ? 1 : 0;
        return s;
    }

    @Test public void imageGoesToUnityAndViewThenTouchesPass() throws Exception {
        FaceSkin3DActivity a = open(png(tmp, 40, 30));
        assertFalse(Start.tap(a, "btn_originalimg"));
        // 0 is View.VISIBLE: the loading cover is up, and taps are refused until the image has
        // gone to Unity.
        assertEquals(0, vis(a, R.id.ll_3d_cover));
        Start.run(a, 2500);
        // Unlike the compare screen, no background colour message is expected, and the single
        // image travels as setSingleBytes.
        is(take(), "setWidth 40", "setHeight 30", "setDisplayType 0", "setSingleBytes 40x30", "Display 0.8");
        assertEquals("40x30", shown(a, R.id.iv_original_image));
        assertEquals(8, vis(a, R.id.ll_3d_cover));
        tap(a, "btn_originalimg");
    }

    @Test public void modeButtonsSelectModeAndShowIt() throws Exception {
        FaceSkin3DActivity a = open(png(tmp, 4, 3));
        // Original mode is selected from the start, before any load completes.
        assertEquals("100", selected(a));
        Start.run(a, 2500);
        take();
        tap(a, "btn_3dimg");
        is(take(), "setDisplayType 0", "Display 0.8");
        assertEquals("010", selected(a));
        // The 3D container stays visible in 3D and smooth modes and survives a stop and restart;
        // original mode hides it (8, View.GONE).
        assertEquals(0, vis(a, R.id.ll_skin3d_parent));
        tap(a, "btn_3dimg");
        is(take());
        tap(a, "btn_smoothimg");
        is(take(), "setDisplayType 1", "Display 0.8");
        assertEquals("001", selected(a));
        c.pause().stop().restart().resume();
        Start.run(a, 2500);
        assertTrue(take().contains("setDisplayType 1"));
        assertEquals(0, vis(a, R.id.ll_skin3d_parent));
        tap(a, "btn_originalimg");
        is(take());
        assertEquals("100", selected(a));
        assertEquals(8, vis(a, R.id.ll_skin3d_parent));
    }

    @Test public void closeFinishes() {
        // Close works even when PATH is null.
        FaceSkin3DActivity a = open(null);
        a.findViewById(R.id.iv_close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test public void unreadablePathFinishes() throws Exception {
        FaceSkin3DActivity a = open(tmp.getRoot() + "/none.png");
        Start.run(a, 1500);
        assertTrue(a.isFinishing());
        // A missing file sends nothing to Unity.
        is(take());
    }
}
