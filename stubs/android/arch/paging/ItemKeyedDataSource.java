/* Stand-in for android.arch.paging.ItemKeyedDataSource (the library is not served): only the members
 * this app's MessageDataSource and CommentDataSource use. Pages are appended only; loadBefore is
 * declared because subclasses override it, but the PagedList never asks for earlier pages. */
package android.arch.paging;

import java.util.List;

public abstract class ItemKeyedDataSource<Key, Value> extends DataSource<Key, Value> {

    public static class LoadInitialParams<Key> {
        /** Always null here: every list (also after a refresh) starts from the top. */
        public final Key requestedInitialKey;
        public final int requestedLoadSize;

        public LoadInitialParams(Key requestedInitialKey, int requestedLoadSize) {
            this.requestedInitialKey = requestedInitialKey;
            this.requestedLoadSize = requestedLoadSize;
        }
    }

    public static class LoadParams<Key> {
        /** getKey() of the last loaded item. */
        public final Key key;
        public final int requestedLoadSize;

        public LoadParams(Key key, int requestedLoadSize) {
            this.key = key;
            this.requestedLoadSize = requestedLoadSize;
        }
    }

    /** Give it the page once; an empty page after the first one means there is no more data. */
    public abstract static class LoadCallback<Value> {
        public abstract void onResult(List<Value> data);
    }

    /**
     * Only onResult(data) here. The library's LoadInitialCallback also has onResult(data,
     * position, totalCount).
     */
    public abstract static class LoadInitialCallback<Value> extends LoadCallback<Value> {
    }

    public ItemKeyedDataSource() {
    }

    public abstract void loadInitial(LoadInitialParams<Key> params, LoadInitialCallback<Value> callback);

    public abstract void loadAfter(LoadParams<Key> params, LoadCallback<Value> callback);

    public abstract void loadBefore(LoadParams<Key> params, LoadCallback<Value> callback);

    public abstract Key getKey(Value item);

    @Override
    final void dispatchLoadInitial(int loadSize, PageReceiver<Value> receiver) {
        // The key is always null here. The library passes the previous list's last key on a
        // refresh.
        loadInitial(new LoadInitialParams<Key>(null, loadSize), new InitialCallback<>(receiver));
    }

    @Override
    final void dispatchLoadAfter(Value lastItem, int pageSize, PageReceiver<Value> receiver) {
        loadAfter(new LoadParams<>(getKey(lastItem), pageSize), new PageCallback<>(receiver));
    }

    /** Rejects a second onResult, which would otherwise insert the same page twice. */
    private static final class OnceGuard {
        private boolean delivered;

        synchronized void check() {
            if (delivered) {
                throw new IllegalStateException("callback.onResult already called, cannot call again.");
            }
            delivered = true;
        }
    }

    private static final class InitialCallback<Value> extends LoadInitialCallback<Value> {
        private final PageReceiver<Value> receiver;
        private final OnceGuard guard = new OnceGuard();

        InitialCallback(PageReceiver<Value> receiver) {
            this.receiver = receiver;
        }

        @Override
        public void onResult(List<Value> data) {
            guard.check();
            receiver.onPage(data);
        }
    }

    private static final class PageCallback<Value> extends LoadCallback<Value> {
        private final PageReceiver<Value> receiver;
        private final OnceGuard guard = new OnceGuard();

        PageCallback(PageReceiver<Value> receiver) {
            this.receiver = receiver;
        }

        @Override
        public void onResult(List<Value> data) {
            guard.check();
            receiver.onPage(data);
        }
    }
}
