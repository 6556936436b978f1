/*
 * Shows a picture on a drawing board and, once a Unity-based 3D view has processed it, lets the
 * user switch between original, 3D and smooth modes. initView connects every button to one
 * debounced listener and adds the presenter's 3D view. initData asks for storage permission, after
 * which the image at PATH is decoded and handed to the presenter. Touch input is blocked until
 * ProcessImageDone runs, which removes the cover and marks the Unity player ready. While the 3D
 * container is visible, key and motion events go to the Unity player, and closing can save and
 * then return to an origin activity named in the extras.
 */
package com.dralera.skin3d.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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
import android.widget.TextView;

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

public class Skin3DActivity extends BaseMvpActivitty<Iskin3DView, Skin3DPresenter> implements Iskin3DView {
    @FindView(R.id.ll_skin3d_parent)
    private LinearLayout ll_skin3d_parent;

    @FindView(R.id.btn_close)
    private Button btn_close;

    @FindView(R.id.btn_originalimg)
    private Button btn_originalimg;

    @FindView(R.id.btn_3dimg)
    private Button btn_3dimg;

    @FindView(R.id.btn_smoothimg)
    private Button btn_smoothimg;

    @FindView(R.id.ll_pen_parent)
    private View ll_pen_parent;

    @FindView(R.id.iv_pen_color_red)
    private ImageView iv_pen_color_red;

    @FindView(R.id.iv_pen_color_blue)
    private ImageView iv_pen_color_blue;

    @FindView(R.id.iv_pen_color_green)
    private ImageView iv_pen_color_green;

    @FindView(R.id.btn_clean)
    private Button btn_clean;

    @FindView(R.id.fl_drawboard_parent)
    private View fl_drawboard_parent;

    @FindView(R.id.dbv_draw)
    private DrawBoardView dbv_draw;

    @FindView(R.id.iv_original_image)
    private ImageView iv_original_image;

    @FindView(R.id.tv_dialog_title)
    private TextView tv_dialog_title;

    @FindView(R.id.btn_save)
    private Button btn_save;

    @FindView(R.id.iv_pen_head)
    private AppCompatImageView iv_pen_head;

    @FindView(R.id.ll_3d_cover)
    private View ll_3d_cover;

    /**
     * Decoded from PATH once permission is granted, then shown in iv_original_image and passed to
     * the presenter.
     */
    private Bitmap drawBitmap;
    /**
     * Kept so that the save button passes the same path to the presenter.
     */
    private String filePath;
    /**
     * Comes from the SAVE extra; when it is false the save button is hidden.
     */
    private boolean save;


    @Override
    protected Skin3DPresenter createPresenter() {
        return new Skin3DPresenter();
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_skin3d;
    }

    @Override
    protected void initView() {
        btn_close.setOnClickListener(onDebouncingClickListener);
        btn_originalimg.setOnClickListener(onDebouncingClickListener);
        btn_3dimg.setOnClickListener(onDebouncingClickListener);
        btn_smoothimg.setOnClickListener(onDebouncingClickListener);
        iv_pen_color_red.setOnClickListener(onDebouncingClickListener);
        iv_pen_color_blue.setOnClickListener(onDebouncingClickListener);
        iv_pen_color_green.setOnClickListener(onDebouncingClickListener);
        // Original mode is marked selected without calling selectImgFunction, so visibility stays
        // as the layout sets it.
        btn_originalimg.setSelected(true);
        // Each pen view carries its PenColor as a tag, and selectPenColor casts that tag back.
        iv_pen_color_red.setTag(PenColor.RED);
        iv_pen_color_blue.setTag(PenColor.BLUE);
        iv_pen_color_green.setTag(PenColor.GREEN);
        // This simulated click goes through the listener so that red becomes the starting pen
        // colour for the pen head and the board.
        iv_pen_color_red.callOnClick();
        btn_clean.setOnClickListener(onDebouncingClickListener);
        btn_save.setOnClickListener(onDebouncingClickListener);

        // The 3D view is placed in the container whose visibility the mode switch changes and the
        // input forwarding checks.
        ll_skin3d_parent.addView(getPresenter().create3dSkinView());

        save = getIntent().getExtras().getBoolean("SAVE", false);

        if (!save) {
            btn_save.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        tv_dialog_title.setText("皮肤3D");

        getPermissions();
    }


    /**
     * delay defaults to 0 ms, and a retry passes 1000. The timer goes through RxLife bound to this
     * activity, and each firing makes a fresh request for the STORAGE group.
     */
    private void getPermissions(Integer... delay) {

        Observable.timer(delay.length == 0 ? 0 : delay[0], TimeUnit.MILLISECONDS).to(RxLife.toMain(this)).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Throwable {
                XXPermissions.with(Skin3DActivity.this).permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {

                        // A partial grant counts as not granted and is requested again after one
                        // second.
                        if (all) {
                            try {
                                // PATH is read from the current intent at grant time. decodeFile
                                // gives null for a missing or undecodable file, and that null is
                                // passed on unchanged; the presenter then throws, and as Unity
                                // would never call back, the screen finishes.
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
                            getPermissions(1000);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {

                        // A denial that is not permanent does nothing more here, unlike a partial
                        // grant.
                        if (never) {
                            XXPermissions.startPermissionActivity(Skin3DActivity.this, permissions);
                        }
                    }
                });
            }
        });
    }

