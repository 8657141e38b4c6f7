/*
 * Adapts an index-addressed data source to a contiguous, key-based paging interface in which an
 * item's key is its position. Subclasses implement the two abstract loads. loadInitialPage and
 * loadRange wrap those loads in callback objects, each holding a ResultDispatcher bound to the
 * caller's receiver. asContiguousDataSource returns a ContiguousWrapper. The wrapper turns
 * initial, after and before requests into positions and counts, and it forwards invalidation to
 * this source, so both share one invalid state.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public abstract class PositionalDataSource<T> extends DataSource2<Integer, T> {
    /**
     * The dispatcher is built with no executor; the main executor is attached only after the
     * subclass's loadInitial call returns.
     */
    final void loadInitialPage(boolean enablePlaceholders, int requestedStartPosition,
                         int requestedLoadSize, int pageSize,
                         @NonNull Executor mainExecutor, @NonNull PageResult.Receiver<T> callback) {
        // The PageLoader constructor throws IllegalArgumentException for a pageSize below 1,
        // before any subclass code runs.
        PageLoader<T> pageResult = new PageLoader<>(
                this, enablePlaceholders, pageSize, callback);
        loadInitial(new LoadRangeParams(
                requestedStartPosition, requestedLoadSize, pageSize, enablePlaceholders),
                pageResult);
        pageResult.pageDataSource.setExecutor(mainExecutor);

    }

    @Override
    boolean tryDispatchInvalid() {
        return false;
    }

    /**
     * resultType goes unchanged to the dispatcher; the wrapper uses 1 for loads after the current
     * end and 2 for loads before the start.
     */
    final void loadRange(int resultType, int startPosition, final int loadCount,
                         @NonNull Executor mainExecutor, @NonNull PageResult.Receiver<T> callback) {
        LoadInitialCallback<T> initialResult =
                new InitialResultCallback<>(this, resultType, startPosition, mainExecutor, callback);
        // A zero count never reaches the subclass: the empty list goes straight to the callback,
        // which is how a before-load at index 0 finishes.
        if (loadCount == 0) {
            initialResult.onResult(Collections.<T>emptyList());
        } else {
            loadRange(new LoadInitialParams(startPosition, loadCount), initialResult);
        }
    }

    /**
     * Gets the start position, load size, page size and placeholder flag given to loadInitialPage,
     * with a LoadCallback that declares no methods.
     */
    @WorkerThread
    public abstract void loadInitial(@NonNull LoadRangeParams params,
                                     @NonNull LoadCallback<T> callback);

    /**
     * Gets the start and count computed by the wrapper; results come back through onResult, the
     * callback's only method.
     */
    @WorkerThread
    public abstract void loadRange(@NonNull LoadInitialParams params,
                                   @NonNull LoadInitialCallback<T> callback);


    public abstract static class LoadInitialCallback<T> {

        public abstract void onResult(@NonNull List<T> data);
    }

    public static class LoadInitialParams {

        public final int requestedStartPosition;
        public final int requestedLoadSize;
        public LoadInitialParams(int requestedStartPosition, int requestedLoadSize) {
            this.requestedStartPosition = requestedStartPosition;
            this.requestedLoadSize = requestedLoadSize;
        }
    }

    public static class LoadRangeParams {

        public final int startPosition;
        public final int loadSize;
        public final int pageSize;
        public final boolean placeholdersEnabled;

        public LoadRangeParams(int startPosition, int loadSize, int pageSize,
                               boolean placeholdersEnabled) {
            this.startPosition = startPosition;
            this.loadSize = loadSize;
            this.pageSize = pageSize;
            this.placeholdersEnabled = placeholdersEnabled;
        }
    }

    public abstract static class LoadCallback<T> {
    }

    /**
     * Bridges a subclass's list to the dispatcher: when dispatchIfInvalid reports true the list is
     * dropped, otherwise it is wrapped in a PageResult and dispatched.
     */
    static class InitialResultCallback<T> extends LoadInitialCallback<T> {
        private ResultDispatcher<T> pageResult;
        private final int pageSize;
        InitialResultCallback(@NonNull PositionalDataSource dataSource, int resultType,
                              int position,
                              Executor mainThreadExecutor,
                              PageResult.Receiver<T> receiver) {
            pageResult = new ResultDispatcher<>(
                    dataSource, resultType, mainThreadExecutor, receiver);
            // The field named pageSize holds the start position passed in, and that value becomes
            // the fourth PageResult argument.
            this.pageSize = position;
        }

        @Override
        public void onResult(@NonNull List<T> data) {
            if (pageResult.dispatchIfInvalid()) {
                return;
            }
            pageResult.dispatchResult(new PageResult(data, 0, 0, pageSize));
        }
    }
    /**
     * Holds the dispatcher, placeholder flag and page size for an initial load and adds no methods
     * of its own.
     */
    static class PageLoader<T> extends LoadCallback<T> {
        final ResultDispatcher<T> pageDataSource;
        private final boolean enablePlaceholders;
        private final int pageSize;

        PageLoader(@NonNull PositionalDataSource dataSource,
                          boolean enablePlaceholders, int pageSize, PageResult.Receiver<T> pageReceiver) {
            pageDataSource = new ResultDispatcher<>(
                    dataSource, 0, null, pageReceiver);
            this.enablePlaceholders = enablePlaceholders;
            this.pageSize = pageSize;
            // Zero and negatives are rejected, so the smallest allowed page size is 1.
            if (this.pageSize < 1) {
                throw new IllegalArgumentException("Page size must be non-negative");
            }
        }
    }

    /**
     * getKeyAt and toKey make an item's key its index, so paging resumes from positions rather
     * than item contents.
     */
    static class ContiguousWrapper<Value> extends ContiguousDataSource {
        @NonNull
        final PositionalDataSource<Value> dataSource;
        @Override
        Object getKeyAt(int position, Object item) {
            return toKey(position, (Value) item);
        }

        @Override
        void loadInitialWrapped(@Nullable Object key, int initialLoadSize,
                                int pageSize, boolean enablePlaceholders,
                                @NonNull Executor mainExecutor,
                                @NonNull PageResult.Receiver callback) {
            // The cast accepts only an Integer or null; any other key type throws
            // ClassCastException.
            loadInitialKey((Integer) key, initialLoadSize, pageSize, enablePlaceholders, mainExecutor, callback);
        }

        ContiguousWrapper(@NonNull PositionalDataSource<Value> dataSource) {
            this.dataSource = dataSource;
        }

        /**
         * These four methods all delegate, so invalidating the wrapper invalidates the wrapped
         * source, and the reverse shows through isInvalid.
         */
        @Override
        public void addInvalidatedCallback(
                @NonNull DataSource2.InvalidatedCallback onInvalidatedCallback) {
            dataSource.addInvalidatedCallback(onInvalidatedCallback);
        }

        @Override
        public void removeInvalidatedCallback(
                @NonNull DataSource2.InvalidatedCallback onInvalidatedCallback) {
            dataSource.removeInvalidatedCallback(onInvalidatedCallback);
        }

        @Override
        public void invalidate() {
            dataSource.invalidate();
        }

        @Override
        public boolean isInvalid() {
            return dataSource.isInvalid();
        }

        void loadInitialKey(@Nullable Integer key, int initialLoadSize, int pageSize,
                                     boolean enablePlaceholders, @NonNull Executor mainExecutor,
                                     @NonNull PageResult.Receiver<Value> callback) {
            // A null key starts at position 0. Placeholders are always passed as false here,
            // whatever enablePlaceholders says.
            int convertPosition = 0;
            if (key == null) {
                convertPosition = 0;
            } else {
                convertPosition = (int) key;
            }

            dataSource.loadInitialPage(false, convertPosition, initialLoadSize, pageSize,
                    mainExecutor, callback);
        }

        @Override
        void loadAfter(int currentEndIndex, @NonNull Object currentEndItem,
                       int pageSize, @NonNull Executor mainExecutor,
                       @NonNull PageResult.Receiver callback) {
            // Continues right after the last loaded index: currentEndIndex 9 with pageSize 10
            // loads positions 10 to 19.
            dataSource.loadRange(1,
                    currentEndIndex + 1,
                    pageSize,
                    mainExecutor,
                    callback);
        }

        @Override
        void loadBefore(int currentBeginIndex, @NonNull Object currentBeginItem,
                        int pageSize, @NonNull Executor mainExecutor,
                        @NonNull PageResult.Receiver callback) {
            int previousPosition = currentBeginIndex - 1;
            if (previousPosition < 0) {
                // nothing before index 0: dispatch an empty page
                dataSource.loadRange(2, previousPosition, 0, mainExecutor, callback);
            } else {
                // Loads up to pageSize items ending just before the first loaded one, clamped at
                // 0. Index 30 with page 10 gives 20 to 29; index 5 with page 20 gives min(20,5)=5
                // items, 0 to 4.
                int loadSize = Math.min(pageSize, previousPosition + 1);
                int startPosition = previousPosition - loadSize + 1;
                dataSource.loadRange(2, startPosition, loadSize, mainExecutor, callback);
            }
        }

        Integer toKey(int position, Value item) {
            return position;
        }
    }

    /**
     * Each call creates a new wrapper around this same source.
     */
    @NonNull
    ContiguousDataSource<Integer, T> asContiguousDataSource() {
        return new ContiguousWrapper<>(this);
    }

}
