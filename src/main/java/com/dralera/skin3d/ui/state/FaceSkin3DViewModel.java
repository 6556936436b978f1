/*
 * Holds observable state for the 3D face screen: the display mode, which starts at 1, and a
 * loading flag, which starts true.
 */
package com.dralera.skin3d.ui.state;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;

import com.dralera.skin3d.ui.base.BaseViewModel;

public class FaceSkin3DViewModel extends BaseViewModel {



    /**
     * 展示模式
     * 0  3D
     * 1  平滑
     */
    public final ObservableInt currentMode = new ObservableInt(1);

    public final ObservableBoolean loading = new ObservableBoolean(true);
}
