/*
 * Checks two AsideInfo lists for DiffUtil. Items are the same entry when their ids match. Their
 * contents are unchanged only when id, cover_url, name, lang and resource_url all match.
 */
package unnamed

import android.support.v7.util.DiffUtil
import com.renvozo.wide.framework.db.entity.aside.AsideInfo

class AsideDiffCallback (private val mOldData: MutableList<AsideInfo>, private val mNewData: MutableList<AsideInfo>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = mOldData.size

    override fun getNewListSize(): Int = mNewData.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldId: AsideInfo = mOldData[oldItemPosition]
        val newId = mNewData[newItemPosition]
        return oldId.id == newId.id
    }

    /**
     * Fields outside these five are left out of the comparison, so changing only such a field
     * gives no content change.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldAside: AsideInfo = mOldData[oldItemPosition]
        val newAside = mNewData[newItemPosition]
        return oldAside.id == newAside.id &&
                oldAside.cover_url == newAside.cover_url &&
                oldAside.name == newAside.name &&
                oldAside.lang == newAside.lang &&
                oldAside.resource_url == newAside.resource_url
    }
}
