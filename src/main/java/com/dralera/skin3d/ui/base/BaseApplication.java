/*
 * Creates one ViewModelStore on the first request and returns that same store on every later call,
 * giving application-wide ViewModels a single owner.
 */
package com.dralera.skin3d.ui.base;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Owns the ViewModelStore behind BaseActivity.getApplicationScopeViewModel, so those ViewModels
 * outlive any one activity.
 */
public class BaseApplication extends Application implements ViewModelStoreOwner {

    private ViewModelStore appViewModelStore;

    @NonNull
    @Override
    public ViewModelStore getViewModelStore() {
        if (appViewModelStore == null) {
            appViewModelStore = new ViewModelStore();
        }
        return appViewModelStore;
    }
}
