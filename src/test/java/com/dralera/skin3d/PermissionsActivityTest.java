/*
 * Exercises PermissionsActivity as a router. Once storage access is granted, it starts one of four
 * screens chosen by boolean extras and forwards the path and origin extras; a denial either opens
 * the app's settings page or asks again. launch() builds the activity and drains the main looper,
 * and started() takes the next started intent and checks its target class. In these tests,
 * Start.answerPermissionRequest answers the pending request, with true meaning a denial.
 */
package com.dralera.skin3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.blankj.utilcode.util.LanguageUtils;
import com.dralera.skin3d.ui.activity.CompareSkin3dExActivity;
import com.dralera.skin3d.ui.activity.FaceSkin3DActivity;
import com.dralera.skin3d.ui.activity.PermissionsActivity;
import com.dralera.skin3d.ui.activity.Skin3DActivity;
import com.dralera.skin3d.ui.activity.Skin3DExActivity;
import com.hjq.permissions.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Activity launch(Intent extras) {
        Activity activity = Robolectric.buildActivity(PermissionsActivity.class,
                extras.setClass(app, PermissionsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent started(Class<?> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void allowedStorageOpensSkin3dWithTheExtras() {
        Activity activity = launch(new Intent().putExtra("PATH", "/sdcard/a.png").putExtra("SAVE", true)
                .putExtra("ORIGIN_PACKAGE", "com.other").putExtra("ORIGIN_CLASS", "com.other.Main")
                .putExtra("Locale", Locale.FRENCH));
        assertFalse(activity.isFinishing());
        assertTrue(Start.answerPermissionRequest(activity, false));

        Intent next = started(Skin3DActivity.class);
        assertEquals("/sdcard/a.png", next.getStringExtra("PATH"));
        assertTrue(next.getBooleanExtra("SAVE", false));
        assertEquals("com.other", next.getStringExtra("ORIGIN_PACKAGE"));
        assertEquals("com.other.Main", next.getStringExtra("ORIGIN_CLASS"));
        // SCREEN is added even though the caller did not pass it.
        assertTrue(next.hasExtra("SCREEN"));
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // The Locale extra passed at launch becomes the app language once the looper has drained.
        assertEquals(Locale.FRENCH, LanguageUtils.getAppContextLanguage());
    }

    @Test
    public void compareExportWinsOverFaceSkinWhichWinsOverExport() {
        // Permissions are granted up front, so each launch routes at once without a request.
        shadowOf(app).grantPermissions(Permission.Group.STORAGE);
        // With all three flags set, CompareExport wins, and PATHF and PATHS go along.
        launch(new Intent().putExtra("CompareExport", true).putExtra("FaceSkin", true).putExtra("Export", true)
                .putExtra("PATH", "p").putExtra("PATHF", "f").putExtra("PATHS", "s"));
        Intent compare = started(CompareSkin3dExActivity.class);
        assertEquals("f", compare.getStringExtra("PATHF"));
        assertEquals("s", compare.getStringExtra("PATHS"));

        launch(new Intent().putExtra("FaceSkin", true).putExtra("Export", true).putExtra("PATH", "p").putExtra("SAVE", true));
        Intent face = started(FaceSkin3DActivity.class);
        assertEquals("p", face.getStringExtra("PATH"));
        // The face screen receives PATH but not SAVE.
        assertFalse(face.hasExtra("SAVE"));

        launch(new Intent().putExtra("Export", true).putExtra("PATH", "p"));
        assertEquals("p", started(Skin3DExActivity.class).getStringExtra("PATH"));
    }

    @Test
    public void permanentDenialOpensSettingsAndPlainDenialAsksAgain() {
        Activity never = launch(new Intent().putExtra("PATH", "p"));
        // Without a rationale to show, a denial is treated as permanent: this package's settings
        // page opens and the activity stays open.
        assertTrue(Start.answerPermissionRequest(never, true));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertFalse(never.isFinishing());

        // Once a rationale is due, a denial asks again after a second, and granting then routes to
        // Skin3DActivity and finishes.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Permission.READ_EXTERNAL_STORAGE, true);
        Activity again = launch(new Intent().putExtra("PATH", "p"));
        assertTrue(Start.answerPermissionRequest(again, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Start.answerPermissionRequest(again, false));
        started(Skin3DActivity.class);
        assertTrue(again.isFinishing());
    }
}
