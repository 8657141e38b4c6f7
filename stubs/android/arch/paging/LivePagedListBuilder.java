/* Stand-in for android.arch.paging.LivePagedListBuilder (the library is not served): only the members
 * this app calls (constructor with a Config, setFetchExecutor, build). */
package android.arch.paging;

import android.arch.core.executor.ArchTaskExecutor;
import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;

import java.util.concurrent.Executor;

public final class LivePagedListBuilder<Key, Value> {

    private final DataSource.Factory<Key, Value> dataSourceFactory;
    private final PagedList.Config config;
    private Executor fetchExecutor;

    public LivePagedListBuilder(DataSource.Factory<Key, Value> dataSourceFactory, PagedList.Config config) {
        if (dataSourceFactory == null || config == null) {
            throw new IllegalArgumentException("DataSource.Factory and PagedList.Config must not be null");
        }
        this.dataSourceFactory = dataSourceFactory;
        this.config = config;
    }

    /** Thread for loadInitial/loadAfter; defaults to the architecture components' IO pool. */
    public LivePagedListBuilder<Key, Value> setFetchExecutor(Executor fetchExecutor) {
        this.fetchExecutor = fetchExecutor;
        return this;
    }

    /**
     * The list is built on the fetch executor once the LiveData gets an active observer (the
     * source's first page is loaded before it is posted), and posted to the main thread. Page
     * results are applied on the main thread (ArchTaskExecutor's main executor, a Handler on the
     * main Looper; InstantTaskExecutorRule makes both run in place). After the current source's
     * invalidate(), a new source is created and a new list posted.
     */
    public LiveData<PagedList<Value>> build() {
        final Executor fetch = fetchExecutor != null ? fetchExecutor : ArchTaskExecutor.getIOThreadExecutor();
        final Executor main = ArchTaskExecutor.getMainThreadExecutor();
        final DataSource.Factory<Key, Value> factory = dataSourceFactory;
        final PagedList.Config listConfig = config;
        return new ComputableLiveData<PagedList<Value>>(fetch) {
            private DataSource<Key, Value> current;
            private final DataSource.InvalidatedCallback onInvalidated = new DataSource.InvalidatedCallback() {
                @Override
                public void onInvalidated() {
                    invalidate();
                }
            };

            @Override
            protected PagedList<Value> compute() {
                PagedList<Value> list;
                do {
                    if (current != null) {
                        current.removeInvalidatedCallback(onInvalidated);
                    }
                    // Every new source starts from the top here. The library's builder starts it
                    // from the previous list's last key.
                    current = factory.create();
                    current.addInvalidatedCallback(onInvalidated);
                    list = new PagedList<>(current, listConfig, main, fetch);
                } while (current.isInvalid());
                return list;
            }
        }.getLiveData();
    }
}
