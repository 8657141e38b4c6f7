/* Stand-in for android.arch.paging.DataSource (the library is not served): only the members this
 * app calls (invalidate, Factory.create), plus package-private hooks the other paging stand-ins use. */
package android.arch.paging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DataSource<Key, Value> {

    /** Makes a fresh source; LivePagedListBuilder calls it again after every invalidate(). */
    public abstract static class Factory<Key, Value> {
        public abstract DataSource<Key, Value> create();
    }

    /** Told once, on the thread that called invalidate(). */
    interface InvalidatedCallback {
        void onInvalidated();
    }

    /** Takes one loaded page; the PagedList decides on which thread it is applied. */
    interface PageReceiver<Value> {
        void onPage(List<Value> page);
    }

    private final AtomicBoolean invalid = new AtomicBoolean(false);
    private final CopyOnWriteArrayList<InvalidatedCallback> invalidatedCallbacks =
            new CopyOnWriteArrayList<>();

    DataSource() {
    }

    /** Marks this source dead for good; the LiveData from LivePagedListBuilder then builds a new one. */
    public void invalidate() {
        if (invalid.compareAndSet(false, true)) {
            for (InvalidatedCallback callback : invalidatedCallbacks) {
                callback.onInvalidated();
            }
        }
    }

    /**
     * Package-private here. In the paging library, isInvalid, addInvalidatedCallback and
     * removeInvalidatedCallback are public.
     */
    boolean isInvalid() {
        return invalid.get();
    }

    void addInvalidatedCallback(InvalidatedCallback callback) {
        invalidatedCallbacks.addIfAbsent(callback);
    }

    void removeInvalidatedCallback(InvalidatedCallback callback) {
        invalidatedCallbacks.remove(callback);
    }

    /** Runs the subclass's first load; called on the fetch thread. */
    abstract void dispatchLoadInitial(int loadSize, PageReceiver<Value> receiver);

    /** Runs the subclass's load of the page after lastItem; called on the fetch thread. */
    abstract void dispatchLoadAfter(Value lastItem, int pageSize, PageReceiver<Value> receiver);
}
