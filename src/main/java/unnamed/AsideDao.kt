/*
 * Declares storage for aside categories and info records: read, bulk insert, delete one category
 * by id, paged query by offset and task id, and a full clear.
 */
package unnamed

import com.renvozo.wide.framework.db.entity.aside.AsideCategory
import com.renvozo.wide.framework.db.entity.aside.AsideInfo

interface AsideDao {

    fun getCategories(): List<AsideCategory>

    fun insertCategories(category: List<AsideCategory>)

    fun deleteCategory(categoryId: Int)

    fun queryInfos(offset: Int, taskId: Int): List<AsideInfo>

    fun insertInfos(info: List<AsideInfo>)

    fun clearAll()
}
