// Stands in for the androidx data-binding runtime (not served by any registry here).
package androidx.databinding;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An Observable that keeps its callbacks in a list and tells them of property changes. */
public class BaseObservable implements Observable {
    private transient List<OnPropertyChangedCallback> callbacks;

    @Override
    public synchronized void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        if (callbacks == null) {
            callbacks = new CopyOnWriteArrayList<>();
        }
        callbacks.add(callback);
    }

    @Override
    public synchronized void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }

    /** Tells every callback that all properties changed (property id 0, BR._all). */
    public void notifyChange() {
        notifyPropertyChanged(0);
    }

    public void notifyPropertyChanged(int fieldId) {
        List<OnPropertyChangedCallback> current;
        synchronized (this) {
            current = callbacks;
        }
        if (current != null) {
            for (OnPropertyChangedCallback callback : current) {
                callback.onPropertyChanged(this, fieldId);
            }
        }
    }
}
