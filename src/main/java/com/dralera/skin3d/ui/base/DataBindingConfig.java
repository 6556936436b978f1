/*
 * Immutable layout and state-model settings, plus a mutable map of extra binding variables that
 * callers fill by chaining addBindingParam after construction.
 */
package com.dralera.skin3d.ui.base;

import android.util.SparseArray;

import androidx.lifecycle.ViewModel;

/**
 * What a BaseDataBindingActivity binds: the layout, the state ViewModel under its variable id and
 * any further variables by id.
 */
public class DataBindingConfig {

    private final int layoutId;
    private final int vmVariableId;
    private final ViewModel stateViewModel;
    /**
     * Keyed by variable id; adding the same id twice keeps only the later object, because
     * SparseArray.put replaces.
     */
    private final SparseArray<Object> bindingParams = new SparseArray<>();

    public DataBindingConfig(int layoutId, int vmVariableId, ViewModel stateViewModel) {
        this.layoutId = layoutId;
        this.vmVariableId = vmVariableId;
        this.stateViewModel = stateViewModel;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getVmVariableId() {
        return vmVariableId;
    }

    public ViewModel getStateViewModel() {
        return stateViewModel;
    }

    public SparseArray<Object> getBindingParams() {
        return bindingParams;
    }

    /**
     * Returns this so calls can be chained.
     */
    public DataBindingConfig addBindingParam(int variableId, Object object) {
        bindingParams.put(variableId, object);
        return this;
    }
}
