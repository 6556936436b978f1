/*
 * Hosts a Unity player view and, after each resume, feeds it an image from the app's assets.
 * onCreate builds MyUnityPlayer and adds its view to the parent1 frame. The lifecycle, memory,
 * configuration, focus and input callbacks each forward to that player. onResume also schedules a
 * delayed task that decodes test.png and sends its size and bytes to the Unity object "Main
 * Camera" in a fixed series of messages that ends with Display.
 */
package com.dralera.skin3d.ui.activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ThreadUtils;
import com.dralera.skin3d.R;
import com.dralera.skin3d.ui.widget.MyUnityPlayer;
import com.dralera.skin3d.utils.BitmapUtil;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;

public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate, and every other callback here dereferences it.
     */
    private MyUnityPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        player = new MyUnityPlayer(this);
        ((FrameLayout) findViewById(R.id.parent1)).addView(player.getView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.resume();

        // Runs 500 ms later on the UI thread. It is scheduled on every resume, so each return to
        // the screen sends the whole message sequence again.
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    InputStream asset = getAssets().open("test.png");
                    // One decoded bitmap supplies both the width and height strings and both byte
                    // payloads.
                    Bitmap mOriginBitmap = BitmapFactory.decodeStream(asset);
                    asset.close();
                    // The messages go in this order: background colour, width, height, display
                    // type, the two byte strings, then Display with the string "0.8". Numbers are
                    // sent as strings made by appending "".
                    UnityPlayer.UnitySendMessage("Main Camera", "setMainBackgroundColor", "#FFFFFF");
                    UnityPlayer.UnitySendMessage("Main Camera", "setWidth", mOriginBitmap.getWidth() + "");
                    UnityPlayer.UnitySendMessage("Main Camera", "setHeight", mOriginBitmap.getHeight() + "");
                    UnityPlayer.UnitySendMessage("Main Camera", "setDisplayType", "0");
                    UnityPlayer.UnitySendMessage("Main Camera", "setFirstBytes", BitmapUtil.BytesToString(BitmapUtil.BitmapToByte(mOriginBitmap)));

                    UnityPlayer.UnitySendMessage("Main Camera", "setSecondBytes", BitmapUtil.BytesToString(BitmapUtil.BitmapToByte(mOriginBitmap)));

                    UnityPlayer.UnitySendMessage("Main Camera", "Display", 0.8 + "");
                } catch (Exception e) {
                }
            }
        }, 500);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.quit();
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
        // Only the running-critical trim level reaches the player; lower levels are handled by
        // super alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            player.lowMemory();
        }
    }

    // Pass configuration changes to the player
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        player.configurationChanged(newConfig);
    }

    // Pass Focus events to the player
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        player.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Each input callback passes the event to the player first and then returns the Activity
        // default, so the player's own result is ignored.
        player.injectEvent(event);
        return super.onKeyUp(keyCode, event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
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


}
