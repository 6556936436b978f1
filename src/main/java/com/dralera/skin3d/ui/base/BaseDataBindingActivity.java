/*
 * Inflates the subclass layout through data binding and binds its state ViewModel and any extra
 * variables. initViewModel runs before getDataBindingConfig, so the config can hand over a
 * ViewModel that already exists, and initObserve runs last, after every variable is set.
 */
package com.dralera.skin3d.ui.base;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class BaseDataBindingActivity<DB extends ViewDataBinding> extends AppCompatActivity {

    private DB viewDataBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModel();

        DataBindingConfig dataBindingConfig = getDataBindingConfig();

        viewDataBinding = DataBindingUtil.setContentView(this, dataBindingConfig.getLayoutId());
        //支持LiveData绑定xml，数据改变，UI自动会更新
        viewDataBinding.setLifecycleOwner(this);
        viewDataBinding.setVariable(dataBindingConfig.getVmVariableId(), dataBindingConfig.getStateViewModel());
        SparseArray<Object> bindingParams = dataBindingConfig.getBindingParams();
        for (int i = 0; i < bindingParams.size(); i++) {
            Object value = bindingParams.valueAt(i);

            // Extra params are set after the state ViewModel, so a param with the same variable id
            // replaces it.
            viewDataBinding.setVariable(bindingParams.keyAt(i), value);

        }
        initObserve();
    }

    protected abstract void initObserve();

    protected abstract void initViewModel();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, getDataBinding returns null.
        viewDataBinding.unbind();
        viewDataBinding = null;
    }

    protected abstract DataBindingConfig getDataBindingConfig();

    public DB getDataBinding() {
        return viewDataBinding;
    }

}
