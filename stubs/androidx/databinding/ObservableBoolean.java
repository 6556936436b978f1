// Stand-in for the data-binding runtime's ObservableBoolean (androidx.databinding): a boolean
// whose changes are reported to its property-changed callbacks.
package androidx.databinding;

public class ObservableBoolean extends BaseObservable {

    private boolean value;

    public ObservableBoolean() {
    }

    public ObservableBoolean(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    /** Stores the value; callbacks hear of it only when it differs from the old one. */
    public void set(boolean value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
