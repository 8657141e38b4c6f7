/*
 * Extends ExpandableListView so that an IndexScroller is drawn over the list and receives its
 * touch, fling, size and adapter events. The scroller exists only while fast scroll is enabled:
 * setFastScrollEnabled creates it, passes it the current adapter, and releases it again when
 * disabled. setAdapter and onSizeChanged forward to the scroller only when it exists. On each
 * touch the scroller gets the first chance to consume the event, and a lazily built
 * GestureDetector then reports flings to it before the list handles the event.
 */
package com.renvozo.library.account.city.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import unnamed.IndexScroller;

public class AccountSdkIndexableExpandListView extends ExpandableListView {
    /**
     * Null whenever fast scroll is disabled; every use checks for null first.
     */
    public IndexScroller fastScroller = null;
    private boolean fastScrollEnabled = false;
    private GestureDetector gestureDetector = null;
    /**
     * Affects only drawing; touch handling checks fastScroller alone, so a hidden index still
     * consumes touches.
     */
    private boolean showFastScroller = true;

    /**
     * Returning true takes every gesture from the child rows, so all events reach onTouchEvent
     * below, and the index scroller sees them first.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean isFastScrollEnabled() {
        return fastScrollEnabled;
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        this.fastScrollEnabled = enabled;
        if (fastScrollEnabled) {
            // Enabling twice keeps the existing scroller; disabling releases it, so a later enable
            // builds a fresh one.
            if (fastScroller == null) {
                fastScroller = new IndexScroller(getContext(), this, true);
                // The adapter may be null if this runs before setAdapter, and setAdapter passes it
                // on later.
                ExpandableListAdapter adapter = getExpandableListAdapter();
                if (adapter != null)
                    fastScroller.setAdapter(adapter);
            }
        } else {
            if (fastScroller != null) {
                fastScroller.release();
                fastScroller = null;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The list draws first, so the index bar is painted on top of the rows.
        super.draw(canvas);
        // Overlay index bar
        if (fastScroller != null && showFastScroller) {
            fastScroller.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Intercept ListView's touch event
        if (fastScroller != null && fastScroller.onTouchEvent(ev))
            return true;

        // The detector is built on the first touch and reused. It sees every event the scroller
        // did not consume, and its result is ignored so the list still scrolls normally.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Notify the index scroller of the fling
                    if (fastScroller != null) {
                        fastScroller.onFling();
                    }
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            });
        }
        gestureDetector.onTouchEvent(ev);

        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // The scroller is only updated if it already exists; setFastScrollEnabled hands the
        // current adapter to a scroller it creates later.
        if (fastScroller != null)
            fastScroller.setAdapter(adapter);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (fastScroller != null)
            fastScroller.onSizeChanged(w, h, oldw, oldh);
    }

    public AccountSdkIndexableExpandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public AccountSdkIndexableExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public AccountSdkIndexableExpandListView(Context context) {
        super(context);
    }



    /**
     * Has no effect when no scroller exists. invalidate repaints the list without the overlay.
     */
    public void hideFastScroller() {
        if (fastScroller != null) {
            showFastScroller = false;
            invalidate();
        }
    }

}
