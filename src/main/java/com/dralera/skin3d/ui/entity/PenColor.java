/*
 * Links each pen choice to a colour resource id; getColor returns that id, not a resolved colour
 * value.
 */
package com.dralera.skin3d.ui.entity;

import com.dralera.skin3d.R;

public enum PenColor {

    RED(R.color.skin3d_pen_color_red),
    BLUE(R.color.skin3d_pen_color_blue),
    GREEN(R.color.skin3d_pen_color_green);

    private int color = 0;

    PenColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
