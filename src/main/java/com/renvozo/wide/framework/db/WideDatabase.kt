/*
 * Builds one Room database per process on the first getInstance() call and exposes its five DAOs.
 */
package com.renvozo.wide.framework.db

import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import unnamed.AppConfigure
import unnamed.AppContext
import unnamed.AsideDao
import unnamed.FeedbackMsgDao
import unnamed.RecommendDao
import unnamed.UserInfoDao
import unnamed.WiderMessageDao

/**
 * Room database holding the DAOs below; one instance per process, obtained through getInstance().
 */
abstract class WideDatabase : RoomDatabase() {

    abstract fun getDownloadDao(): UserInfoDao

    abstract fun getResourceDao(): WiderMessageDao

    abstract fun getAsideInfoDao(): AsideDao

    abstract fun getAsideCategoryDao(): RecommendDao

    abstract fun getMetaDao(): FeedbackMsgDao

    companion object {

        @Volatile
        private var INSTANCE: WideDatabase? = null

        /**
         * The volatile fast path skips locking once the database is built, and the recheck under
         * synchronized keeps two racing threads from each building one.
         */
        fun getInstance(): WideDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: buildDatabase().also { INSTANCE = it }
        }

        /**
         * Alpha-channel builds use a separate database file, and when no migration path exists an
         * upgrade drops and recreates the tables, discarding stored rows.
         */
        private fun buildDatabase() = Room.databaseBuilder(
            AppContext.getApplication(),
            WideDatabase::class.java,
            if (AppConfigure.isAlphaChannel) "wide_debug.db" else "wide.db"
        ).fallbackToDestructiveMigration().build()

    }

}
