/*
 * Paged RecyclerView adapter for messages that adds one status footer after the paged items
 * whenever a load state other than SUCCESS is set. Each view type is a layout id, chosen per
 * message by whether a cover URL exists. The same id selects the holder in onCreateViewHolder and
 * the bind call in onBindViewHolder. setLoadState is the only place the footer changes, and it
 * sends the matching insert, remove or change notification.
 */
package unnamed

import android.arch.paging.PagedListAdapter
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.renvozo.wide.community.ui.comment.repository.Status
import com.renvozo.wide.framework.db.entity.message.WiderMessage
import com.renvozo.wide.framework.db.entity.message.WiderMessageContent

class MessageListAdapter(private val iView: MessageItemHandlers.MessageActionListener) :
    PagedListAdapter<WiderMessage, RecyclerView.ViewHolder>(diffCallback) {
    /**
     * null means no footer; isFooterVisible reads it and the footer holder is bound with it.
     */
    private var loadState: LoadStatus? = null

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<WiderMessage>() {
            // Both checks require equality plus a matching id, so a changed message counts as a
            // different item rather than an updated one.
            override fun areContentsTheSame(oldItem: WiderMessage, newItem: WiderMessage): Boolean =
                    oldItem == newItem && oldItem?.id == newItem?.id

            override fun areItemsTheSame(oldItem: WiderMessage, newItem: WiderMessage):
                    Boolean = oldItem == newItem && oldItem?.id == newItem?.id
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                R.layout.item_message_community -> {
                    MessageViewHolder.create(iView, parent)
                }
                R.layout.item_no_cover_message_community -> {
                    MessageViewHolder.createNoCover(iView, parent)
                }
                R.layout.layout_no_more_data_community -> {
                    NoMoreDataViewHolder.create(parent) {}
                }
                else -> throw IllegalArgumentException("unknown view type $viewType")
            }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            R.layout.item_message_community -> (holder as MessageViewHolder).bind(getItem(position))

            R.layout.item_no_cover_message_community -> (holder as MessageViewHolder).bindNoCover(getItem(position))

            R.layout.layout_no_more_data_community -> (holder as NoMoreDataViewHolder).bindStatus(loadState, itemCount)

        }
    }

    /**
     * A non-empty payload list means a partial update, and only bindPayload runs, on a holder cast
     * to MessageViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            (holder as MessageViewHolder).bindPayload(getItem(position))
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The footer takes the last position; for example, 10 items plus the footer give itemCount
        // 11, and position 10 is the footer.
        if (isFooterVisible() && position == itemCount - 1) {
            return R.layout.layout_no_more_data_community
        }
        // Null placeholders and messages with neither content nor extra use the no-cover layout.
        // Without content, extra's cover_url decides; otherwise the video's cover_url decides, and
        // content with no video uses the cover layout.
        val message = getItem(position) ?: return R.layout.item_no_cover_message_community
        if (message.content == null && message.extra == null) {
            return R.layout.item_no_cover_message_community
        }
        if (message.content == null && message.extra != null) {
            val coverUrl = message.extra?.cover_url
            if (coverUrl.isNullOrEmpty()) {
                return R.layout.item_no_cover_message_community
            }
        }
        if (message.content == null) {
            return R.layout.item_message_community
        }
        val content : WiderMessageContent = message.content!!
        if (content.video == null) {
            return R.layout.item_message_community
        }
        val coverUrl = content.video?.cover_url
        return if (coverUrl.isNullOrEmpty()) R.layout.item_no_cover_message_community else R.layout.item_message_community
    }

    override fun getItemCount(): Int = super.getItemCount() + if (isFooterVisible()) 1 else 0

    private fun isFooterVisible(): Boolean =
            loadState != null && loadState?.status != Status.SUCCESS

    fun setLoadState(newLoadState: LoadStatus?) {
        val previousState = this.loadState
        val hadFooter = isFooterVisible()
        this.loadState = newLoadState
        val wantsFooter = isFooterVisible()
        if (hadFooter != wantsFooter) {
            if (hadFooter) {
                // super.getItemCount() is the footer's index: where it was when removed, or where
                // it goes when inserted.
                notifyItemRemoved(super.getItemCount())
            } else {
                notifyItemInserted(super.getItemCount())
            }
        } else if (wantsFooter && previousState != newLoadState) {//只有之前有footer且新的footer不一致，才需要暗示refresh
            notifyItemChanged(itemCount - 1)
        }
    }
}
