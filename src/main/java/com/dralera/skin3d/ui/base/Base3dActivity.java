/*
 * Hosts a Unity player inside a full-screen activity and lets subclasses show one or two bitmaps
 * in it. onCreate fixes the orientation from the SCREEN extra, hides the system bars, inflates the
 * subclass layout and adds the player's view to the frame the subclass returns. Lifecycle, memory,
 * configuration and input callbacks are then passed on to the player, which exists only once
 * onCreate has run. The public display methods send string messages to the Unity object named Main
 * Camera: size and background first, then display type and image data, and a Display call last.
 */
package com.dralera.skin3d.ui.base;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dralera.skin3d.ui.widget.MyUnityPlayer;
import com.dralera.skin3d.utils.BitmapUtil;
import com.unity3d.player.UnityPlayer;

public abstract class Base3dActivity extends AppCompatActivity {

    /**
     * Created in onCreate; every lifecycle and input override below dereferences it.
     */
    private MyUnityPlayer player;
    /**
     * Orientation taken from the launching intent; it replaces any orientation requested later.
     */
    private int screen;
    /**
     * Immersive full-screen flags, set at start and set again with IMMERSIVE_STICKY added whenever
     * the bars' visibility changes.
     */
    private int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    //去除虚拟按键
    private void goneForNavBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
            // Each time the system bars change visibility, the flags are applied again with
            // IMMERSIVE_STICKY added.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    int flag = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        flag = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    } else {
                        flag = uiOptions | View.SYSTEM_UI_FLAG_LOW_PROFILE;

                    }
                    getWindow().getDecorView().setSystemUiVisibility(flag);
                }
            });
        }
    }

    /**
     * Ignores its argument, so every orientation request ends up as the one read in onCreate.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        //始终使用启动时传入的屏幕方向
        super.setRequestedOrientation(screen);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read first so that orientation requests made during creation already use it; without the
        // extra, sensor landscape is used.
        screen = getIntent().getIntExtra("SCREEN",ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Window flags are set before super.onCreate and before any content is attached.
        goneForNavBar();
        super.onCreate(savedInstanceState);
        setContentView(contentView());
        player = new MyUnityPlayer(this);
        // Called after setContentView, so the subclass can return a frame from the layout it just
        // supplied.
        addUnityView().addView(player.getView());
    }

    protected abstract FrameLayout addUnityView();

    @Override
    protected void onResume() {
        super.onResume();
        player.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.quit();
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        player.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level reaches the player; other trim levels go to the
        // superclass alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            player.lowMemory();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        player.configurationChanged(newConfig);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Each key and motion event goes to the player first; the return value still comes from
        // the default handling.
        player.injectEvent(event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        player.injectEvent(event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        player.injectEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        player.injectEvent(event);
        return super.onGenericMotionEvent(event);
    }

    /**
     * The returned string is sent unchanged to Unity as the background colour on every image
     * update.
     */
    protected abstract String setBackgroundColor();

    protected abstract int contentView();

    //==================================================对外提供的接口================================================================================
    //显示一面
    public void setSingle(Bitmap bitmap) {
        // bitmap must be non-null, since its width and height are read here.
        initUnityShow(bitmap);
        setDisplayType(0);
        // The bitmap is turned into bytes and then into a string by BitmapUtil, because
        // UnitySendMessage carries only strings.
        UnityPlayer.UnitySendMessage("Main Camera", "setSingleBytes", BitmapUtil.BytesToString(BitmapUtil.BitmapToByte(bitmap)));
        display();
    }

    //两面对比
    //3D模式
    public void setCompared(Bitmap bitmap1, Bitmap bitmap2) {
        // If either bitmap is missing the call does nothing, and the current display is left as it
        // is.
        if (bitmap1 == null || bitmap2 == null) {
            return;
        }
        // The size sent to Unity comes from bitmap1 only; bitmap2's size is never sent.
        initUnityShow(bitmap1);
        setDisplayType(0);
        UnityPlayer.UnitySendMessage("Main Camera", "setFirstBytes", BitmapUtil.BytesToString(BitmapUtil.BitmapToByte(bitmap1)));
        UnityPlayer.UnitySendMessage("Main Camera", "setSecondBytes", BitmapUtil.BytesToString(BitmapUtil.BitmapToByte(bitmap2)));

        display();
    }

    //每次设置图片的时候，都要按照原始的宽高进行设置
    private void initUnityShow(Bitmap bitmap) {
        // Sent before each image, so the size always matches the bitmap being shown; a 640 by 480
        // bitmap sends "640" and "480".
        UnityPlayer.UnitySendMessage("Main Camera", "setMainBackgroundColor", setBackgroundColor());
        UnityPlayer.UnitySendMessage("Main Camera", "setWidth", String.valueOf(bitmap.getWidth()));
        UnityPlayer.UnitySendMessage("Main Camera", "setHeight", String.valueOf(bitmap.getHeight()));
    }

    //    展示模式    0：3D  1：平面
    private void setDisplayType(int type) {
        // The int becomes its decimal string, so 1 is sent as "1".
        UnityPlayer.UnitySendMessage("Main Camera", "setDisplayType", type + "");
    }

    //    重新显示
    private void display() {
        // Last message of every update, after the type and image data.
        UnityPlayer.UnitySendMessage("Main Camera", "Display", "0.8");
    }

    //Reset 是否重置
    private void setReset(int isReset) {
        UnityPlayer.UnitySendMessage("Main Camera", "Reset", isReset + "");
    }

    //设置平面模式
    public void setSmoothMode() {
        // Changes only the display type; the image already sent stays in use.
        setDisplayType(1);
        display();
    }

    //设置3D模式
    public void set3dMode() {
        setDisplayType(0);
        display();
    }
}
