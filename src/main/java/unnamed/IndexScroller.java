package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SectionIndexer;

/**
 * The index bar at the right edge of an expandable list: the adapter's sections (it is a
 * SectionIndexer) drawn top to bottom; touching or dragging over one selects its group.
 */
public class IndexScroller {
    private final ExpandableListView listView;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private SectionIndexer indexer;
    private Object[] sections = new Object[0];
    private boolean shown;
    private boolean tracking;

    public IndexScroller(Context context, ExpandableListView listView, boolean alwaysShow) {
        this.listView = listView;
        density = context.getResources().getDisplayMetrics().density;
        shown = alwaysShow;
        paint.setColor(Color.GRAY);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // Before layout the view is 0 wide, so the bar stays empty until onSizeChanged sets it.
        bar.set(listView.getWidth() - 20 * density, 0, listView.getWidth(), listView.getHeight());
        setAdapter(listView.getExpandableListAdapter());
    }

    public void setAdapter(ExpandableListAdapter adapter) {
        indexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
        // An adapter that is not a SectionIndexer leaves no sections, so the bar neither draws nor
        // takes touches.
        sections = indexer == null ? new Object[0] : indexer.getSections();
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bar is 20 dp wide at the right edge, over the full height.
        bar.set(w - 20 * density, 0, w, h);
    }

    public void draw(Canvas canvas) {
        if (!shown || sections.length == 0) {
            return;
        }
        // With a height of 520 and 26 sections, each row is 20 px tall.
        float step = bar.height() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            // The baseline sits half a text height below each row's centre, roughly centring the
            // letter.
            canvas.drawText(String.valueOf(sections[i]), bar.centerX(), bar.top + step * i + (step + paint.getTextSize()) / 2, paint);
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (sections.length == 0) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch only starts tracking when it lands inside a shown bar.
                tracking = shown && bar.contains(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!tracking) {
                    return false;
                }
                tracking = false;
                // Ending a tracked gesture is consumed, so the list sees no click.
                return true;
            default:
                break;
        }
        if (!tracking) {
            return false;
        }
        // With y 130 in a 520 bar and 26 sections, 6.5 truncates to section 6. A drag outside the
        // bar is clamped to the first or last section.
        int section = (int) ((ev.getY() - bar.top) / bar.height() * sections.length);
        section = Math.max(0, Math.min(sections.length - 1, section));
        listView.setSelectedGroup(indexer.getPositionForSection(section));
        return true;
    }

    public void onFling() {
        // A fling shows the bar, and it stays shown until release.
        shown = true;
        listView.invalidate();
    }

    public void release() {
        shown = false;
        listView.invalidate();
    }
}
