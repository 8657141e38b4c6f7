/*
 * Full-content dialog with the feed guide layout, for which any tap on the content closes it.
 */
package unnamed

import android.support.annotation.StyleRes
import android.view.LayoutInflater
import android.view.View

class GuideDialog(inflater: LayoutInflater, @StyleRes styleRes: Int) : BaseDialog(inflater, styleRes), ShareDialogListener {
    override fun bindView(content: View?, type: Int) {
        // If content is null, no handler is attached, so a tap on the content does not close the
        // dialog.
        content?.setOnClickListener { dismiss() }
    }

    override fun getLayoutId(): Int = R.layout.layout_guide_dialog_feed_community

    override fun getHeight(): Int = -1

    override fun getWidth(): Int = -1


}
