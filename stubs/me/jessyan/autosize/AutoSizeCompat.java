// Stand-in for AndroidAutoSize's AutoSizeCompat (me.jessyan.autosize): rescales a Resources'
// display metrics so that the screen width always measures a fixed number of dp.
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSizeCompat {

    /** The design width: the screen's full width is made to span 360 dp. */
    private static final float DESIGN_WIDTH_DP = 360f;

    /** density = widthPixels / 360; densityDpi and the font's scaled density follow. */
    public static void autoConvertDensityOfGlobal(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float density = metrics.widthPixels / DESIGN_WIDTH_DP;
        metrics.scaledDensity = metrics.scaledDensity * density / metrics.density;
        metrics.density = density;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
