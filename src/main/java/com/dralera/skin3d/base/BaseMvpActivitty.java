/*
 * Base for MVP screens whose subclasses supply the layout id, the presenter and two init hooks.
 * When a subclass overrides fullHD() to return true, the window goes fullscreen with hidden,
 * immersive navigation before the layout is set. The presenter lives from onCreate until onDestroy
 * detaches it. The activity is handed to it cast to V, so each subclass must itself implement V.
 */
package com.dralera.skin3d.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dralera.skin3d.utils.annotation.FindView;

import java.lang.reflect.Field;

/**
 * Activity half of the MVP pair: sets the layout, fills the @FindView fields, attaches the
 * presenter with this activity as its view, then calls initView and initData.
 */
public abstract class BaseMvpActivitty<V, P extends BasePresenter<V>> extends AppCompatActivity {

    private P presenter;
    private int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fullHD()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
        setContentView(layoutId());
        // Runs after setContentView so findViewById can see the layout's views, and before
        // initView so the hooks find the fields already filled.
        findViews();
        presenter = createPresenter();
        presenter.attachView((V) this);
        initView();
        initData();
    }

    private void findViews() {
        // getDeclaredFields returns only one class's own fields, so the loop climbs from the
        // concrete class up to, but not including, this base.
        for (Class<?> cls = getClass(); cls != BaseMvpActivitty.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                FindView findView = field.getAnnotation(FindView.class);
                if (findView == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // An id absent from the layout leaves the field null rather than failing here.
                    field.set(this, findViewById(findView.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    protected boolean fullHD() {
        return false;
    }

    public P getPresenter() {
        return presenter;
    }

    public Context getContext() {
        return this;
    }

    protected abstract P createPresenter();

    protected abstract int layoutId();

    protected abstract void initView();

    protected abstract void initData();
}
