package unnamed

import com.renvozo.wide.framework.db.WideDatabase
import com.renvozo.wide.framework.db.entity.aside.AsideCategory
import com.renvozo.wide.framework.db.entity.aside.AsideInfo
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity

/**
 * Process-wide singleton over the shared database; writes go through database.execute while loads
 * call the DAO directly on the caller's thread.
 */
class AsideRepository private constructor() {

    companion object {
        @Volatile
        private var instance: AsideRepository? = null

        /**
         * Alias for the lazily obtained database, so it is only fetched on first use.
         */
        private val AsideRepository.database get() = mDB

        /**
         * Double-checked locking: the volatile field makes the instance built inside the lock
         * visible to threads that skip the lock.
         */
        fun getInstance() =
                instance ?: synchronized(this) {
                    instance ?: AsideRepository().also { instance = it }
                }
    }

    private val mDB by lazy { WideDatabase.getInstance() }

    fun saveCategories(categories: List<AsideCategory>) = database.execute { database.asideInfoDao().insertAll(categories) }

    fun saveAsides(asides: List<AsideInfo>) = database.execute { database.asideInfoDao().insertAsides(asides) }

    fun loadCategories() = database.asideInfoDao().all()

    fun loadAsides(offset: Int, limit: Int) = database.asideInfoDao().page(offset, limit)

    fun clearAsides() = database.execute { database.asideInfoDao().deleteAll() }

    fun deleteCategory(categoryId: Int) = database.execute { database.asideInfoDao().delete(categoryId) }

    fun getRecommendations() = database.asideCategoryDao().all()

    fun saveRecommendations(recommendations: List<RecommendEntity>) = database.execute { database.asideCategoryDao().insertAll(recommendations) }

    fun clearRecommendations() = database.execute { database.asideCategoryDao().deleteAll() }

}
