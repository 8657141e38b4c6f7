/*
 * Stores recommend entities. Reads come back as LiveData for observation; writes are a bulk insert
 * and a full clear.
 */
package unnamed

import android.arch.lifecycle.LiveData
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity

interface RecommendDao {

    fun getRecommends(): LiveData<List<RecommendEntity>>

    fun insertRecommends(list: List<RecommendEntity>)

    fun clearRecommends()
}
