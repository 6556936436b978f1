package com.dralera.skin3d.base;

/**
 * Holds the view a presenter works for; getView() is null while none is attached.
 */
public abstract class BasePresenter<V> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }
}
