/*
 * Single-method callback that hands an exception back to a listener.
 */
package unnamed;

public interface ErrorCallback {
    
    void onError(Exception error);
}
