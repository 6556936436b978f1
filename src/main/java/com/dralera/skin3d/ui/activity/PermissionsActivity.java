/*
 * Acts as a nearly invisible relay that gets storage permission and then opens one of the 3D skin
 * screens. onCreate locks the orientation, hides the system bars and shrinks the window to one
 * pixel at the top-left. It then copies the launch extras into fields and applies a requested
 * locale before calling getPermissions. When every permission is granted, the stored fields choose
 * and fill the target intent, which is started before this activity finishes. A plain denial
 * retries after one second, and a permanent one opens the permission settings page; startActivity
 * and finish are overridden so that no transition animation plays.
 */
package com.dralera.skin3d.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.List;
import java.util.Locale;

public class PermissionsActivity extends Activity {

    /**
     * Read from the Locale extra, and applied in onCreate only when it is non-null and differs
     * from the current app language.
     */
    private Locale locale;
    /**
     * Chooses Skin3DExActivity instead of Skin3DActivity, and is checked only when neither
     * compareExport nor faceSkin is set.
     */
    private boolean export;

    //导航栏隐藏
    private int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    private String path = "";
    private boolean save = false;
    private String originClass = "";
    private String originPackage = "";

    /**
     * Forwarded as the SCREEN extra, so the launched screen gets the orientation family fixed
     * here.
     */
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

    private boolean faceSkin = false;
    private boolean compareExport = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e("permissions activity onCreate");

        // Picks the sensor variant of the current orientation: a landscape screen stays landscape
        // but may still turn 180 degrees.
        screenOrientation = ScreenUtils.isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        setRequestedOrientation(screenOrientation);

        goneForNavBar();

        // 新建一个跟系统窗口类型一样的空白窗口（1px的宽高）
        Window window = getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);

        // The window becomes 1x1 px at 0,0, and FLAG_NOT_TOUCH_MODAL lets touches outside it reach
        // the windows behind.
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        window.setAttributes(params);

        // getExtras() is used directly, so this activity must be started with extras; a string key
        // that is missing leaves its field null.
        path = getIntent().getExtras().getString("PATH");
        save = getIntent().getExtras().getBoolean("SAVE", false);
        originPackage = getIntent().getExtras().getString("ORIGIN_PACKAGE");
        originClass = getIntent().getExtras().getString("ORIGIN_CLASS");
        export = getIntent().getExtras().getBoolean("Export", false);

        locale = (Locale) getIntent().getExtras().getSerializable("Locale");
        if (locale != null && !LanguageUtils.getAppContextLanguage().equals(locale)) {
            LanguageUtils.applyLanguage(locale, false);
        }

        // Both flags default to false and take priority when the target is chosen: compareExport
        // comes before faceSkin, which comes before export.
        faceSkin = getIntent().getBooleanExtra("FaceSkin", false);
        compareExport = getIntent().getBooleanExtra("CompareExport", false);

        getPermissions();
    }

    /**
     * With no argument it requests at once. With a delay it only schedules a call with no argument
     * after that many milliseconds on the UI thread, so each retry is a fresh request; only
     * delay[0] is read.
     */
    private void getPermissions(Integer... delay) {
        // A repeated request waits for the delay.
        if (delay.length > 0) {
            ThreadUtils.runOnUiThreadDelayed(() -> getPermissions(), delay[0]);
            return;
        }

        String[] permissions = {Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE};
        XXPermissions.with(this)
                // 申请存储卡权限
                .permission(permissions)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {

                        // Nothing happens in this callback unless every requested permission was
                        // granted.
                        if (all) {
                            try {
                                Intent alertIntent = null;
                                // Compare export forwards PATHF and PATHS straight from this
                                // activity's own intent, not from fields.
                                if (compareExport) {
                                    alertIntent = new Intent(PermissionsActivity.this, CompareSkin3dExActivity.class);
                                    alertIntent.putExtra("PATHF", getIntent().getStringExtra("PATHF"));
                                    alertIntent.putExtra("PATHS", getIntent().getStringExtra("PATHS"));
                                    alertIntent.putExtra("ORIGIN_PACKAGE", originPackage);
                                    alertIntent.putExtra("ORIGIN_CLASS", originClass);
                                    alertIntent.putExtra("SCREEN", screenOrientation);
                                } else {
                                    if (faceSkin) {
                                        // Face skin receives only PATH, with no save, origin or
                                        // orientation extras.
                                        alertIntent = new Intent(PermissionsActivity.this, FaceSkin3DActivity.class);
                                        alertIntent.putExtra("PATH", path);
                                    } else {
                                        Class cls = !export ? Skin3DActivity.class : Skin3DExActivity.class;
                                        alertIntent = new Intent(PermissionsActivity.this, cls);
                                        alertIntent.putExtra("PATH", path);
                                        alertIntent.putExtra("SAVE", save);
                                        alertIntent.putExtra("ORIGIN_PACKAGE", originPackage);
                                        alertIntent.putExtra("ORIGIN_CLASS", originClass);
                                        alertIntent.putExtra("SCREEN", screenOrientation);
                                    }
                                }
                                // The target is started first and this relay then finishes. If any
                                // step throws, the error is logged and the relay stays open.
                                startActivity(alertIntent);
                                PermissionsActivity.this.finish();
                            } catch (Exception e) {
                                LogUtils.e(e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {

                        // never means the user blocked further asking, so the settings page is
                        // opened. Otherwise the request repeats after 1000 ms, and it keeps
                        // repeating for as long as the user declines.
                        if (never) {
                            XXPermissions.startPermissionActivity(PermissionsActivity.this, permissions);
                        } else {
                            getPermissions(1000);
                        }
                    }
                });
    }

    private void goneForNavBar() {
        // On API 19 and above this hides the status and navigation bars; on API 21 and above the
        // status bar is also made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                getWindow().setStatusBarColor(Color.TRANSPARENT);//设置状态栏为透明色
            }

            // Whenever the system UI visibility changes, the flags are applied again with
            // IMMERSIVE_STICKY added.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    //4.4以上
                    int newUiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? (uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) : (uiOptions | View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    decorView.setSystemUiVisibility(newUiOptions);
                }
            });
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Zero resources turn off the enter and exit animations for every start made from here,
        // including the start of the target screen.
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
