/* Stand-in for android.arch.paging.PagedListAdapter (the library is not served): only the members this
 * app calls (submitList, getItem, getItemCount, getCurrentList). Logic follows the app's own copy
 * (unnamed/ao.java), with the differ folded in: the diff is computed synchronously on the main thread. */
package android.arch.paging;

import android.support.v7.util.AdapterListUpdateCallback;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class PagedListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final DiffUtil.ItemCallback<T> diffCallback;
    private final ListUpdateCallback updateCallback = new AdapterListUpdateCallback(this);
    /**
     * Only onInserted is passed on to the adapter. The library's differ also forwards changed and
     * removed ranges.
     */
    private final PagedList.Callback pageCallback = new PagedList.Callback() {
        @Override
        void onInserted(int position, int count) {
            updateCallback.onInserted(position, count);
        }
    };
    private PagedList<T> currentList;

    protected PagedListAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        this.diffCallback = diffCallback;
    }

    /**
     * Main thread. The same instance again does nothing (callers that changed items in place
     * notify the adapter themselves); null clears the list; another list is diffed against the
     * current one with the ItemCallback. Pages arriving later are announced with
     * notifyItemRangeInserted.
     */
    public void submitList(PagedList<T> pagedList) {
        if (pagedList == currentList) {
            return;
        }
        PagedList<T> previous = currentList;
        if (previous != null) {
            previous.removeCallback(pageCallback);
        }
        if (pagedList == null) {
            int removed = previous.size();
            currentList = null;
            updateCallback.onRemoved(0, removed);
            return;
        }
        if (previous == null) {
            currentList = pagedList;
            pagedList.addCallback(pageCallback);
            updateCallback.onInserted(0, pagedList.size());
            return;
        }
        final List<T> oldItems = new ArrayList<>(previous);
        final List<T> newItems = new ArrayList<>(pagedList);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                T oldItem = oldItems.get(oldPosition);
                T newItem = newItems.get(newPosition);
                if (oldItem == null || newItem == null) {
                    return oldItem == newItem;
                }
                return diffCallback.areItemsTheSame(oldItem, newItem);
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                T oldItem = oldItems.get(oldPosition);
                T newItem = newItems.get(newPosition);
                if (oldItem == null || newItem == null) {
                    return oldItem == newItem;
                }
                return diffCallback.areContentsTheSame(oldItem, newItem);
            }

            @Override
            public Object getChangePayload(int oldPosition, int newPosition) {
                T oldItem = oldItems.get(oldPosition);
                T newItem = newItems.get(newPosition);
                if (oldItem == null || newItem == null) {
                    return null;
                }
                return diffCallback.getChangePayload(oldItem, newItem);
            }
        });
        currentList = pagedList;
        pagedList.addCallback(pageCallback);
        result.dispatchUpdatesTo(updateCallback);
    }

    public PagedList<T> getCurrentList() {
        return currentList;
    }

    /** Also tells the list which item is shown, so it can fetch the next page. */
    protected T getItem(int position) {
        if (currentList == null) {
            throw new IndexOutOfBoundsException("Item count is zero, getItem() call is invalid");
        }
        currentList.loadAround(position);
        return currentList.get(position);
    }

    @Override
    public int getItemCount() {
        return currentList == null ? 0 : currentList.size();
    }
}
