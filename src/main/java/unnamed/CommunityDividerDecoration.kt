/*
 * Draws a divider drawable under the rows of a RecyclerView and reserves room for it.
 * getItemOffsets adds the drawable's intrinsic height as bottom space to every row except the
 * adapter's last one. onDraw paints the drawable into that strip, inset on both sides by the same
 * dimension resource.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import kotlin.properties.Delegates

class CommunityDividerDecoration(private val context: Context) : RecyclerView.ItemDecoration() {
    private var mDivider: Drawable by Delegates.notNull()

    init {
        // Loaded once here so onDraw and getItemOffsets can read it without checks; the !! throws
        // at construction if the drawable resolves to null.
        mDivider = ContextCompat.getDrawable(context, R.drawable.line_item_message_community)!!
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        val childCount = parent?.childCount
        val height = mDivider.intrinsicHeight
        parent?.let { rv ->
            if (null != childCount && childCount > 0) {
                // Both edges are inset by the same dimension, so the divider is narrower than the
                // list by twice that value.
                val left = rv.left + context.resources.getDimension(R.dimen.dimens_72dp_framework).toInt()
                val right = rv.right - context.resources.getDimension(R.dimen.dimens_72dp_framework).toInt()
                // no divider is drawn below the last two children
                for (i in 0 until childCount - 2) {
                    val v = rv.getChildAt(i)
                    val layoutParams = v.layoutParams as RecyclerView.LayoutParams
                    val top = v.bottom + layoutParams.bottomMargin
                    // For example, a child ending at y=200 with no bottom margin and a 2px-high
                    // drawable gets bounds from 200 to 202.
                    val bottom = v.bottom + height
                    mDivider.setBounds(left, top, right, bottom)
                    mDivider.draw(canvas)
                }
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent?.adapter
        adapter?.itemCount!!.let { count ->
            if (count > 0) {
                val position = parent!!.getChildAdapterPosition(view)
                val ada = parent.adapter
                ada?.itemCount!!.let {
                    // Only the last adapter position gets no bottom offset; with 10 items,
                    // positions 0 to 8 get the drawable's height.
                    if (position != it - 1) {
                        if (outRect != null) {
                            outRect.bottom = mDivider.intrinsicHeight
                        }
                    }
                }
            }
        }
    }
}
