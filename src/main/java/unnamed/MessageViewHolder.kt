/*
 * Holds one inflated data binding for a message row, either the full layout with a cover or the
 * compact one without. The create and createNoCover factories choose the layout. The caller must
 * then use the matching bind or bindNoCover, since each casts to one binding type, while
 * bindPayload works with either.
 */
package unnamed

import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renvozo.wide.framework.db.entity.message.WiderMessage

class MessageViewHolder(private val dataBinding: ViewDataBinding) : RecyclerView.ViewHolder(dataBinding.root) {

    companion object {

        fun create(iView: MessageItemHandlers.MessageActionListener, parent: ViewGroup): MessageViewHolder {
            val binding = DataBindingUtil.inflate<MessageItemBinding>(LayoutInflater.from(parent.context),
                    R.layout.item_message_community, parent, false)
            // The listener is set once when the holder is created, so rebinding a recycled holder
            // changes only the message.
            binding.setListener(iView)
            return MessageViewHolder(binding)
        }

        fun createNoCover(iView: MessageItemHandlers.MessageActionListener, parent: ViewGroup): MessageViewHolder {
            val binding = DataBindingUtil.inflate<MessageItemCompactBinding>(LayoutInflater.from(parent.context),
                    R.layout.item_no_cover_message_community, parent, false)
            binding.setListener(iView)
            return MessageViewHolder(binding)
        }
    }

    /**
     * The cast throws ClassCastException if this holder came from createNoCover.
     */
    fun bind(message: WiderMessage?) {
        (dataBinding as MessageItemBinding).setMessage(message)
        // Runs the pending binding now rather than on the next frame, so the row's views hold this
        // message's data before RecyclerView measures them.
        dataBinding.executePendingBindings()
    }

    fun bindNoCover(message: WiderMessage?) {
        (dataBinding as MessageItemCompactBinding).setMessage(message)
        dataBinding.executePendingBindings()
    }

    fun bindPayload(message: WiderMessage?) {
        message?.apply {
            // dataBinding is a private val, so the when can smart-cast it. Any other binding type
            // is left untouched, and a null message does nothing.
            when (dataBinding) {
                is MessageItemBinding -> {
                    dataBinding.setMessage(message)
                    // An is_readed value of 1 hides the unread dot; any other value, including 0,
                    // shows it.
                    val isGone = if (message.is_readed == 1) View.GONE else View.VISIBLE
                    dataBinding.unreadDot.visibility = isGone
                }
                is MessageItemCompactBinding -> {
                    dataBinding.setMessage(message)
                    val isGone = if (message.is_readed == 1) View.GONE else View.VISIBLE
                    dataBinding.unreadDot.visibility = isGone
                }
            }
        }
    }
}
