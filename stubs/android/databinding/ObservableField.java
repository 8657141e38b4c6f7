/* Stand-in for android.databinding.ObservableField (the data-binding runtime is not served): the two
 * constructors, get and set. */
package android.databinding;

public class ObservableField<T> extends BaseObservable {

    private volatile T value;

    public ObservableField() {
    }

    public ObservableField(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    /** Notifies (property id 0) only when a different instance is set. */
    public void set(T value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
