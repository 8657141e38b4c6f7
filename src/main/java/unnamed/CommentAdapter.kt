/*
 * Shows paged comments in a RecyclerView and adds one footer row whenever the load status is set
 * and is not SUCCESS. Layout resource ids serve as view types to choose between comment rows and
 * the footer. setStatus compares footer presence before and after each status change and sends the
 * matching insert, remove or change notification. A bind with a Comment payload refreshes only the
 * like state.
 */
package unnamed

import android.arch.paging.PagedListAdapter
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.renvozo.wide.community.ui.comment.repository.Status
import com.renvozo.wide.framework.db.entity.comment.Comment

class CommentAdapter(
        private val iView: CommentContract.CommentView,
        private val retryCallback: () -> Unit
) : PagedListAdapter<Comment, RecyclerView.ViewHolder>(DIFF_CALLBACK) {
    companion object {
        /**
         * Two items count as the same only when they are equal and their ids also match.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Comment>() {
            override fun areItemsTheSame(oldItem: Comment,
                                         newItem: Comment) = oldItem == newItem && oldItem?.id == newItem?.id

            override fun areContentsTheSame(oldItem: Comment,
                                            newItem: Comment) = oldItem == newItem && oldItem?.id == newItem?.id &&
                    oldItem?.isLike == newItem?.isLike && oldItem?.likes == newItem?.likes
        }
    }

    private var loadStatus: LoadStatus? = null

    override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder = when (viewType) {
        R2.Layout2.item_comment_community -> CommentViewHolder.create(iView, parent)
        R2.Layout2.layout_no_more_data_community -> NoMoreDataViewHolder.create(parent, retryCallback)
        else -> throw IllegalArgumentException("unknown view type $viewType")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (getItemViewType(position)) {
            R2.Layout2.item_comment_community -> (holder as CommentViewHolder).bindComment(getItem(position))
            R2.Layout2.layout_no_more_data_community -> (holder as NoMoreDataViewHolder).bindStatus(loadStatus, itemCount)
        }
    }

    /**
     * With no payloads, a full rebind runs. Otherwise the first payload must be a Comment and the
     * holder must be a comment row, since both casts are unchecked.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val comment = payloads[0] as Comment
            (holder as CommentViewHolder).bindLikes(comment)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The footer, when present, always takes the last position. For example, 10 comments plus
        // a footer give 11 items, with the footer at position 10.
        return if (hasFooter() && position == itemCount - 1) {
            R2.Layout2.layout_no_more_data_community
        } else {
            R2.Layout2.item_comment_community
        }
    }

    override fun getItemCount(): Int {
        return super.getItemCount() + if (hasFooter()) 1 else 0
    }

    private fun hasFooter(): Boolean {
        // A null status counts as no footer, the same as SUCCESS.
        return loadStatus?.let {
            it.status != Status.SUCCESS
        } ?: false
    }

    fun setStatus(status: LoadStatus?) {
        // The old status and footer state are captured before the assignment so the transition can
        // be detected.
        val oldStatus = loadStatus
        val previousFooter = hasFooter()
        loadStatus = status
        val newFooter = hasFooter()
        if (previousFooter != newFooter) {
            if (previousFooter) {
                // super.getItemCount() is the number of comments, which is the footer's index.
                // With 10 comments, the footer is removed or inserted at 10.
                notifyItemRemoved(super.getItemCount())
            } else {
                notifyItemInserted(super.getItemCount())
            }
        } else if (newFooter && oldStatus != status) {
            // The footer stays but its status changed, so only the last row is rebound.
            notifyItemChanged(itemCount - 1)
        }
    }
}
