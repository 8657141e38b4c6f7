package com.renvozo.library.account.widget.date.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.OnWheelScrollListener;
import unnamed.WheelAdapter;

/**
 * A wheel of an adapter's items that shows the current one; scrolling moves to another item,
 * wrapping round when cyclic, and tells the scrolling listeners.
 */
public class AccountSdkWheelView extends TextView {
    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public AccountSdkWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Shows the item at the kept index as is, without wrapping or clamping it to the new
        // adapter.
        setText(adapter.getItem(currentItem));
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // With no adapter or no items the index is left unchanged.
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // Adding count before the second modulo wraps negatives too: with 10 items, -1 becomes
            // 9 and 12 becomes 2.
            index = (index % count + count) % count;
        } else {
            // Clamped instead: with 10 items, -1 becomes 0 and 12 becomes 9.
            index = Math.max(0, Math.min(index, count - 1));
        }
        currentItem = index;
        setText(adapter.getItem(index));
    }

    /** Moves to the item and tells the listeners; the current item stays without a scroll. */
    public void scrollToItem(int index, boolean animated) {
        // Compared before wrapping, so an index that lands on the current item still tells the
        // listeners.
        if (index == currentItem) {
            return;
        }
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingStarted(this);
        }
        setCurrentItem(index);
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingFinished(this);
        }
    }
}
