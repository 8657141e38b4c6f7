/*
 * Sets the size and text of the footer row at the end of the message list, based on the paging
 * load status and the adapter's item count. The adapter calls `create` to inflate the row, then
 * calls `bindView` on each bind with the current status.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvozo.wide.community.ui.comment.repository.Status

class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bindView(
        iView: MessageContract.View2,
        loadMoreState: LoadStatus?,
        itemCount: Int
    ) {
        // `itemCount` includes this footer, so `itemCount - 1 == 0` means the footer is the only
        // row. In that case it fills the parent; for example, an `itemCount` of 10 gives it a
        // fixed 94dp height instead.
        if (itemCount - 1 == 0) {     //标志是列表里唯一条目（第一个空白条目）
            val lpp = itemView.layoutParams
            lpp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lpp.height = ViewGroup.LayoutParams.MATCH_PARENT
            itemView.layoutParams = lpp
        } else {
            val lpp = itemView.layoutParams
            lpp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lpp.height = DeviceUtils.dp(94f)
            itemView.layoutParams = lpp
        }

        val bottomMsg = itemView.findViewById<TextView>(R.id.tv_tips_msg_community)!!
        // A null `loadMoreState` has a null status, so it falls to the `else` branch and shows the
        // no-more-data text.
        when (loadMoreState?.status) {
            Status.RUNNING -> bottomMsg.text = itemView.context.resources.getString(R.string.loading_framework)
            Status.COMPLETE -> {
                // Counts the data rows without the footer. With more than 5 rows it shows the
                // status message; with 0 rows it shows no-more-data text. With 1 to 5 rows it
                // shows blank text, so an `itemCount` of 4 gives 3 rows and "".
                val itemCountPP = itemCount - 1
                val text = when {
                    itemCountPP > 5 -> {
                        val itemMessage = itemView.findViewById<TextView>(R.id.tv_tips_msg_community)!!
                        itemMessage.letterSpacing = 0.18f
                        loadMoreState?.msg ?: ""
                    }
                    itemCountPP == 0 -> {
                        val itemMessage = itemView.findViewById<TextView>(R.id.tv_tips_msg_community)!!
                        itemMessage.letterSpacing = 0.16f
                        itemView.context.resources.getString(R.string.no_more_data2_framenwork)
                    }
                    else -> ""
                }
                bottomMsg.text = text
            }
            Status.FAILED -> {
                // FAILED replaces the height set above with a 24dp strip.
                val lpp = itemView.layoutParams
                lpp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lpp.height = DeviceUtils.dp(24f)
                itemView.layoutParams = lpp
                bottomMsg.text = loadMoreState?.msg
            }
            else -> {
                bottomMsg.text = itemView.context.resources.getString(R.string.no_more_data2_framenwork)
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup): FooterViewHolder {
            // Inflates with `attachToRoot` false, so the `RecyclerView` attaches the view itself.
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_no_more_data_community, parent, false)
            return FooterViewHolder(view)
        }
    }
}