    /**
     * A view that is already selected returns early; otherwise exactly one of the three pen views
     * ends up selected. The same PenColor value tints the pen head, after ContextCompat resolves
     * it, and is also passed to the board.
     */
    private void selectPenColor(View view) {
        if (view.isSelected()) {
            return;
        }
        iv_pen_color_red.setSelected(false);
        iv_pen_color_blue.setSelected(false);
        iv_pen_color_green.setSelected(false);
        view.setSelected(true);
        PenColor penColor = (PenColor) view.getTag();
        iv_pen_head.setImageTintList(ColorStateList.valueOf(
                ContextCompat.getColor(this, penColor.getColor())));
        dbv_draw.setColor(penColor.getColor());
    }


    /**
     * Works like a radio group over the three mode buttons. The pen bar shows only in original
     * mode. 3D and smooth both show the Unity container and tell the presenter which mode to use,
     * while original switches back to the drawboard without any presenter call.
     */
    private void selectImgFunction(View view) {

        if (view.isSelected()) {
            return;
        }

        btn_3dimg.setSelected(false);
        btn_originalimg.setSelected(false);
        btn_smoothimg.setSelected(false);
        view.setSelected(true);

        ll_pen_parent.setVisibility(view.getId() == R.id.btn_originalimg ? View.VISIBLE : View.GONE);

        if (view.getId() == R.id.btn_3dimg) {
            fl_drawboard_parent.setVisibility(View.GONE);
            ll_skin3d_parent.setVisibility(View.VISIBLE);
            getPresenter().set3dMode();
        } else if (view.getId() == R.id.btn_smoothimg) {
            fl_drawboard_parent.setVisibility(View.GONE);
            ll_skin3d_parent.setVisibility(View.VISIBLE);
            getPresenter().setSmoothMode();
        } else if (view.getId() == R.id.btn_originalimg) {
            fl_drawboard_parent.setVisibility(View.VISIBLE);
            ll_skin3d_parent.setVisibility(View.GONE);
        }
    }

