/*
 * A full-screen activity that shows a picked image and hosts a 3D rendering player. Once storage
 * permission is granted it decodes the file at the intent's "PATH" extra and hands the bitmap to
 * the presenter, which owns the player. All touches are swallowed until ProcessImageDone runs,
 * which turns on input and reveals the draw board. Three buttons switch between the draw board
 * (original, with pen colours) and the player view (3D or smooth mode). Key and motion events go
 * to the player only while its container is visible, and lifecycle callbacks are forwarded to the
 * player, ignoring any failure.
 */
package com.dralera.skin3d.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.LogUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.dralera.skin3d.R;
import com.dralera.skin3d.base.BaseMvpActivitty;
import com.dralera.skin3d.presenter.Skin3DPresenter;
import com.dralera.skin3d.ui.entity.PenColor;
import com.dralera.skin3d.ui.widget.DrawBoardView;
import com.dralera.skin3d.utils.annotation.FindView;
import com.dralera.skin3d.view.Iskin3DView;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.internal.CancelAdapt;

public class Skin3DExActivity extends BaseMvpActivitty<Iskin3DView, Skin3DPresenter> implements Iskin3DView, CancelAdapt {


    @FindView(R.id.fl_drawboard_parent)
    private View fl_drawboard_parent;

    @FindView(R.id.ll_3d_cover)
    private View ll_3d_cover;
    @FindView(R.id.ll_pen_parent)
    private View ll_pen_parent;

    @FindView(R.id.btn_originalimg)
    private Button btn_originalimg;
    @FindView(R.id.btn_smoothimg)
    private Button btn_smoothimg;
    @FindView(R.id.btn_3dimg)
    private Button btn_3dimg;
    @FindView(R.id.btn_clean)
    private Button btn_clean;
    @FindView(R.id.btn_save)
    private Button btn_save;

    @FindView(R.id.iv_close)
    private ImageView iv_close;
    @FindView(R.id.iv_pen_head)
    private AppCompatImageView iv_pen_head;

    @FindView(R.id.iv_pen_color_red)
    private ImageView iv_pen_color_red;
    @FindView(R.id.iv_pen_color_blue)
    private ImageView iv_pen_color_blue;
    @FindView(R.id.iv_pen_color_green)
    private ImageView iv_pen_color_green;

    @FindView(R.id.iv_original_image)
    private ImageView iv_original_image;
    @FindView(R.id.ll_skin3d_parent)
    private LinearLayout ll_skin3d_parent;
    @FindView(R.id.dbv_draw)
    private DrawBoardView dbv_draw;

    /**
     * The decoded source image, kept so the original view and the presenter share one bitmap.
     */
    private Bitmap drawBitmap;
    /**
     * Path read from the "PATH" extra; it is passed to the presenter again on save.
     */
    private String filePath;
    /**
     * Gate for dispatchTouchEvent: false until ProcessImageDone enables input.
     */
    private boolean touch = false;


    @Override
    protected Skin3DPresenter createPresenter() {
        return new Skin3DPresenter();
    }

