/*
 * Launches MainActivity through the app's own launch intent, after asserting that the intent
 * resolves to it. It checks that a UnityPlayer child sits in parent1, receives the lifecycle
 * calls, and gets the bundled test.png asset as both compare images.
 */
package com.dralera.skin3d;

import static com.dralera.skin3d.CompareSkin3dExActivityTest.*;
import static org.junit.Assert.*;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.view.ViewGroup;
import com.dralera.skin3d.ui.activity.MainActivity;
import com.unity3d.player.UnityPlayer;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> c;

    @Before public void setUp() {
        UnityPlayer.clearSentMessages();
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        c = Robolectric.buildActivity(MainActivity.class, i).setup();
    }

    /**
     * Skips teardown when a test has already destroyed the activity.
     */
    @After public void tearDown() { if (!c.get().isDestroyed()) c.pause().stop().destroy(); }

    UnityPlayer player() { return (UnityPlayer) ((ViewGroup) c.get().findViewById(R.id.parent1)).getChildAt(0); }

    @Test public void assetReachesUnityAfterResume() throws Exception {
        assertNotNull(player());
        Start.run(c.get(), 300);
        // Nothing is expected after Start.run with 300; after a further run with 700, the whole
        // batch is expected.
        is(take());
        Start.run(c.get(), 700);
        List<String[]> m = UnityPlayer.getSentMessages();
        // Indices 4 and 5 are setFirstBytes and setSecondBytes, and equal payloads show that the
        // same image is sent twice.
        assertEquals(m.get(4)[2], m.get(5)[2]);
        Bitmap b = BitmapFactory.decodeStream(app.getAssets().open("test.png"));
        is(take(), "setMainBackgroundColor #FFFFFF", "setWidth " + b.getWidth(), "setHeight " + b.getHeight(),
                "setDisplayType 0", "setFirstBytes " + dim(b), "setSecondBytes " + dim(b), "Display 0.8");
    }

    @Test public void lifecycleReachesPlayer() {
        UnityPlayer p = player();
        assertTrue(p.calls.contains("resume"));
        c.pause();
        assertTrue(p.calls.contains("pause"));
        c.stop().destroy();
        assertTrue(p.calls.contains("quit"));
    }
}
