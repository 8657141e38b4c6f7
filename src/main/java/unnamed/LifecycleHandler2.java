/*
 * Marker interface extending the raw LifecycleListener, so its callbacks take Object.
 */
package unnamed;

public interface LifecycleHandler2 extends LifecycleListener {

}
