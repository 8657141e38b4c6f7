/*
 * Holds one static monitor object that code can synchronize on to share a single lock.
 */
package unnamed;

public class SharedLock {

    public static final Object LOCK = new Object();
}
