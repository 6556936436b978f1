// Stand-in for the data-binding runtime's ObservableInt (androidx.databinding): an int whose
// changes are reported to its property-changed callbacks.
package androidx.databinding;

public class ObservableInt extends BaseObservable {

    private int value;

    public ObservableInt() {
    }

    public ObservableInt(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    /** Stores the value; callbacks hear of it only when it differs from the old one. */
    public void set(int value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
