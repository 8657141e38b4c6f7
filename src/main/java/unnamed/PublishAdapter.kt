/*
 * Shows one row per publish job and keeps each row in step with upload callbacks. Binding draws a
 * row from its PublishInfo state and cover, and sends close, retry and share taps to the
 * OnItemActionListener. The PublishListener callbacks find an item by id, change its model, and
 * then either update a visible holder directly or ask the RecyclerView to rebind. The publishInfos
 * list is shared with its owner: the adapter inserts and removes entries itself and notifies after
 * each change.
 */
package unnamed

import android.os.Build
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.renvozo.wide.community.ui.publish.model.PublishInfo
import com.renvozo.wide.community.ui.publish.model.PublishResult
import com.renvozo.wide.community.ui.publish.model.State
import java.util.ArrayList

/**
 * recyclerView is used only to find the live holder of a position, so progress can be drawn
 * without a rebind.
 */
class PublishAdapter(
        private val publishInfos: ArrayList<PublishInfo>,
        private val recyclerView: RecyclerView,
        private val listener: OnItemActionListener) : RecyclerView.Adapter<PublishItemViewHolder>(), PublishListener {

    private val TAG = "PublishAdapter"

    /**
     * Created once, from the context of the first parent that asks for a holder.
     */
    private var layoutInflater: LayoutInflater? = null

    /**
     * Click listeners are set again on every bind and capture this position's info, so a recycled
     * holder always reports the item it now shows.
     */
    override fun onBindViewHolder(holder: PublishItemViewHolder, position: Int) {
        val info = publishInfos[position]
        holder.updateState(info.state)
        Glide.with(holder.itemView)
                .load(info.param.coverPath)
                .into(holder.coverView)

        holder.closeIcon.setOnClickListener {
            listener.onItemDelete(info)
        }
        holder.retryIcon.setOnClickListener {
            listener.onRetry(info)
        }
        holder.retryText.setOnClickListener {
            listener.onRetry(info)
        }
        // The divider is hidden only on the last row. With 3 items, position 2 hides it.
        holder.divider.visibility =  if (position == itemCount - 1) View.GONE else View.VISIBLE

        holder.setShareListener(View.OnClickListener {
            // The id of the tapped share view becomes a platform code through toPlatformCode.
            val platform = PublishItemViewHolder.toPlatformCode(it.id)
            listener.onShare(platform, info)
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PublishItemViewHolder {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.context)
        }
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        val inflate = layoutInflater!!.inflate(R.layout.item_publish_community, parent, false)
        return PublishItemViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return publishInfos.size
    }

    /**
     * Only the model changes here. A visible row keeps its old look until the next bind or
     * progress callback.
     */
    override fun onPublishChanged(id: Int) {
        LogUtil.debug(TAG, "onStart-> $id")
        findCursor(id)?.run {
            info.state = State.Publishing
        }
    }

    /**
     * A visible holder already in Publishing gets its bar set directly, animated on API 24 and up.
     * Any other case rebinds the row so updateState can switch the layout. For example, the first
     * progress callback after a retry finds the holder still in Failure and calls
     * notifyItemChanged.
     */
    override fun onUploadProgress(id: Int, progress: Int) {
        LogUtil.debug(TAG, "onProgress-> $id $progress")
        findCursor(id)?.run {
            info.progress = progress
            info.state = State.Publishing
            val viewHolder = findViewHolder(position)
            if (viewHolder != null) {
                if (viewHolder.getState() == State.Publishing) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        viewHolder.progressBar.setProgress(progress, true)
                    } else {
                        viewHolder.progressBar.progress = progress
                    }
                } else {
                    notifyItemChanged(position)
                }
            } else {
                notifyItemChanged(position)
            }
        }
    }

    override fun onPublishFinished(id: Int, response: PublishResult) {
        LogUtil.debug(TAG, "onSuccess-> $id $response")
        findCursor(id)?.run {
            // The result is stored because sharing reads it later. onItemAdded then lets the owner
            // persist the remaining work.
            info.result = response
            info.state = State.Success
            val viewHolder = findViewHolder(position)
            if (viewHolder != null) {
                viewHolder.updateState(State.Success)
            } else {
                notifyDataSetChanged()
            }
            listener.onItemAdded(info)
        }
    }

    /**
     * Despite the name, this handles a failed upload or publish. failCode is only logged and the
     * row moves to Failure.
     */
    override fun onItemProgress(id: Int, failCode: Int) {
        LogUtil.debug(TAG, "onFailed-> $id $failCode")
        findCursor(id)?.run {
            info.state = State.Failure
            val viewHolder = findViewHolder(position)
            if (viewHolder != null) {
                viewHolder.updateState(State.Failure)
            } else {
                notifyDataSetChanged()
            }
        }
    }

    fun addItem(publishInfo: PublishInfo) {
        // Inserting at index 0 shifts every position, so the whole list is refreshed.
        publishInfos.add(0, publishInfo)
        notifyDataSetChanged()
    }

    fun removeItem(id: Int) {
        // An unknown id is a no-op.
        findCursor(id)?.run {
            publishInfos.removeAt(position)
            notifyDataSetChanged()
        }
    }

    /**
     * Linear scan that returns the first match. On an empty list the range 0..-1 is empty and null
     * is returned. The cursor's position is valid only until the list changes.
     */
    private fun findCursor(id: Int): PublishCursor? {
        for (index in 0..(publishInfos.size - 1)) {
            val publishInfo = publishInfos[index]
            if (publishInfo.id == id) {
                return PublishCursor(index, publishInfo)
            }
        }
        return null
    }

    /*
     * Returns the holder of a laid-out item, or null when the item has no view.
     */
    private fun findViewHolder(position: Int): PublishItemViewHolder? {
        if (position < 0) {
            return null
        }
        // Off-screen positions and a missing layout manager both give null. The cast needs every
        // child of this RecyclerView to be a PublishItemViewHolder.
        val findViewByPosition = recyclerView.layoutManager?.findViewByPosition(position)
        return findViewByPosition?.run {
            recyclerView.getChildViewHolder(this) as PublishItemViewHolder
        }
    }

    /**
     * Pairs a list index with the item found there. Equality and hash use both fields.
     */
    class PublishCursor(val position: Int, val info: PublishInfo) {
        override fun equals(other: Any?): Boolean {
            return this === other ||
                    other is PublishCursor && position == other.position && info == other.info
        }

        override fun hashCode(): Int {
            var result = position
            result = 31 * result + info.hashCode()
            return result
        }

        override fun toString(): String {
            return "Cursor(index=$position, info=$info)"
        }
    }

    /**
     * Row actions, carried out by the owner of the adapter.
     */
    interface OnItemActionListener {
        fun onShare(platform: Int, info: PublishInfo)

        fun onItemAdded(info: PublishInfo)

        fun onItemDelete(info: PublishInfo)

        fun onRetry(info: PublishInfo)
    }
}
