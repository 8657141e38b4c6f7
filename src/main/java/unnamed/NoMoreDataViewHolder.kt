/*
 * Footer row whose size and tip text depend on the load status and on how many comments sit above
 * it. With no comments it fills the list; otherwise it is 94dp tall. The text is chosen per
 * status, and in COMPLETE and FAILED the choice also depends on whether more than five comments
 * are loaded.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvozo.wide.community.ui.comment.repository.Status

class NoMoreDataViewHolder(view: View, private val retryCallback: () -> Unit)
    : RecyclerView.ViewHolder(view) {
    fun bindStatus(loadStatus: LoadStatus?, itemCount: Int) {
        // 不含底部这一项的条目数
        val count = itemCount - 1
        val layoutParams: ViewGroup.LayoutParams = itemView.layoutParams
        // For example, itemCount 1 gives count 0, so the footer takes the full list area for the
        // empty-state hint.
        if (count == 0) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = DeviceUtils.dp2px(94f)
        }
        // Reassigning the params is needed for the new size to take effect in layout.
        itemView.layoutParams = layoutParams
        itemView.findViewById<TextView>(R2.Id.tv_tips_msg_community)!!.let {
            loadStatus?.status?.let { status ->
                when (status) {
                    Status.COMPLETE -> {
                        when {
                            // COMPLETE text branches: above 5 comments, show the status message or
                            // the default no-more-data text; with 0 comments, show the no-comment
                            // hint; from 1 to 5, show blank text. For example, count 3 gives an
                            // empty tip.
                            count > 5 -> {
                                itemView.findViewById<TextView>(R2.Id.tv_tips_msg_community)!!.letterSpacing = 0.18F
                                it.text = loadStatus.msg ?: itemView.context.resources.getString(R2.StringRes2.no_more_data2_framenwork)
                            }
                            count == 0 -> {
                                itemView.findViewById<TextView>(R2.Id.tv_tips_msg_community)!!.letterSpacing = 0.16F
                                it.text = itemView.context.resources.getString(R2.StringRes2.no_comment_hint_comment_community)
                            }
                            else -> it.text = ""
                        }
                    }
                    Status.RUNNING -> {
                        it.text = itemView.context.resources.getString(R2.StringRes2.loading_framework)
                    }
                    Status.FAILED -> {
                        it.text = when {
                            // 数据较多时显示加载中
                            count > 5 -> {
                                itemView.context.resources.getString(R2.StringRes2.loading_framework)
                            }
                            // 使用返回的错误信息
                            else -> {
                                // A null msg leaves the tip empty.
                                loadStatus.msg
                            }
                        }
                    }
                    Status.SUCCESS -> {
                        it.text = itemView.context.resources.getString(R2.StringRes2.no_more_data2_framenwork)
                    }
                }
            } ?: run {
                // A null status, or null loadStatus, falls back to the no-more-data text.
                it.text = itemView.context.resources.getString(R2.StringRes2.no_more_data2_framenwork)
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup, retryCallback: () -> Unit): NoMoreDataViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R2.Layout2.layout_no_more_data_community, parent, false)
            return NoMoreDataViewHolder(view, retryCallback)
        }
    }
}