    @Override
    protected boolean fullHD() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_skin3d_export;
    }

    @Override
    protected void initView() {
        iv_close.setOnClickListener(onDebouncingClickListener);

        btn_originalimg.setOnClickListener(onDebouncingClickListener);
        btn_3dimg.setOnClickListener(onDebouncingClickListener);
        btn_smoothimg.setOnClickListener(onDebouncingClickListener);

        iv_pen_color_red.setOnClickListener(onDebouncingClickListener);
        iv_pen_color_blue.setOnClickListener(onDebouncingClickListener);
        iv_pen_color_green.setOnClickListener(onDebouncingClickListener);


        btn_originalimg.setSelected(true);

        // The tags must be set before the red click below, because selectPenColor casts getTag()
        // to PenColor and would fail on a null tag.
        iv_pen_color_red.setTag(PenColor.RED);
        iv_pen_color_blue.setTag(PenColor.BLUE);
        iv_pen_color_green.setTag(PenColor.GREEN);
        // Runs the normal click path once, so red starts selected and the pen head and board get
        // its colour.
        iv_pen_color_red.callOnClick();

        btn_clean.setOnClickListener(onDebouncingClickListener);

        btn_save.setOnClickListener(onDebouncingClickListener);

        // The player view is added while its container is still gone, because only the original
        // button is selected at this point.
        ll_skin3d_parent.addView(getPresenter().create3dSkinView());

        // A missing or false "SAVE" extra hides the save button, leaving only close to leave the
        // page.
        save = getIntent().getExtras().getBoolean("SAVE", false);
        if (!save) {
            btn_save.setVisibility(View.GONE);
        }
    }

    /**
     * Set from the "SAVE" extra in initView.
     */
    private boolean save;

    @Override
    protected void initData() {
        getPermissions();
    }

    /**
     * millis is an optional delay; with no argument the request runs at once. The timer result is
     * delivered on the main thread through RxLife.toMain, tied to this activity.
     */
    private void getPermissions(Integer... millis) {
        int time = millis.length == 0 ? 0 : millis[0];
        Observable.timer(time, TimeUnit.MILLISECONDS)
                .to(RxLife.toMain(this))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Throwable {
                        XXPermissions.with(Skin3DExActivity.this)
                                .permission(Permission.Group.STORAGE)
                                .request(new OnPermissionCallback() {
                                    @SuppressLint("WrongThread")
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        if (all) {
                                            try {
                                                // PATH is read when permission is granted, not at
                                                // creation, so an intent set by onNewIntent is used.
                                                // Any failure while loading or starting the 3D work,
                                                // such as an unreadable file, is logged and finishes
                                                // the screen, as Unity would never call back.
                                                filePath = getIntent().getExtras().getString("PATH");
                                                drawBitmap = BitmapFactory.decodeFile(filePath);
                                                iv_original_image.setImageBitmap(drawBitmap);

                                                getPresenter().start3dskin(drawBitmap);
                                            } catch (Exception e) {
                                                LogUtils.e(e.getMessage());
                                                e.printStackTrace();
                                                finish();
                                            }
                                        } else {
                                            // A partial grant retries the whole request after 1000
                                            // ms, repeating until every storage permission is
                                            // granted.
                                            getPermissions(1000);
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        // Only when the user has chosen never to be asked again is
                                        // the system permission settings page opened. A plain
                                        // denial does nothing, so the image is never loaded.
                                        if (never) {
                                            XXPermissions.startPermissionActivity(Skin3DExActivity.this, permissions);
                                        }
                                    }
                                });
                    }
                });
    }


    ClickUtils.OnDebouncingClickListener onDebouncingClickListener = new ClickUtils.OnDebouncingClickListener() {
        @Override
        public void onDebouncingClick(View v) {
            switch (v.getId()) {
                // With no break here, save runs on into the close case, so the page is closed
                // right after saving.
                case R.id.btn_save:
                    // saving also closes the page
                    getPresenter().saveFile(filePath);
                case R.id.iv_close:
                    try {
                        Intent intent = new Intent();
                        String packageName = getIntent().getExtras().getString("ORIGIN_PACKAGE");
                        String className = getIntent().getExtras().getString("ORIGIN_CLASS");
                        // The origin screen is reopened with the extra "3d" set to true only when
                        // both origin extras are non-empty. Any failure is ignored so the finish
                        // below still runs.
                        if (packageName != null
                                && className != null
                                && !packageName.equals("")
                                && !className.equals("")) {
                            intent.putExtra("3d", true);
                            intent.setClassName(packageName, className);
                            startActivity(intent);
                        }
                    } catch (Exception e) {

                    }
                    Skin3DExActivity.this.finish();
                    break;

                case R.id.btn_originalimg:
                case R.id.btn_3dimg:
                case R.id.btn_smoothimg:
                    selectImgFunction(v);
                    break;
                case R.id.iv_pen_color_red:
                case R.id.iv_pen_color_blue:
                case R.id.iv_pen_color_green:
                    //选择画笔颜色
                    selectPenColor(v);

                    break;
                case R.id.btn_clean:
                    dbv_draw.clear();
                    break;
            }
        }
    };

    /**
     * A second tap on the selected colour does nothing. Otherwise all three swatches are cleared,
     * so exactly one stays selected. The same PenColor value tints the pen head through
     * ContextCompat.getColor and is given to the board.
     */
    private void selectPenColor(View v) {
        if (v.isSelected()) return;

        iv_pen_color_red.setSelected(false);
        iv_pen_color_blue.setSelected(false);
        iv_pen_color_green.setSelected(false);

        v.setSelected(true);
        PenColor penColor = (PenColor) v.getTag();

        iv_pen_head.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, penColor.getColor())));
        dbv_draw.setColor(penColor.getColor());
    }

    /**
     * Works like a radio group over the three buttons. The pen colour row shows only for the
     * original image. 3D and smooth both show the player container and set the presenter's mode,
     * while original shows the draw board instead.
     */
    private void selectImgFunction(View v) {
        if (v.isSelected()) return;
        btn_3dimg.setSelected(false);
        btn_originalimg.setSelected(false);
        btn_smoothimg.setSelected(false);

        v.setSelected(true);

        ll_pen_parent.setVisibility(v.getId() == R.id.btn_originalimg ? View.VISIBLE : View.GONE);

        if (v.getId() == R.id.btn_3dimg) {

            fl_drawboard_parent.setVisibility(View.GONE);
            ll_skin3d_parent.setVisibility(View.VISIBLE);
            getPresenter().set3dMode();


        } else if (v.getId() == R.id.btn_smoothimg) {
            fl_drawboard_parent.setVisibility(View.GONE);
            ll_skin3d_parent.setVisibility(View.VISIBLE);
            getPresenter().setSmoothMode();

        } else if (v.getId() == R.id.btn_originalimg) {
            fl_drawboard_parent.setVisibility(View.VISIBLE);
            ll_skin3d_parent.setVisibility(View.GONE);
        }
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Returning false without calling super drops every touch before ProcessImageDone,
        // including those meant for the buttons.
        if (!touch) {
            return false;
        }


        return super.dispatchTouchEvent(ev);
    }

    /**
     * 从Assets中读取图片
     */
    public Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent makes later getIntent() reads, such as PATH on grant and the
        // origin extras on close, see the new extras.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {

            // Exceptions are swallowed here and in the other forwarding callbacks, for example if
            // the presenter's player is not available.
            getPresenter().getUnityPlayer().resume();
        } catch (Exception e) {

        }


    }

    /**
     * After a 500 ms delay on the main thread it enables touch, removes the cover, shows the draw
     * board and marks the player ready. The view state then matches the original button, which is
     * still selected.
     */
    public void ProcessImageDone() {
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .to(RxLife.toMain(this))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Throwable {
                        touch = true;

                        ll_3d_cover.setVisibility(View.GONE);

                        ll_skin3d_parent.setVisibility(View.GONE);
                        fl_drawboard_parent.setVisibility(View.VISIBLE);

                        getPresenter().getUnityPlayer().setReady(true);

                    }
                });


    }

    /**
     * The player container is gone whenever original is selected, and also after ProcessImageDone.
     * While it is gone, input takes the normal activity path.
     */
    private boolean skin3dIsGone() {
        return ll_skin3d_parent.getVisibility() == View.GONE;
    }

    @Override
    public void onBackPressed() {
        // Finishes after the default back handling, so the page closes even if that handling does
        // not.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            getPresenter().getUnityPlayer().quit();
        } catch (Exception e) {

        }

    }

    // Pause Unity
    @Override
    protected void onPause() {
        super.onPause();

        try {

            getPresenter().getUnityPlayer().pause();
        } catch (Exception e) {

        }

    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {

            getPresenter().getUnityPlayer().lowMemory();
        } catch (Exception e) {

        }

    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the running-critical level is passed on; other trim levels reach just the base
        // class.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            try {

                getPresenter().getUnityPlayer().lowMemory();
            } catch (Exception e) {

            }

        }
    }

    // Notify Unity of the configuration change.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {

            getPresenter().getUnityPlayer().configurationChanged(newConfig);
        } catch (Exception e) {

        }

    }

    // Notify Unity of the focus change.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {

            getPresenter().getUnityPlayer().windowFocusChanged(hasFocus);
        } catch (Exception e) {

        }

    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While the player is visible it gets the key event, and its result is returned. The base
        // handler is used only if the call throws.
        if (skin3dIsGone()) return super.onKeyUp(keyCode, event);

        try {

            return getPresenter().getUnityPlayer().injectEvent(event);
        } catch (Exception e) {
            return super.onKeyUp(keyCode, event);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (skin3dIsGone()) return super.onKeyDown(keyCode, event);

        try {

            return getPresenter().getUnityPlayer().injectEvent(event);
        } catch (Exception e) {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The same routing as the key handlers applies here to touches that no view consumed.
        if (skin3dIsGone()) return super.onTouchEvent(event);

        try {

            return getPresenter().getUnityPlayer().injectEvent(event);
        } catch (Exception e) {
            return super.onTouchEvent(event);
        }

    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (skin3dIsGone()) return super.onGenericMotionEvent(event);

        try {

            return getPresenter().getUnityPlayer().injectEvent(event);
        } catch (Exception e) {
            return super.onGenericMotionEvent(event);
        }

    }

}
