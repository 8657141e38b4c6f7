package unnamed;

/**
 * A value with the time it was captured.
 */
public class Callback2<T> {
    public final T value;
    /**
     * Wall-clock milliseconds taken at construction.
     */
    public final long time = System.currentTimeMillis();

    public Callback2(T value) {
        this.value = value;
    }
}
