// Stand-in for the data-binding runtime's ViewDataBinding (androidx.databinding): the base of a
// layout's binding class. It holds the layout's root view and the lifecycle owner; a subclass
// holds the views and variables and does the layout's bindings itself.
package androidx.databinding;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public abstract class ViewDataBinding {

    private final View root;
    private LifecycleOwner lifecycleOwner;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    /** Sets a layout variable by its id; false when the layout has no such variable. */
    public abstract boolean setVariable(int variableId, Object value);

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    /** Drops the binding's hold on its data; subclasses remove their observable callbacks. */
    public void unbind() {
        lifecycleOwner = null;
    }
}
