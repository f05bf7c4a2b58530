// Stands in for the androidx data-binding runtime (not served by any registry here).
package androidx.databinding;

import java.io.Serializable;

/** A value holder that notifies its callbacks whenever set() stores a different object. */
public class ObservableField<T> extends BaseObservable implements Serializable {
    private static final long serialVersionUID = 1L;

    private T value;

    public ObservableField() {
    }

    public ObservableField(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    /** Like the library, compares by reference: setting the same object again notifies nobody. */
    public void set(T value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
