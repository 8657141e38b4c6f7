/*
 * Tells DiffUtil how to match RecommendEntity lists: two items are the same when their id matches,
 * and their contents are unchanged only when cover_url, title and play_counter also match.
 */
package unnamed

import android.support.v7.util.DiffUtil

import com.renvozo.wide.framework.db.entity.feed.RecommendEntity

class RecommendDiffCallback(private val mOldData: List<RecommendEntity>, private val mNewData: List<RecommendEntity>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = mOldData.size

    override fun getNewListSize(): Int = mNewData.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem: RecommendEntity = mOldData[oldItemPosition]
        val newItem: RecommendEntity = mNewData[newItemPosition]
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem: RecommendEntity = mOldData[oldItemPosition]
        val newItem: RecommendEntity = mNewData[newItemPosition]
        // Changes in any other field are not seen here, so such items count as having unchanged
        // contents.
        return oldItem.id == newItem.id
                && oldItem.cover_url == newItem.cover_url
                && oldItem.title == newItem.title
                && oldItem.play_counter == newItem.play_counter
    }
}
