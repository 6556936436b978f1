/*
 * Taps a DownloadView in Test3dActivity three times and checks the status it reaches after each
 * tap, moving from wait to stop to start and back to stop. It also checks that progress has
 * advanced while started, and that the activity's subscription ends up disposed. It borrows
 * Start's provider set-up, tap and looper-run helpers, and reads private fields by reflection.
 */
package com.dralera.skin3d;

import static com.dralera.skin3d.ui.widget.DownloadView.*;
import static org.junit.Assert.*;

import com.dralera.skin3d.ui.activity.Test3dActivity;
import com.dralera.skin3d.ui.widget.DownloadView;

import io.reactivex.rxjava3.disposables.Disposable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Test3dActivityTest {

    @Test
    public void tapsCycleWaitStopDownloadStop() throws Exception {
        // Providers must exist before the activity is built, as they would on a device.
        Start.installProviders(RuntimeEnvironment.getApplication());
        Test3dActivity a = Robolectric.buildActivity(Test3dActivity.class).setup().get();
        DownloadView d = a.findViewById(R.id.dv_test);
        assertEquals(STATUS_WAIT, d.getCurrStatus());
        // The first tap must be accepted by the view itself, or the status checks that follow
        // would mean nothing.
        assertTrue(Start.tap(a, "dv_test"));
        Start.run(a, 1200);
        assertEquals(STATUS_STOP, d.getCurrStatus());
        Start.tap(a, "dv_test");
        // A longer run gives the started download time to report progress above zero.
        Start.run(a, 2500);
        assertEquals(STATUS_START, d.getCurrStatus());
        assertTrue(ReflectionHelpers.<Integer>getField(d, "curProgress") > 0);
        Start.tap(a, "dv_test");
        Start.run(a, 1200);
        assertEquals(STATUS_STOP, d.getCurrStatus());
        // Stopping must dispose the activity's subscription, so no more progress arrives after the
        // stop.
        assertTrue(ReflectionHelpers.<Disposable>getField(a, "subscribe").isDisposed());
    }
}
