/* Stand-in for android-Ultra-Pull-To-Refresh's PtrFrameLayout (not served): only the members this app calls. */
package in.srain.cube.views.ptr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Hosts one content view (the XML child) and a header set with {@link #setHeaderView}. A
 * downward drag that the {@link PtrHandler} allows pulls header and content down; releasing past
 * 1.2x the header height starts a refresh, which stays open until {@link #refreshComplete()}.
 */
public class PtrFrameLayout extends ViewGroup {

    private static final byte PTR_STATUS_INIT = 1;
    private static final byte PTR_STATUS_PREPARE = 2;
    private static final byte PTR_STATUS_LOADING = 3;
    private static final byte PTR_STATUS_COMPLETE = 4;

    /**
     * The resistance and the 1.2 trigger ratio are fixed here. The library reads them from XML
     * attributes or setters such as setResistance and setRatioOfHeaderHeightToRefresh.
     */
    private static final float RESISTANCE = 1.7f;
    private static final float RATIO_TO_REFRESH = 1.2f;
    /**
     * Both durations are fixed here. The library lets them be set with setDurationToClose and
     * setDurationToCloseHeader.
     */
    private static final int DURATION_TO_HEADER = 200;
    private static final int DURATION_TO_CLOSE = 300;

    private final int touchSlop;
    private final PtrIndicator indicator = new PtrIndicator();
    private final List<PtrUIHandler> uiHandlers = new ArrayList<>();

    private View headerView;
    private View content;
    private PtrHandler ptrHandler;

    private byte status = PTR_STATUS_INIT;
    private int offset;
    private ValueAnimator animator;

    private float downX;
    private float downY;
    private float dragStartY;
    private boolean dragging;
    private boolean underTouch;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        if (handler != null && !uiHandlers.contains(handler)) {
            uiHandlers.add(handler);
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View header) {
        if (headerView != null && headerView != header) {
            removeView(headerView);
        }
        headerView = header;
        if (header.getParent() != this) {
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            addView(header, new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** Ends a running refresh: the header closes and the frame returns to idle. */
    public void refreshComplete() {
        if (status != PTR_STATUS_LOADING) {
            return;
        }
        status = PTR_STATUS_COMPLETE;
        for (PtrUIHandler h : new ArrayList<>(uiHandlers)) {
            h.onUIRefreshComplete(this);
        }
        animateTo(0, DURATION_TO_CLOSE);
    }

    // ---- state ----

    private void moveTo(int to) {
        offset = to;
        if (content != null) {
            // Header and content move by translation, so their getTop never changes during a pull.
            // The library moves them with offsetTopAndBottom instead.
            content.setTranslationY(to);
        }
        if (headerView != null) {
            headerView.setTranslationY(to);
        }
        for (PtrUIHandler h : new ArrayList<>(uiHandlers)) {
            // The indicator handed to UI handlers is empty and never tracks the offset. In the
            // library it reports positions such as getCurrentPosY and getLastPosY.
            h.onUIPositionChange(this, underTouch, status, indicator);
        }
        if (to == 0 && !underTouch && (status == PTR_STATUS_PREPARE || status == PTR_STATUS_COMPLETE)) {
            status = PTR_STATUS_INIT;
            for (PtrUIHandler h : new ArrayList<>(uiHandlers)) {
                h.onUIReset(this);
            }
        }
    }

    private void animateTo(int to, int duration) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private int headerHeight() {
        return headerView == null ? 0 : headerView.getMeasuredHeight();
    }

    private void onRelease() {
        int height = headerHeight();
        if (status == PTR_STATUS_PREPARE && height > 0 && offset >= height * RATIO_TO_REFRESH) {
            status = PTR_STATUS_LOADING;
            for (PtrUIHandler h : new ArrayList<>(uiHandlers)) {
                h.onUIRefreshBegin(this);
            }
            if (ptrHandler != null) {
                ptrHandler.onRefreshBegin(this);
            }
            animateTo(height, DURATION_TO_HEADER);
        } else if (status == PTR_STATUS_LOADING) {
            animateTo(height, DURATION_TO_HEADER);
        } else {
            animateTo(0, DURATION_TO_CLOSE);
        }
    }

    // ---- children / layout ----

    private void findContent() {
        content = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) {
                content = child;
                break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        findContent();
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            if (child != headerView) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
        }
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(
                resolveSize(Math.max(maxWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(maxHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cl = left + lp.leftMargin;
            int ct = child == headerView
                    // parked just above the top edge; moved into view by translation
                    ? top - child.getMeasuredHeight() - lp.bottomMargin
                    : top + lp.topMargin;
            child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    // ---- touch ----

    private boolean beginDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (dy <= touchSlop || Math.abs(dy) <= Math.abs(dx) || content == null || headerView == null
                || status == PTR_STATUS_COMPLETE
                || (status == PTR_STATUS_INIT && (ptrHandler == null
                        || !ptrHandler.checkCanDoRefresh(this, content, headerView)))) {
            return false;
        }
        if (animator != null) {
            animator.cancel();
        }
        dragging = true;
        underTouch = true;
        dragStartY = ev.getY() - offset * RESISTANCE;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragging || beginDrag(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !beginDrag(ev)) {
                    return true;
                }
                int to = Math.max(0, Math.round((ev.getY() - dragStartY) / RESISTANCE));
                if (status == PTR_STATUS_INIT && to > 0) {
                    status = PTR_STATUS_PREPARE;
                    for (PtrUIHandler h : new ArrayList<>(uiHandlers)) {
                        h.onUIRefreshPrepare(this);
                    }
                }
                moveTo(to);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    underTouch = false;
                    onRelease();
                }
                return true;
            default:
                return true;
        }
    }
}
