/* Stand-in for android.arch.paging.PagedList (the library is not served): only the members this app
 * calls (it is read as a List; Config and Config.Builder), plus what PagedListAdapter needs.
 * Items are appended page by page; placeholders are never shown. */
package android.arch.paging;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Concrete, with a package-private constructor, here. The library's PagedList is abstract and is
 * built through PagedList.Builder.
 */
public class PagedList<T> extends AbstractList<T> {

    public static class Config {
        final int pageSize;
        final int prefetchDistance;
        final int initialLoadSizeHint;

        private Config(int pageSize, int prefetchDistance, int initialLoadSizeHint) {
            this.pageSize = pageSize;
            this.prefetchDistance = prefetchDistance;
            this.initialLoadSizeHint = initialLoadSizeHint;
        }

        public static class Builder {
            private int pageSize = -1;
            private int prefetchDistance = -1;
            private int initialLoadSizeHint = -1;

            public Builder() {
            }

            public Builder setPageSize(int pageSize) {
                if (pageSize < 1) {
                    throw new IllegalArgumentException("Page size must be a positive number");
                }
                this.pageSize = pageSize;
                return this;
            }

            /** Load the next page once an item this close to the end is read; defaults to the page size. */
            public Builder setPrefetchDistance(int prefetchDistance) {
                this.prefetchDistance = prefetchDistance;
                return this;
            }

            /**
             * Accepted for the callers' sake only: the sources here report no total count, so there
             * is nothing to put placeholders for and the list always holds just the loaded items.
             */
            public Builder setEnablePlaceholders(boolean enablePlaceholders) {
                return this;
            }

            /** Size asked of loadInitial; defaults to three pages. */
            public Builder setInitialLoadSizeHint(int initialLoadSizeHint) {
                this.initialLoadSizeHint = initialLoadSizeHint;
                return this;
            }

            public Config build() {
                if (pageSize < 1) {
                    throw new IllegalArgumentException("Page size must be a positive number");
                }
                // No check on a zero prefetch distance here. The library's build throws
                // IllegalArgumentException when placeholders are off and the prefetch distance is
                // zero.
                int prefetch = prefetchDistance < 0 ? pageSize : prefetchDistance;
                int initial = initialLoadSizeHint < 0 ? pageSize * 3 : initialLoadSizeHint;
                return new Config(pageSize, prefetch, initial);
            }
        }
    }

    /** Told on the main thread when pages are added at the end. */
    abstract static class Callback {
        abstract void onInserted(int position, int count);
    }

    private final DataSource<?, T> dataSource;
    private final Config config;
    private final Executor mainExecutor;
    private final Executor fetchExecutor;
    /** Touched on the main thread only once the list is published. */
    private final ArrayList<T> items = new ArrayList<>();
    private final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();

    private boolean initialLoaded;
    private boolean appending;
    private boolean endReached;
    private int lastLoad;

    /**
     * Runs the initial load on the calling (fetch) thread. If the source delivers the first page
     * before loadInitial returns, the list is built with it; a later delivery (e.g. a retry) is
     * posted to the main thread and reported through onInserted.
     */
    PagedList(DataSource<?, T> dataSource, Config config, Executor mainExecutor, Executor fetchExecutor) {
        this.dataSource = dataSource;
        this.config = config;
        this.mainExecutor = mainExecutor;
        this.fetchExecutor = fetchExecutor;
        InitialReceiver receiver = new InitialReceiver();
        dataSource.dispatchLoadInitial(config.initialLoadSizeHint, receiver);
        receiver.startPosting();
    }

    @Override
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Says the item at index is being shown: the next page is fetched when it is near the end. */
    public void loadAround(int index) {
        if (index < 0 || index >= items.size()) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + items.size());
        }
        lastLoad = index;
        maybeLoadAfter();
    }

    void addCallback(Callback callback) {
        callbacks.addIfAbsent(callback);
    }

    void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    private void maybeLoadAfter() {
        if (!initialLoaded || appending || endReached || items.isEmpty() || dataSource.isInvalid()) {
            return;
        }
        if (lastLoad + config.prefetchDistance < items.size()) {
            return;
        }
        appending = true;
        final T last = items.get(items.size() - 1);
        fetchExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dataSource.dispatchLoadAfter(last, config.pageSize, new DataSource.PageReceiver<T>() {
                    @Override
                    public void onPage(final List<T> page) {
                        mainExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                onAppended(page);
                            }
                        });
                    }
                });
            }
        });
    }

    /** Main thread. A page from a source invalidated meanwhile is dropped (a new list is coming). */
    private void onAppended(List<T> page) {
        appending = false;
        if (dataSource.isInvalid()) {
            return;
        }
        if (page == null || page.isEmpty()) {
            endReached = true;
            return;
        }
        insertAtEnd(page);
        maybeLoadAfter();
    }

    private void insertAtEnd(List<T> page) {
        int start = items.size();
        items.addAll(page);
        for (Callback callback : callbacks) {
            callback.onInserted(start, page.size());
        }
    }

    private final class InitialReceiver implements DataSource.PageReceiver<T> {
        private boolean posting;

        synchronized void startPosting() {
            posting = true;
        }

        @Override
        public void onPage(final List<T> page) {
            synchronized (this) {
                if (!posting) {
                    // Still inside loadInitial: the list is not published yet, so fill it in place.
                    if (page != null) {
                        items.addAll(page);
                    }
                    initialLoaded = true;
                    return;
                }
            }
            mainExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (initialLoaded || dataSource.isInvalid()) {
                        return;
                    }
                    initialLoaded = true;
                    if (page != null && !page.isEmpty()) {
                        insertAtEnd(page);
                        maybeLoadAfter();
                    }
                }
            });
        }
    }
}
