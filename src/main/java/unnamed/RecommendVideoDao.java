/*
 * Stores and reads recommended videos in the recommend_video table of a Room database. Each
 * RecommendEntity, together with its optional UserInfo, is flattened into one row of eighteen
 * columns. The insertion adapter maps fields to columns by position, and EntityJsonUtils turns
 * voiceover and location into JSON strings; getRecommends reverses this mapping to rebuild
 * entities from the same columns. Writes run inside a transaction, and the clear statement is a
 * shared statement that is acquired and released around each use. The LiveData returned by
 * getRecommends queries again whenever Room reports a write to recommend_video, so inserts and
 * clears made here trigger a fresh list.
 */
package unnamed;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.renvozo.wide.framework.db.entity.feed.RecommendEntity;
import com.renvozo.wide.framework.db.entity.feed.Voiceover;
import com.renvozo.wide.framework.db.entity.userpage.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RecommendVideoDao implements RecommendDao {
    private final RoomDatabase database;
    /**
     * Prepared INSERT OR REPLACE for whole RecommendEntity objects; Room reuses the compiled
     * statement across calls instead of building one per row.
     */
    private final EntityInsertionAdapter insertionAdapter;
    /**
     * Shared statement that empties the table; each use must acquire it first and release it
     * afterwards so the next caller can reuse it.
     */
    private final SharedSQLiteStatement deleteAdapter;

    public RecommendVideoDao(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<RecommendEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // The column order here fixes the placeholder numbers used in bind: placeholder n
                // takes the nth listed column, so 12 is voiceover and 13 is uid. On a conflicting
                // key the stored row is replaced rather than raising an error, so inserting a
                // refreshed list overwrites older copies.
                return "INSERT OR REPLACE INTO `recommend_video`(`id`,`title`,`width`,`height`,`cover_url`,`video_url`,`duration`,`play_counter`,`share_counter`,`comment_counter`,`created_at`,`voiceover`,`uid`,`nickname`,`avatar`,`gender`,`birthday`,`location`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Called once per entity before the statement executes. All 18 placeholders are bound
            // on every path, and a null field becomes SQL NULL because bindString does not accept
            // null.
            @Override
            public void bind(SupportSQLiteStatement statement, RecommendEntity entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }
                if (entity.getTitle() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getTitle());
                }
                // Numeric fields are bound as longs with no null check.
                statement.bindLong(3, entity.getWidth());
                statement.bindLong(4, entity.getHeight());
                if (entity.getCover_url() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getCover_url());
                }
                if (entity.getVideo_url() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getVideo_url());
                }
                statement.bindLong(7, entity.getDuration());
                statement.bindLong(8, entity.getPlay_counter());
                statement.bindLong(9, entity.getShare_counter());
                statement.bindLong(10, entity.getComment_counter());
                if (entity.getCreated_at() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getCreated_at());
                }
                // Voiceover is stored as a JSON string; when the converter returns null, column 12
                // is bound as SQL NULL.
                String __voiceover_jsonStr = EntityJsonUtils.toVoiceoverJson(entity.getVoiceover());
                if (__voiceover_jsonStr == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, __voiceover_jsonStr);
                }
                // The embedded user fills columns 13 to 18. With no user, all six are bound NULL,
                // and that is exactly the state getRecommends reads back as a null user.
                UserInfo user = entity.getUser();
                if (user != null) {
                    // uid is written as a number whenever a user exists, so its column is never
                    // NULL for such a row. The row therefore reads back with a non-null user even
                    // if every other user field is null, for example uid 0 with a null nickname.
                    statement.bindLong(13, user.getUid());
                    if (user.getNickname() == null) {
                        statement.bindNull(14);
                    } else {
                        statement.bindString(14, user.getNickname());
                    }
                    if (user.getAvatar() == null) {
                        statement.bindNull(15);
                    } else {
                        statement.bindString(15, user.getAvatar());
                    }
                    if (user.getGender() == null) {
                        statement.bindNull(16);
                    } else {
                        statement.bindString(16, user.getGender());
                    }
                    if (user.getBirthday() == null) {
                        statement.bindNull(17);
                    } else {
                        statement.bindString(17, user.getBirthday());
                    }
                    String __location_jsonStr = EntityJsonUtils.toLocationJson(user.getLocation());
                    if (__location_jsonStr == null) {
                        statement.bindNull(18);
                    } else {
                        statement.bindString(18, __location_jsonStr);
                    }
                } else {
                    statement.bindNull(13);
                    statement.bindNull(14);
                    statement.bindNull(15);
                    statement.bindNull(16);
                    statement.bindNull(17);
                    statement.bindNull(18);
                }
            }
        };
        this.deleteAdapter = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM recommend_video";
            }
        };
    }

    @Override
    public void insertRecommends(List<RecommendEntity> list) {
        // The whole list is inserted in one transaction. If any row throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back, so no part of the
        // list is kept.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void clearRecommends() {
        // The shared statement is taken before the transaction and returned in finally, after
        // endTransaction. It goes back for reuse even when the delete throws.
        SupportSQLiteStatement acquire = this.deleteAdapter.acquire();
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAdapter.release(acquire);
        }
    }

    @Override
    public LiveData<List<RecommendEntity>> getRecommends() {
        // This query object is acquired once and kept for the whole life of the LiveData. Every
        // recompute reuses it, and it is released only in finalize below.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM recommend_video", 0);
        return new ComputableLiveData<List<RecommendEntity>>() {
            // Kept in a field because the tracker holds observers only weakly; the field keeps the
            // observer reachable for as long as this LiveData wrapper is.
            private InvalidationTracker.Observer observer;

            @Override
            protected List<RecommendEntity> compute() {
                // The observer is registered on the first compute only; the null check stops later
                // recomputes from adding it again.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("recommend_video") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // Any write to recommend_video marks the data stale, so
                            // ComputableLiveData runs compute again and posts a fresh list.
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                Cursor query = database.query(acquire);
                try {
                    // Column positions are resolved by name once, before the loop.
                    // getColumnIndexOrThrow throws if a column is missing instead of reading a
                    // wrong index.
                    int columnIndexOrThrow = query.getColumnIndexOrThrow("id");
                    int columnIndexOrThrow2 = query.getColumnIndexOrThrow("title");
                    int columnIndexOrThrow3 = query.getColumnIndexOrThrow("width");
                    int columnIndexOrThrow4 = query.getColumnIndexOrThrow("height");
                    int columnIndexOrThrow5 = query.getColumnIndexOrThrow("cover_url");
                    int columnIndexOrThrow6 = query.getColumnIndexOrThrow("video_url");
                    int columnIndexOrThrow7 = query.getColumnIndexOrThrow("duration");
                    int columnIndexOrThrow8 = query.getColumnIndexOrThrow("play_counter");
                    int columnIndexOrThrow9 = query.getColumnIndexOrThrow("share_counter");
                    int columnIndexOrThrow10 = query.getColumnIndexOrThrow("comment_counter");
                    int columnIndexOrThrow11 = query.getColumnIndexOrThrow("created_at");
                    int columnIndexOrThrow12 = query.getColumnIndexOrThrow("voiceover");
                    int columnIndexOrThrow13 = query.getColumnIndexOrThrow("uid");
                    int columnIndexOrThrow14 = query.getColumnIndexOrThrow("nickname");
                    int columnIndexOrThrow15 = query.getColumnIndexOrThrow("avatar");
                    int columnIndexOrThrow16 = query.getColumnIndexOrThrow("gender");
                    int columnIndexOrThrow17 = query.getColumnIndexOrThrow("birthday");
                    int columnIndexOrThrow18 = query.getColumnIndexOrThrow("location");
                    // Presized to the row count so the list never grows; an empty table yields an
                    // empty list, not null.
                    List<RecommendEntity> arrayList = new ArrayList<>(query.getCount());
                    while (query.moveToNext()) {
                        String string = query.getString(columnIndexOrThrow);
                        String string2 = query.getString(columnIndexOrThrow2);
                        int i = query.getInt(columnIndexOrThrow3);
                        int i2 = query.getInt(columnIndexOrThrow4);
                        String string3 = query.getString(columnIndexOrThrow5);
                        String string4 = query.getString(columnIndexOrThrow6);
                        int i3 = query.getInt(columnIndexOrThrow7);
                        int i4 = query.getInt(columnIndexOrThrow8);
                        int i5 = query.getInt(columnIndexOrThrow9);
                        int i6 = query.getInt(columnIndexOrThrow10);
                        String string5 = query.getString(columnIndexOrThrow11);
                        // The stored voiceover JSON is turned back into a Voiceover by the parser
                        // paired with the converter used in bind.
                        Voiceover parseVoiceover = EntityJsonUtils.parseVoiceover(query.getString(columnIndexOrThrow12));
                        UserInfo userInfo;
                        // The embedded user is absent only when all of its columns are null
                        if (query.isNull(columnIndexOrThrow13) && query.isNull(columnIndexOrThrow14) && query.isNull(columnIndexOrThrow15) && query.isNull(columnIndexOrThrow16) && query.isNull(columnIndexOrThrow17) && query.isNull(columnIndexOrThrow18)) {
                            userInfo = null;
                        } else {
                            long j = query.getLong(columnIndexOrThrow13);
                            String string6 = query.getString(columnIndexOrThrow14);
                            String string7 = query.getString(columnIndexOrThrow15);
                            String string8 = query.getString(columnIndexOrThrow16);
                            String string9 = query.getString(columnIndexOrThrow17);
                            userInfo = new UserInfo(j, string6, string7, string8, string9, EntityJsonUtils.parseLocation(query.getString(columnIndexOrThrow18)));
                        }
                        // The constructor takes its arguments in a different order from the
                        // columns: the user comes before voiceover.
                        arrayList.add(new RecommendEntity(string, string2, i, i2, string3, string4, i3, i4, i5, i6, string5, userInfo, parseVoiceover));
                    }
                    return arrayList;
                } finally {
                    // The cursor is closed on every path, including when mapping a row throws; the
                    // query object stays acquired for the next compute.
                    query.close();
                }
            }

            // Returns the shared query object to Room once this LiveData wrapper is
            // garbage-collected.
            @Override
            protected void finalize() {
                acquire.release();
            }
        }.getLiveData();
    }
}
