/*
 * Lets layouts set a view's selected state through the viewSelected data-binding attribute.
 */
package com.dralera.skin3d.ui.binding_adapter;

import android.view.View;

import androidx.databinding.BindingAdapter;

public class ViewBindingAdapter {

    @BindingAdapter("viewSelected")
    public static void setViewSelected(View view, boolean isSelected) {
        view.setSelected(isSelected);
    }
}
