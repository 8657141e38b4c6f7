package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * The frame strip under the section bar: a horizontal list of video frames whose scroll offset,
 * measured against the bar's width and time length, gives the time under any point.
 */
public class VideoBottomBar extends RecyclerView {

    /** What the strip reads from its host: the bar's time length and width, the video's length. */
    public interface IVideoBottomBar {
        long getBarTimeLen();

        int getBarTimeWidth();

        long getUnitFrameTime();

        long getVideoTimeLen();

        void setProgress(float time);
    }

    public interface OnScrollListener {
        int SCROLL_STATE_START = 1;
        int SCROLL_STATE_END = 2;

        void onScrollStateChanged(VideoBottomBar view, int dx, int dy);

        void onScrollChanged(VideoBottomBar view);
    }

    private IVideoBottomBar bar;
    private OnScrollListener scrollListener;
    /**
     * This is a sum of the onScrolled deltas, not a value read back from the layout.
     */
    private int scrolledX;
    private int autoScrollStep;
    private int lastState = SCROLL_STATE_IDLE;
    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            // Stops posting itself once onSeekEnd sets the step to zero.
            if (autoScrollStep != 0) {
                scrollBy(autoScrollStep, 0);
                postOnAnimation(this);
            }
        }
    };

    public VideoBottomBar(Context context) {
        super(context);
    }

    public void setIVideoBottomBar(IVideoBottomBar bar) {
        this.bar = bar;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public int getViewWidth() {
        return getWidth();
    }

    /** The time at x pixels from the strip's left edge: (scroll + x) × barTimeLen / barWidth. */
    public long getTimeByPosition(float x) {
        int width = getViewWidth();
        // Example: scroll 300 px, x 100 px, bar 10000 ms across 800 px gives 400 × 10000 / 800 =
        // 5000 ms. A width of 0 before layout gives 0 instead of dividing by zero. The bar must be
        // set first.
        return width == 0 ? 0 : (long) ((scrolledX + x) * bar.getBarTimeLen() / width);
    }

    /** Back to the first frame, with no scroll running. */
    public void reset() {
        onSeekEnd();
        stopScroll();
        scrolledX = 0;
    }

    public void prepare() {
        requestLayout();
    }

    public void onVideoTimeChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /** A handle pushed against a side of the bar: the strip scrolls that way until onSeekEnd. */
    public void onReachLimit(boolean left) {
        // Only a call made while idle posts the runnable. Later calls only change direction, so a
        // single loop runs.
        boolean idle = autoScrollStep == 0;
        // The strip moves 8 px per animation frame.
        autoScrollStep = left ? -8 : 8;
        if (idle) {
            postOnAnimation(autoScroll);
        }
    }

    public void onSeekEnd() {
        autoScrollStep = 0;
        removeCallbacks(autoScroll);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        scrolledX += dx;
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Reports only when the state crosses idle, so a change from dragging to settling is not
        // reported. dx is always 0 and the state goes in dy.
        if (scrollListener != null && (state == SCROLL_STATE_IDLE) != (lastState == SCROLL_STATE_IDLE)) {
            scrollListener.onScrollStateChanged(this, 0, state == SCROLL_STATE_IDLE
                    ? OnScrollListener.SCROLL_STATE_END : OnScrollListener.SCROLL_STATE_START);
        }
        // Saved after the check so that the next call compares against this state.
        lastState = state;
    }
}
