/*
 * Adds 24dp above each item except the one at position 0, with no bottom offset.
 */
package unnamed

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class TopSpacingDecoration : RecyclerView.ItemDecoration() {
    private var topSpacing = DeviceUtils.dpToPx(24f)
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.layoutManager?.getPosition(view)

        // Without a layout manager pos is null, which is not 0, so the spacing is applied.
        outRect.top = if (pos != 0) topSpacing else 0
        outRect.bottom = 0
    }
}
