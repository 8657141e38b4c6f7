/*
 * Bottom-aligned, full-width dialog with a fixed 72dp height that shows the confirm and cancel
 * buttons for reporting or deleting a comment. Cancel dismisses the dialog on its own, while
 * confirm is left without a listener for the owner to wire up.
 */
package unnamed

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * 举报或删除评论的底部弹框
 */
class CommentActionDialog(inflater: LayoutInflater, private val themeResId: Int) : BaseDialog(inflater, themeResId) {
    /**
     * Public read with a private setter, so only bindView assigns it. No click listener is set on
     * it here.
     */
    var confirmButton: TextView? = null
        private set
    private var cancelButton: TextView? = null
    override fun bindView(view: View?, flags: Int) {
        confirmButton = view?.findViewById(R2.Id.tv_confirm_comment_community)
        cancelButton = view?.findViewById(R2.Id.tv_cancel_comment_community)
        cancelButton?.setOnClickListener { this@CommentActionDialog.dismiss() }
    }

    override fun getLayoutId(): Int {
        return R2.Layout2.dialog_complain_or_delete_comment_community
    }

    override fun getHeight(): Int {
        // The dimension resource is in pixels as a float, and toInt truncates any fraction.
        return AppContext.getApplication().getResources().getDimension(R2.DimenRes.dimens_72dp_framework).toInt()
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }
}
