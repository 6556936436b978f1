/*
 * Base for data-binding screens that run full screen with hidden system bars and scaled resources.
 * Window flags are applied before the superclass creates the binding. ViewModels come from
 * providers built on first use, for either the activity or the application scope. Every
 * getResources call first applies AutoSize's global density conversion, and two helpers start an
 * activity by class and decode a bitmap from assets.
 */
package com.dralera.skin3d.ui.base;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.io.IOException;
import java.io.InputStream;

import me.jessyan.autosize.AutoSizeCompat;

public abstract class BaseActivity<DB extends ViewDataBinding> extends BaseDataBindingActivity<DB> {

    private ViewModelProvider applicationProvider;
    private ViewModelProvider activityProvider;
    /**
     * Immersive flags, applied again with IMMERSIVE_STICKY whenever the bars' visibility changes.
     */
    private int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, which inflates the layout through data binding.
        goneForNavBar();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The provider is created once per activity instance; repeated calls with the same class
     * return the same instance while the activity's ViewModelStore lives.
     */
    protected <VM extends ViewModel> VM getActivityScopeViewModel(@NonNull Class<VM> modelClass) {

        if (activityProvider == null) {
            activityProvider = new ViewModelProvider(this);
        }
        return activityProvider.get(modelClass);
    }

    protected <T extends ViewModel> T getApplicationScopeViewModel(@NonNull Class<T> modelClass) {
        if (applicationProvider == null) {
            // The application object must be a BaseApplication, otherwise this cast throws;
            // ViewModels from here are shared by every activity that calls this method.
            applicationProvider = new ViewModelProvider((BaseApplication) getApplicationContext());
        }
        return applicationProvider.get(modelClass);
    }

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


    @Override
    public Resources getResources() {
        // Density is converted on every call before the resources are returned, so metrics read at
        // any time use the adapted values.
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());//如果没有自定义需求用这个方法
        return super.getResources();
    }

    public void startActivity(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    /**
     * Returns null if the asset cannot be opened, and also when decodeStream cannot decode it.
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
}
