/*
 * Keeps a one-way invalid flag for a data source and the callbacks told when it flips, plus
 * ResultDispatcher, which hands at most one page result to a PageResult.Callback. invalidate sets
 * the flag before notifying, so a callback that calls isInvalid already sees true.
 * ResultDispatcher.dispatchIfInvalid reads the source's flag and, when it is set, sends
 * PageResult.invalidResult() in place of data. Every dispatch passes the lock-guarded
 * resultDelivered check, then runs on the executor if one is set, else on the calling thread.
 */
package unnamed;

import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 数据源
 */
public abstract class DataSource2<Key, Value> {
    /**
     * Starts false and only ever moves to true; nothing here resets it.
     */
    private AtomicBoolean invalidated = new AtomicBoolean(false);
    /**
     * Copy-on-write, so callbacks can be added or removed from any thread while invalidate
     * iterates a snapshot of the list.
     */
    private CopyOnWriteArrayList<InvalidatedCallback> invalidateCallbacks =
            new CopyOnWriteArrayList<>();

    /**
     * 构造数据源
     */
    DataSource2() {
    }

    /**
     * 加一个数据源无效回调
     *
     * @param onInvalidatedCallback 无效回调
     */
    @AnyThread
    public void addInvalidatedCallback(@NonNull InvalidatedCallback onInvalidatedCallback) {
        invalidateCallbacks.add(onInvalidatedCallback);
    }

    @AnyThread
    public void removeInvalidatedCallback(@NonNull InvalidatedCallback onInvalidatedCallback) {
        invalidateCallbacks.remove(onInvalidatedCallback);
    }

    /**
     * 使数据失能后  在通知无效回调之前就将置无效了
     */
    @AnyThread
    public void invalidate() {
        // compareAndSet lets only the first call notify; later or concurrent calls see true and
        // skip the loop. Callbacks run on the invalidating thread.
        if (invalidated.compareAndSet(false, true)) {
            for ( InvalidatedCallback callback : invalidateCallbacks) {
                callback.onInvalidated();
            }
        }
    }

    @WorkerThread
    public boolean isInvalid() {
        return invalidated.get();
    }

    /**
     * 分段加载回调
     */
    static class ResultDispatcher<T> {
        private final PageResult.Callback<T> callback;
        final int position;
        private final Object lock = new Object();

        /**
         * Read and written only under lock; null means the result is delivered synchronously on
         * the dispatching thread.
         */
        private Executor executor = null;

        /**
         * Set under lock by the first dispatch, so a second dispatch throws IllegalStateException
         * instead of delivering twice.
         */
        private boolean resultDelivered = false;

        private final DataSource2 dataSource;

        ResultDispatcher(@NonNull DataSource2 dataSource, int position,
                         @Nullable Executor executor, @NonNull PageResult.Callback<T> callback) {
            this.dataSource = dataSource;
            this.position = position;
            this.executor = executor;
            this.callback = callback;
        }

        void setExecutor(Executor executor) {
            synchronized (lock) {
                this.executor = executor;
            }
        }

        /**
         * Returns true after delivering the invalid result, so the caller should stop loading.
         * That delivery uses up the single slot, and a later dispatchResult throws.
         */
        boolean dispatchIfInvalid() {
            if (dataSource.isInvalid()) {
                dispatchResult(PageResult.invalidResult());
                return true;
            }
            return false;
        }

        void dispatchResult(@NonNull final PageResult<T> result) {
            // The executor is copied inside the lock so a concurrent setExecutor cannot change it
            // between the check and the post; the callback itself runs outside the lock.
            Executor executor;
            synchronized (lock) {
                if (resultDelivered) {
                    throw new IllegalStateException("callback.onResult already called, cannot call again.");
                }
                resultDelivered = true;
                executor = this.executor;
            }

            if (executor != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(position, result);
                    }
                });
            } else {
                callback.onResult(position, result);
            }
        }
    }

    abstract boolean tryDispatchInvalid();

    public static abstract class Factory<Key, Value> {
        public abstract DataSource2<Key, Value> create();
    }

    /**
     *  数据源无效回调
     */
    public interface InvalidatedCallback {
        @AnyThread
        void onInvalidated();
    }
}
