/*
 * Gives the app one shared entry point to the aside and recommendation tables of WideDatabase.
 * Callers get the single instance through getInstance, and each method forwards to a DAO. Every
 * save, clear and delete runs inside database.runInTransaction, while reads call the DAO directly.
 */
package unnamed

import com.renvozo.wide.framework.db.WideDatabase
import com.renvozo.wide.framework.db.entity.aside.AsideCategory
import com.renvozo.wide.framework.db.entity.aside.AsideInfo
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity

class AsideRepository private constructor() {

    companion object {
        @Volatile
        private var instance: AsideRepository? = null

        /**
         * Reads mDB, so the first access through database triggers the lazy WideDatabase lookup.
         */
        private val AsideRepository.database get() = mDB

        /**
         * Double-checked locking: the unlocked read avoids locking once the instance exists, and
         * the second check inside the lock stops two racing threads from each building one.
         */
        fun getInstance() =
                instance ?: synchronized(this) {
                    instance ?: AsideRepository().also { instance = it }
                }
    }

    private val mDB by lazy { WideDatabase.getInstance() }

    fun saveCategories(categories: List<AsideCategory>) = database.runInTransaction { database.getAsideInfoDao().insertCategories(categories) }

    fun saveAsides(asides: List<AsideInfo>) = database.runInTransaction { database.getAsideInfoDao().insertInfos(asides) }

    fun loadCategories() = database.getAsideInfoDao().getCategories()

    fun loadAsides(offset: Int, limit: Int) = database.getAsideInfoDao().queryInfos(offset, limit)

    fun clearAsides() = database.runInTransaction { database.getAsideInfoDao().clearAll() }

    fun deleteCategory(categoryId: Int) = database.runInTransaction { database.getAsideInfoDao().deleteCategory(categoryId) }

    fun getRecommendations() = database.getAsideCategoryDao().getRecommends()

    fun saveRecommendations(recommendations: List<RecommendEntity>) = database.runInTransaction { database.getAsideCategoryDao().insertRecommends(recommendations) }

    fun clearRecommendations() = database.runInTransaction { database.getAsideCategoryDao().clearRecommends() }

}
