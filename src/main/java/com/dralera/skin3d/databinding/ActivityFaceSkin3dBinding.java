/*
 * Wires the face-skin screen's views by hand. The constructor looks up the views, routes the four
 * clicks through one listener keyed by source id, and paints the initial state. Setting the view
 * model through setVariable moves the change callback from the old model's currentMode and loading
 * onto the new one's, so any later change to either re-runs executeBindings. unbind clears both
 * variables before the base class unbinds.
 */
package com.dralera.skin3d.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.Observable;
import androidx.databinding.ViewDataBinding;

import com.dralera.skin3d.R;
import com.dralera.skin3d.generated.callback.OnClickListener;
import com.dralera.skin3d.ui.activity.FaceSkin3DActivity;
import com.dralera.skin3d.ui.binding_adapter.ViewBindingAdapter;
import com.dralera.skin3d.ui.state.FaceSkin3DViewModel;

/**
 * Binding of activity_face_skin3d, doing what the layout's bindings do: variable 1 is the click
 * proxy, variable 2 the view model. The close and mode buttons call the proxy; each mode button
 * is selected while vm.currentMode equals its mode, and the loading cover shows while vm.loading.
 */
public class ActivityFaceSkin3dBinding extends ViewDataBinding implements OnClickListener.Listener {

    public final LinearLayout llSkin3dParent;
    public final ImageView ivOriginalImage;
    private final View ivClose;
    private final View btnOriginalimg;
    private final View btn3dimg;
    private final View btnSmoothimg;
    private final View ll3dCover;

    private FaceSkin3DActivity.ClickProxy mClick;
    private FaceSkin3DViewModel mVm;

    /**
     * One callback is registered on both observables; it ignores which property changed and
     * refreshes every bound view.
     */
    private final Observable.OnPropertyChangedCallback vmChanged = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            executeBindings();
        }
    };

    public ActivityFaceSkin3dBinding(View root) {
        super(root);
        llSkin3dParent = root.findViewById(R.id.ll_skin3d_parent);
        ivOriginalImage = root.findViewById(R.id.iv_original_image);
        ivClose = root.findViewById(R.id.iv_close);
        btnOriginalimg = root.findViewById(R.id.btn_originalimg);
        btn3dimg = root.findViewById(R.id.btn_3dimg);
        btnSmoothimg = root.findViewById(R.id.btn_smoothimg);
        ll3dCover = root.findViewById(R.id.ll_3d_cover);
        // These ints are the source ids that _internalCallbackOnClick switches on: 1 is close, and
        // 2 to 4 are the three mode buttons.
        ivClose.setOnClickListener(new OnClickListener(this, 1));
        btnOriginalimg.setOnClickListener(new OnClickListener(this, 2));
        btn3dimg.setOnClickListener(new OnClickListener(this, 3));
        btnSmoothimg.setOnClickListener(new OnClickListener(this, 4));
        // With no view model yet, mode reads as 0, so no mode button is selected and the cover is
        // gone.
        executeBindings();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids other than 1 and 2 are refused with false and leave both variables unchanged.
        if (variableId == 1) {
            mClick = (FaceSkin3DActivity.ClickProxy) variable;
            return true;
        } else if (variableId == 2) {
            setVm((FaceSkin3DViewModel) variable);
            return true;
        }
        return false;
    }

    private void setVm(FaceSkin3DViewModel vm) {
        // Removing the callback from the previous model first stops a replaced model from still
        // driving these views.
        if (mVm != null) {
            mVm.currentMode.removeOnPropertyChangedCallback(vmChanged);
            mVm.loading.removeOnPropertyChangedCallback(vmChanged);
        }
        mVm = vm;
        if (mVm != null) {
            mVm.currentMode.addOnPropertyChangedCallback(vmChanged);
            mVm.loading.addOnPropertyChangedCallback(vmChanged);
        }
        executeBindings();
    }

    private void executeBindings() {
        // A null model reads as mode 0, which matches none of 1 to 3; for example, currentMode 2
        // selects only btn3dimg.
        int mode = mVm == null ? 0 : mVm.currentMode.get();
        ViewBindingAdapter.setViewSelected(btnOriginalimg, mode == 1);
        ViewBindingAdapter.setViewSelected(btn3dimg, mode == 2);
        ViewBindingAdapter.setViewSelected(btnSmoothimg, mode == 3);
        ll3dCover.setVisibility(mVm != null && mVm.loading.get() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Clicks that arrive before a click proxy is set, or after unbind, are dropped.
        if (mClick == null) {
            return;
        }
        switch (sourceId) {
            case 1:
                mClick.close(callbackArg_0);
                break;
            case 2:
                // Buttons 2, 3 and 4 map to modes 1, 2 and 3, the same numbers executeBindings
                // compares against currentMode.
                mClick.selectMode(1);
                break;
            case 3:
                mClick.selectMode(2);
                break;
            case 4:
                mClick.selectMode(3);
                break;
        }
    }

    @Override
    public void unbind() {
        setVm(null);
        mClick = null;
        super.unbind();
    }
}
