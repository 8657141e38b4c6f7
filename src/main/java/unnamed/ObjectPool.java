/*
 * Fixed-capacity, lock-guarded stack of reusable objects implementing the support library Pool
 * interface. release pushes onto the top and acquire pops from it, so the most recently released
 * object is handed out first.
 */
package unnamed;

import android.support.v4.util.Pools;

public class ObjectPool<T> implements Pools.Pool<T> {

    private final Object lock = new Object();
    private final Object[] pool;
    /**
     * Number of occupied slots. Slots from index size upward hold null, because acquire clears the
     * slot it pops.
     */
    private int size;

    public ObjectPool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        pool = new Object[maxPoolSize];
    }

    /**
     * Compares by reference, so an equal but distinct object is not treated as already pooled.
     * Callers must hold lock.
     */
    private boolean contains(T instance) {
        for (int i = 0; i < size; i++) {
            if (pool[i] == instance) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T acquire() {
        synchronized (lock) {
            if (size > 0) {
                final int lastPooledIndex = size - 1;
                T instance = (T) pool[lastPooledIndex];
                pool[lastPooledIndex] = null;
                size--;
                return instance;
            }
            // An empty pool returns null, and callers then create their own instance.
            return null;
        }
    }

    /**
     * Returns false without storing when the same reference is already pooled or every slot is
     * full.
     */
    @Override
    public boolean release(T instance) {
        synchronized (lock) {
            if (contains(instance)) {
                return false;
            }
            if (size < pool.length) {
                pool[size] = instance;
                size++;
                return true;
            }
            return false;
        }
    }
}
