package unnamed;

/**
 * Single-method callback that takes one string.
 */
public interface StringCallback2 {
    void onString(String value);
}
