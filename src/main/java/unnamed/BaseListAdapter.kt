/*
 * Generic RecyclerView adapter over a nullable list. Creating a row inflates the layout that
 * getLayoutId picks, and binding hands each item to bindData; both go through ChatViewHolder.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

abstract class BaseListAdapter<T> (
        val context: Context,
        val dataList: ArrayList<T>?
)  : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Here i is the view type that RecyclerView passes to onCreateViewHolder, not a position.
     */
    open fun createChatViewHolder(parent: ViewGroup, i: Int): ChatViewHolder {
        return ChatViewHolder.create(context, parent, getLayoutId(i))
    }

    open fun bindViewHolder(holder: ChatViewHolder, i: Int) {
        bindData(holder, i, dataList!![i])
    }

    abstract fun getLayoutId(position: Int): Int

    abstract fun bindData(holder: ChatViewHolder, i: Int, data: T)

    /**
     * The cast holds because onCreateViewHolder only ever returns ChatViewHolder instances.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindViewHolder(holder as ChatViewHolder, i)
    }

    override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createChatViewHolder(group, i)
    }

    /**
     * A null list counts as empty.
     */
    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }
}
