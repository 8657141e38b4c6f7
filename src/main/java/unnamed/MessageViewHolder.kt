package unnamed

import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renvozo.wide.framework.db.entity.message.WiderMessage

/**
 * One holder class serves two layouts. Only the bind method matching the binding it was created
 * with is valid.
 */
class MessageViewHolder(private val dataBinding: ViewDataBinding) : RecyclerView.ViewHolder(dataBinding.root) {

    companion object {

        fun createMessage(iView: MessageContract.View2, parent: ViewGroup): MessageViewHolder {
            val binding = bw.a<ItemMessageCommunityBinding>(LayoutInflater.from(parent.context),
                    R.layout.item_message_community, parent, false)
            // The listener lets the layout's click handlers call into View2.
            binding.listener = iView
            return MessageViewHolder(binding)
        }

        fun createNoCoverMessage(iView: MessageContract.View2, parent: ViewGroup): MessageViewHolder {
            val binding = bw.a<ItemNoCoverMessageCommunityBinding>(LayoutInflater.from(parent.context),
                    R.layout.item_no_cover_message_community, parent, false)
            binding.listener = iView
            return MessageViewHolder(binding)
        }
    }

    /**
     * The cast throws ClassCastException if this holder came from createNoCoverMessage.
     */
    fun bindMessage(message: WiderMessage?) {
        (dataBinding as ItemMessageCommunityBinding).message = message
        dataBinding.a()
    }

    fun bindNoCoverMessage(message: WiderMessage?) {
        (dataBinding as ItemNoCoverMessageCommunityBinding).message = message
        dataBinding.a()
    }

    /**
     * A null message changes nothing. The unread dot is hidden only when is_readed == 1, and any
     * other value shows it.
     */
    fun bindMessageWithReadState(message: WiderMessage?) {
        message?.apply {
            when (dataBinding) {
                is ItemMessageCommunityBinding -> {
                    dataBinding.message = message
                    val isGone = if (message.is_readed == 1) View.GONE else View.VISIBLE
                    dataBinding.ivDotMessageCommunity.visibility = isGone
                }
                is ItemNoCoverMessageCommunityBinding -> {
                    dataBinding.message = message
                    val isGone = if (message.is_readed == 1) View.GONE else View.VISIBLE
                    dataBinding.ivDotMessageCommunity.visibility = isGone
                }
            }
        }
    }
}
