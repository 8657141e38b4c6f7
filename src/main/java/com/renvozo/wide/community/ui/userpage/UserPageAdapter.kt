/*
 * Shows a user's published feed items in a list: each row binds an item's cover image and
 * formatted play count, and the row view's tag holds the bound item. replaceData diffs the current
 * list against a new one with DiffUtil and feeds the results to AdapterCallback, which applies
 * only removals to the adapter; reported insertions are only logged, and changes and moves are
 * ignored.
 */
package com.renvozo.wide.community.ui.userpage

import android.support.v7.util.DiffUtil
import android.support.v7.util.ListUpdateCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity
import unnamed.AppContext
import unnamed.ImageLoader
import unnamed.LogUtil
import unnamed.R
import unnamed.RecommendDiffCallback
import unnamed.formatCount

class UserPageAdapter : BaseQuickAdapter<RecommendEntity, BaseViewHolder>(R.layout.item_userpage_feed_community) {

    override fun convert(holder: BaseViewHolder, item: RecommendEntity?) {
        bindFeedItem(holder, item)
    }

    protected fun bindFeedItem(viewHolder: BaseViewHolder, entity: RecommendEntity?) {
        // The row's tag is set even when entity is null, so a recycled row never keeps the
        // previous item.
        viewHolder.itemView.tag = entity

        if (entity != null) {
            ImageLoader.load(viewHolder.itemView.context, entity.cover_url, viewHolder.getView(R.id.iv_userpage_video_cover_community),
                    R.drawable.ic_video_bg_feed_community)
            // The string resource is a format pattern whose placeholder receives the compacted
            // play count.
            viewHolder.setText(R.id.tv_userpage_watch_num_community, AppContext.getResources().getString(R.string.userpage_watch_des_community)
                    .format(formatCount(entity.play_counter)))
        }
    }

    fun replaceData(data: MutableList<out RecommendEntity>) {
        LogUtil.debug(TAG, "setNewData data.size=${data.size} " +
                "\n mData.size=${mData.size}")
        // Passing false turns off move detection, so onMoved is never reported for this diff.
        val result = DiffUtil.calculateDiff(RecommendDiffCallback(mData, data), false);
        // Only onRemoved changes the adapter data, so a new list applies only removals from mData
        // and does not add new items.
        result.dispatchUpdatesTo(AdapterCallback(this))

    }

    class AdapterCallback(private val adapter: BaseQuickAdapter<RecommendEntity, BaseViewHolder>) : ListUpdateCallback {

        private val tag = "dev"
        override fun onChanged(position: Int, count: Int, payload: Any?) {
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
        }


        override fun onInserted(position: Int, count: Int) {
            LogUtil.debug(tag, "onInserted() called with: position = [$position], count = [$count]")
        }

        override fun onRemoved(position: Int, count: Int) {
            LogUtil.debug(tag, "onRemoved() called with: position = [$position], count = [$count]")
            // remove from the last index down so earlier positions stay valid
            var index = count + position - 1
            var remaining = count
            // The do-while body runs before the count check, so one removal happens even when
            // count is 0.
            do {
                adapter.remove(index)
                index--
            } while (--remaining > 0)
        }
    }
}