    /**
     * Stays false until ProcessImageDone. While it is false, dispatchTouchEvent drops every touch,
     * so nothing on screen responds during 3D processing.
     */
    private boolean touch = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touch) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns null when the asset can't be opened (the IOException is only printed) or can't be
     * decoded.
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
        // Replacing the stored intent means that later reads of PATH, ORIGIN_PACKAGE and
        // ORIGIN_CLASS use the newest extras.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle call to the presenter's Unity player is wrapped, so an exception from it
        // is ignored and the activity callback still completes.
        try {
            getPresenter().getUnityPlayer().resume();
        } catch (Exception e) {
        }
    }

    /**
     * Does its work 500 ms after being called, through RxLife bound to this activity. After that
     * the screen accepts touches, the cover and 3D container are hidden, the drawboard is shown
     * and the player is marked ready.
     */
    public void ProcessImageDone() {
        Observable.timer(500L, TimeUnit.MILLISECONDS).to(RxLife.toMain(this)).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Throwable {
                // 3D转化结束调用
                touch = true;
                ll_3d_cover.setVisibility(View.GONE);
                ll_skin3d_parent.setVisibility(View.GONE);
                fl_drawboard_parent.setVisibility(View.VISIBLE);
                getPresenter().getUnityPlayer().setReady(true);
            }
        });
    }

    /**
     * Controls input routing: events reach Unity only while this returns false.
     */
    private boolean skin3dIsGone() {
        return ll_skin3d_parent.getVisibility() == View.GONE;
    }

    /**
     * An activity in any other package counts as launchable without a lookup. For this app's own
     * package the target must exist and be exported, and a class that can't be found gives false.
     */
    private boolean isLaunchableOrigin(String packageName, String className) {
        if (!packageName.equals(getPackageName())) {
            return true;
        }
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(new ComponentName(packageName, className), 0);
            return info.exported;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    ClickUtils.OnDebouncingClickListener onDebouncingClickListener = new ClickUtils.OnDebouncingClickListener() {

        @Override
        public void onDebouncingClick(View v) {

            // All clicks reach this listener debounced and are routed by view id.
            switch (v.getId()) {
                case R.id.btn_originalimg:
                case R.id.btn_3dimg:
                case R.id.btn_smoothimg:
                    selectImgFunction(v);
                    break;

                case R.id.btn_clean:
                    dbv_draw.clear();
                    break;

                case R.id.btn_save:
                    getPresenter().saveFile(filePath);
                    // falls through to close after saving
                case R.id.btn_close:
                    Intent intent = new Intent();
                    String originPackage = getIntent().getExtras().getString("ORIGIN_PACKAGE");
                    String originClass = getIntent().getExtras().getString("ORIGIN_CLASS");
                    // Returning to the origin needs both origin extras to be non-null and
                    // non-empty and the target to pass isLaunchableOrigin. The extra 3d=true goes
                    // with the return; otherwise the screen just finishes.
                    if (!(originPackage == null || originClass == null || originPackage.equals("") || originClass.equals(""))
                            && isLaunchableOrigin(originPackage, originClass)) {
                        intent.putExtra("3d", true);
                        intent.setClassName(originPackage, originClass);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            // Another app's target that is missing or not exported can't be started.
                        }
                    }

                    // Reached by both save and close, and it finishes whether or not the origin
                    // was started.
                    finish();
                    break;

                case R.id.iv_pen_color_red:
                case R.id.iv_pen_color_blue:
                case R.id.iv_pen_color_green:
                    selectPenColor(v);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back closes the screen without the save or return-to-origin steps of the close button.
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

    @Override
    protected void onPause() {
        super.onPause();
        try {
            getPresenter().getUnityPlayer().pause();
        } catch (Exception e) {
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            getPresenter().getUnityPlayer().lowMemory();
        } catch (Exception e) {
        }
    }

    @Override
    protected boolean fullHD() {
        return true;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the running-critical level reaches the player.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            try {
                getPresenter().getUnityPlayer().lowMemory();
            } catch (Exception e) {
            }
        }
    }

    // Pass configuration changes to the player
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            getPresenter().getUnityPlayer().configurationChanged(newConfig);
        } catch (Exception e) {
        }
    }

    // Pass Focus events to the player
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            getPresenter().getUnityPlayer().windowFocusChanged(hasFocus);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While the 3D container is visible, the player's injectEvent result is returned and super
        // is skipped. If the player throws, control falls through to the default handling.
        if (!skin3dIsGone()) {
            try {
                return getPresenter().getUnityPlayer().injectEvent(event);
            } catch (Exception e) {
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!skin3dIsGone()) {
            try {
                return getPresenter().getUnityPlayer().injectEvent(event);
            } catch (Exception e) {
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch and generic motion events follow the same visibility rule as keys.
        if (!skin3dIsGone()) {
            try {
                return getPresenter().getUnityPlayer().injectEvent(event);
            } catch (Exception e) {
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (!skin3dIsGone()) {
            try {
                return getPresenter().getUnityPlayer().injectEvent(event);
            } catch (Exception e) {
            }
        }
        return super.onGenericMotionEvent(event);
    }
}
