/*
 * Concrete Room database behind WideDatabase: it declares schema version 9 with six tables and
 * tells Room how to create, drop and verify them. It also hands out one DAO instance per getter.
 * createOpenHelper wires a RoomOpenHelper delegate into the configured SQLite open helper factory,
 * and the delegate's methods run when the file is created, opened or migrated. onOpen stores the
 * open database and initialises the invalidation tracker, which watches the same six table names
 * listed in createInvalidationTracker. Each DAO getter builds its implementation lazily with
 * double-checked locking and passes this database to it.
 */
package com.renvozo.wide.framework.db;

import android.arch.persistence.room.RoomDatabase;

import java.util.HashMap;
import java.util.HashSet;

import unnamed.AsideDao;
import unnamed.AsideDaoImpl;
import android.arch.persistence.room.DatabaseConfiguration;
import unnamed.FeedbackDaoImpl;
import unnamed.FeedbackMsgDao;
import android.arch.persistence.room.InvalidationTracker;
import unnamed.RecommendDao;
import unnamed.RecommendVideoDao;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.util.TableInfo;
import unnamed.UserInfoDao;
import unnamed.UserInfoDao2;
import unnamed.WiderMessageDao;
import unnamed.WiderMessageDao2;

public class WideDatabase_Impl extends WideDatabase {
    /**
     * Volatile so the unlocked first read in each getter sees a fully constructed DAO that was
     * published under the lock. Each field is written at most once and then reused.
     */
    private volatile AsideDao asideDao;
    private volatile RecommendDao recommendDao;
    private volatile UserInfoDao userInfoDao;
    private volatile WiderMessageDao widerMessageDao;
    private volatile FeedbackMsgDao feedbackMsgDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 9 is the schema version this delegate describes. The two strings after the delegate are
        // the identity hash and legacy hash that RoomOpenHelper checks against room_master_table
        // when it opens an existing file.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9){

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Drops every schema table with IF EXISTS, so a file missing some tables does not
                // fail. room_master_table is not dropped here.
                db.execSQL("DROP TABLE IF EXISTS `aside_category`");
                db.execSQL("DROP TABLE IF EXISTS `aside_info`");
                db.execSQL("DROP TABLE IF EXISTS `recommend_video`");
                db.execSQL("DROP TABLE IF EXISTS `user_info`");
                db.execSQL("DROP TABLE IF EXISTS `wider_message`");
                db.execSQL("DROP TABLE IF EXISTS `feedback_msg`");
            }

            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `aside_category` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `sort` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // Composite primary key (id, parent_id), so the same id may appear under different
                // parent_id values. filter is the only nullable column.
                db.execSQL("CREATE TABLE IF NOT EXISTS `aside_info` (`id` INTEGER NOT NULL, `parent_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `resource_url` TEXT NOT NULL, `cover_url` TEXT NOT NULL, `voiceover_img_url` TEXT NOT NULL, `resource_file_md5` TEXT NOT NULL, `resource_file_time` INTEGER NOT NULL, `author` TEXT NOT NULL, `lang` TEXT NOT NULL, `is_hot` INTEGER NOT NULL, `filter` INTEGER, PRIMARY KEY(`id`, `parent_id`))");
                // Keyed on a TEXT id. The last four user columns are nullable, as the same columns
                // are in user_info.
                db.execSQL("CREATE TABLE IF NOT EXISTS `recommend_video` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `cover_url` TEXT NOT NULL, `video_url` TEXT NOT NULL, `duration` INTEGER NOT NULL, `play_counter` INTEGER NOT NULL, `share_counter` INTEGER NOT NULL, `comment_counter` INTEGER NOT NULL, `created_at` TEXT NOT NULL, `voiceover` TEXT NOT NULL, `uid` INTEGER NOT NULL, `nickname` TEXT NOT NULL, `avatar` TEXT, `gender` TEXT, `birthday` TEXT, `location` TEXT, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `user_info` (`uid` INTEGER NOT NULL, `nickname` TEXT NOT NULL, `avatar` TEXT, `gender` TEXT, `birthday` TEXT, `location` TEXT, PRIMARY KEY(`uid`))");
                // content, contentStr and extra are the nullable columns; is_readed and
                // is_official are stored as INTEGER NOT NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `wider_message` (`id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `content` TEXT, `contentStr` TEXT, `extra` TEXT, `from_user` TEXT NOT NULL, `is_readed` INTEGER NOT NULL, `is_official` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // The only auto-increment key in the schema. Because id is declared INTEGER
                // PRIMARY KEY AUTOINCREMENT without NOT NULL, inserting a null id lets SQLite
                // assign the next rowid.
                db.execSQL("CREATE TABLE IF NOT EXISTS `feedback_msg` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `msgId` INTEGER NOT NULL, `flow` INTEGER NOT NULL, `content` TEXT, `createdAt` INTEGER NOT NULL, `isSendSuc` INTEGER NOT NULL, `isReSending` INTEGER NOT NULL)");
                // room_master_table holds one row whose identity_hash must equal the hash given to
                // RoomOpenHelper. INSERT OR REPLACE on the fixed id keeps it a single row when the
                // tables are recreated.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8ac9f356dd50f1efe1cec18cdb9e72e0\")");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // Runs when a new file is created. Each registered RoomDatabase.Callback gets
                // onCreate in list order, and the null check covers a database built with no
                // callbacks.
                if (WideDatabase_Impl.this.mCallbacks != null) {
                    int size = WideDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; ++i) {
                        ((RoomDatabase.Callback)WideDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase must be set before the invalidation tracker is initialised on this
                // database, so callbacks below run with table tracking already in place.
                WideDatabase_Impl.this.mDatabase = db;
                WideDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (WideDatabase_Impl.this.mCallbacks != null) {
                    int size = WideDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; ++i) {
                        ((RoomDatabase.Callback)WideDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                // Each block builds the expected TableInfo for one table and compares it with what
                // the migrated file actually holds. A difference in column name, type, not-null
                // flag, primary key position, foreign keys or indices throws, naming the table and
                // showing both versions. Each map's capacity is that table's column count.
                HashMap<String, TableInfo.Column> hashMap = new HashMap<>(3);
                // Column's last argument is the column's position in the primary key; 0 means it
                // is not part of the key.
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", true, 0));
                hashMap.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0));
                // The foreign key and index sets are empty for every table, so a migration that
                // adds an index to any of them fails the comparison.
                HashSet<TableInfo.ForeignKey> hashSet = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet2 = new HashSet<>(0);
                TableInfo expected = new TableInfo("aside_category", hashMap, hashSet, hashSet2);
                // Reads the live table definition, so the check sees what the migration actually
                // produced rather than what it intended.
                TableInfo found = TableInfo.read(db, "aside_category");
                if (!expected.equals(found)) {
                    throw new IllegalStateException("Migration didn't properly handle aside_category(com.renvozo.wide.framework.db.entity.aside.AsideCategory).\n Expected:\n" + expected + "\n Found:\n" + found);
                }
                hashMap = new HashMap<>(12);
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                // parent_id is position 2 and id is position 1, matching PRIMARY KEY(`id`,
                // `parent_id`); swapping them would fail validation.
                hashMap.put("parent_id", new TableInfo.Column("parent_id", "INTEGER", true, 2));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", true, 0));
                hashMap.put("resource_url", new TableInfo.Column("resource_url", "TEXT", true, 0));
                hashMap.put("cover_url", new TableInfo.Column("cover_url", "TEXT", true, 0));
                hashMap.put("voiceover_img_url", new TableInfo.Column("voiceover_img_url", "TEXT", true, 0));
                hashMap.put("resource_file_md5", new TableInfo.Column("resource_file_md5", "TEXT", true, 0));
                hashMap.put("resource_file_time", new TableInfo.Column("resource_file_time", "INTEGER", true, 0));
                hashMap.put("author", new TableInfo.Column("author", "TEXT", true, 0));
                hashMap.put("lang", new TableInfo.Column("lang", "TEXT", true, 0));
                hashMap.put("is_hot", new TableInfo.Column("is_hot", "INTEGER", true, 0));
                // filter is the nullable column, so notNull is false; a migration that declared it
                // NOT NULL would throw here.
                hashMap.put("filter", new TableInfo.Column("filter", "INTEGER", false, 0));
                hashSet = new HashSet<>(0);
                hashSet2 = new HashSet<>(0);
                expected = new TableInfo("aside_info", hashMap, hashSet, hashSet2);
                found = TableInfo.read(db, "aside_info");
                if (!expected.equals(found)) {
                    throw new IllegalStateException("Migration didn't properly handle aside_info(com.renvozo.wide.framework.db.entity.aside.AsideInfo).\n Expected:\n" + expected + "\n Found:\n" + found);
                }
                hashMap = new HashMap<>(18);
                // recommend_video's key is its TEXT id, so the type TEXT with position 1 must
                // match the CREATE statement.
                hashMap.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                hashMap.put("title", new TableInfo.Column("title", "TEXT", true, 0));
                hashMap.put("width", new TableInfo.Column("width", "INTEGER", true, 0));
                hashMap.put("height", new TableInfo.Column("height", "INTEGER", true, 0));
                hashMap.put("cover_url", new TableInfo.Column("cover_url", "TEXT", true, 0));
                hashMap.put("video_url", new TableInfo.Column("video_url", "TEXT", true, 0));
                hashMap.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
                hashMap.put("play_counter", new TableInfo.Column("play_counter", "INTEGER", true, 0));
                hashMap.put("share_counter", new TableInfo.Column("share_counter", "INTEGER", true, 0));
                hashMap.put("comment_counter", new TableInfo.Column("comment_counter", "INTEGER", true, 0));
                hashMap.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0));
                hashMap.put("voiceover", new TableInfo.Column("voiceover", "TEXT", true, 0));
                hashMap.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
                hashMap.put("nickname", new TableInfo.Column("nickname", "TEXT", true, 0));
                hashMap.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0));
                hashMap.put("gender", new TableInfo.Column("gender", "TEXT", false, 0));
                hashMap.put("birthday", new TableInfo.Column("birthday", "TEXT", false, 0));
                hashMap.put("location", new TableInfo.Column("location", "TEXT", false, 0));
                hashSet = new HashSet<>(0);
                hashSet2 = new HashSet<>(0);
                expected = new TableInfo("recommend_video", hashMap, hashSet, hashSet2);
                found = TableInfo.read(db, "recommend_video");
                if (!expected.equals(found)) {
                    throw new IllegalStateException("Migration didn't properly handle recommend_video(com.renvozo.wide.framework.db.entity.feed.RecommendEntity).\n Expected:\n" + expected + "\n Found:\n" + found);
                }
                hashMap = new HashMap<>(6);
                hashMap.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
                hashMap.put("nickname", new TableInfo.Column("nickname", "TEXT", true, 0));
                hashMap.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0));
                hashMap.put("gender", new TableInfo.Column("gender", "TEXT", false, 0));
                hashMap.put("birthday", new TableInfo.Column("birthday", "TEXT", false, 0));
                hashMap.put("location", new TableInfo.Column("location", "TEXT", false, 0));
                hashSet = new HashSet<>(0);
                hashSet2 = new HashSet<>(0);
                expected = new TableInfo("user_info", hashMap, hashSet, hashSet2);
                found = TableInfo.read(db, "user_info");
                if (!expected.equals(found)) {
                    throw new IllegalStateException("Migration didn't properly handle user_info(com.renvozo.wide.framework.db.entity.userpage.UserInfo).\n Expected:\n" + expected + "\n Found:\n" + found);
                }
                hashMap = new HashMap<>(9);
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                hashMap.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                hashMap.put("content", new TableInfo.Column("content", "TEXT", false, 0));
                hashMap.put("contentStr", new TableInfo.Column("contentStr", "TEXT", false, 0));
                hashMap.put("extra", new TableInfo.Column("extra", "TEXT", false, 0));
                hashMap.put("from_user", new TableInfo.Column("from_user", "TEXT", true, 0));
                hashMap.put("is_readed", new TableInfo.Column("is_readed", "INTEGER", true, 0));
                hashMap.put("is_official", new TableInfo.Column("is_official", "INTEGER", true, 0));
                hashMap.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0));
                hashSet = new HashSet<>(0);
                hashSet2 = new HashSet<>(0);
                expected = new TableInfo("wider_message", hashMap, hashSet, hashSet2);
                found = TableInfo.read(db, "wider_message");
                if (!expected.equals(found)) {
                    throw new IllegalStateException("Migration didn't properly handle wider_message(com.renvozo.wide.framework.db.entity.message.WiderMessage).\n Expected:\n" + expected + "\n Found:\n" + found);
                }
                HashMap<String, TableInfo.Column> hashMap2 = new HashMap<>(7);
                // notNull is false for id because the CREATE statement gives it no NOT NULL, even
                // though it is the primary key.
                hashMap2.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
                hashMap2.put("msgId", new TableInfo.Column("msgId", "INTEGER", true, 0));
                hashMap2.put("flow", new TableInfo.Column("flow", "INTEGER", true, 0));
                hashMap2.put("content", new TableInfo.Column("content", "TEXT", false, 0));
                hashMap2.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0));
                hashMap2.put("isSendSuc", new TableInfo.Column("isSendSuc", "INTEGER", true, 0));
                hashMap2.put("isReSending", new TableInfo.Column("isReSending", "INTEGER", true, 0));
                HashSet<TableInfo.ForeignKey> hashSet3 = new HashSet<>(0);
                hashSet2 = new HashSet<>(0);
                expected = new TableInfo("feedback_msg", hashMap2, hashSet3, hashSet2);
                found = TableInfo.read(db, "feedback_msg");
                if (!expected.equals(found)) {
                    throw new IllegalStateException("Migration didn't properly handle feedback_msg(com.renvozo.wide.framework.db.entity.feedback.FeedbackMsg).\n Expected:\n" + expected + "\n Found:\n" + found);
                }
            }
        }, "8ac9f356dd50f1efe1cec18cdb9e72e0", "53be332e00d45c8f03f270315b57cabc");
        // Builds the helper configuration from the caller's database name and uses the
        // RoomOpenHelper as its callback, so SQLite's create, upgrade and open events reach the
        // delegate above.
        SupportSQLiteOpenHelper.Configuration openHelperConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        // The factory from the configuration chooses the concrete SQLite helper; this method only
        // supplies its configuration.
        return configuration.sqliteOpenHelperFactory.create(openHelperConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // These names must match the CREATE statements exactly, because observers are notified
        // only for tables listed here.
        return new InvalidationTracker(this, "aside_category", "aside_info", "recommend_video", "user_info", "wider_message", "feedback_msg");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless main-thread queries were allowed when the database was
        // built.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        // All six deletes run in one transaction. If any of them throws, setTransactionSuccessful
        // is skipped and endTransaction rolls all of them back. No table declares foreign keys, so
        // delete order does not matter. The schema and room_master_table are left in place.
        super.beginTransaction();
        try {
            db.execSQL("DELETE FROM `aside_category`");
            db.execSQL("DELETE FROM `aside_info`");
            db.execSQL("DELETE FROM `recommend_video`");
            db.execSQL("DELETE FROM `user_info`");
            db.execSQL("DELETE FROM `wider_message`");
            db.execSQL("DELETE FROM `feedback_msg`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public AsideDao getAsideInfoDao() {
        // The unlocked check returns the cached DAO without locking. The second check inside
        // synchronized stops two threads that both saw null from building two instances.
        if (this.asideDao != null) {
            return this.asideDao;
        }
        synchronized (this) {
            if (this.asideDao == null) {
                this.asideDao = new AsideDaoImpl(this);
            }
            return this.asideDao;
        }
    }

    @Override
    public RecommendDao getAsideCategoryDao() {
        if (this.recommendDao != null) {
            return this.recommendDao;
        }
        synchronized (this) {
            if (this.recommendDao == null) {
                this.recommendDao = new RecommendVideoDao(this);
            }
            return this.recommendDao;
        }
    }

    @Override
    public UserInfoDao getDownloadDao() {
        if (this.userInfoDao != null) {
            return this.userInfoDao;
        }
        synchronized (this) {
            if (this.userInfoDao == null) {
                this.userInfoDao = new UserInfoDao2(this);
            }
            return this.userInfoDao;
        }
    }

    @Override
    public WiderMessageDao getResourceDao() {
        if (this.widerMessageDao != null) {
            return this.widerMessageDao;
        }
        synchronized (this) {
            if (this.widerMessageDao == null) {
                this.widerMessageDao = new WiderMessageDao2(this);
            }
            return this.widerMessageDao;
        }
    }

    @Override
    public FeedbackMsgDao getMetaDao() {
        if (this.feedbackMsgDao != null) {
            return this.feedbackMsgDao;
        }
        synchronized (this) {
            if (this.feedbackMsgDao == null) {
                this.feedbackMsgDao = new FeedbackDaoImpl(this);
            }
            return this.feedbackMsgDao;
        }
    }

}
