/*
 * Persists UserInfo records in the user_info table, looked up by uid, with location stored as a
 * JSON string through EntityJsonUtils. Three adapters bind a UserInfo into an insert-or-replace, a
 * delete by uid and an update by uid; insertUserInfo runs the insert inside a transaction. Reads
 * come in two forms over the same SELECT. getUserInfo runs it once and returns the row or null,
 * while observeUserInfo wraps it in a LiveData that reruns whenever Room reports a write to
 * user_info. Both readers decode the six columns the same way, so a change to the row layout must
 * be made in the adapters and in both readers together.
 */
package unnamed;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.renvozo.wide.framework.db.entity.userpage.UserInfo;

import java.util.Set;

public class UserInfoDao2 implements UserInfoDao {
    private final RoomDatabase database;
    /**
     * Prepared insert for one UserInfo; Room reuses the compiled statement across calls.
     */
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    public UserInfoDao2(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<UserInfo>(roomDatabase) {
            @Override
            public String createQuery() {
                // On a conflicting key the stored row is replaced, so inserting a user that
                // already exists overwrites it. The placeholders follow this column order in bind.
                return "INSERT OR REPLACE INTO `user_info`(`uid`,`nickname`,`avatar`,`gender`,`birthday`,`location`) VALUES (?,?,?,?,?,?)";
            }

            // uid is bound as a number with no null check. The five other columns become SQL NULL
            // when their value, or the location JSON, is null.
            @Override
            public void bind(SupportSQLiteStatement statement, UserInfo userInfo) {
                statement.bindLong(1, userInfo.getUid());
                if (userInfo.getNickname() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, userInfo.getNickname());
                }
                if (userInfo.getAvatar() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, userInfo.getAvatar());
                }
                if (userInfo.getGender() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, userInfo.getGender());
                }
                if (userInfo.getBirthday() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, userInfo.getBirthday());
                }
                String locationJson = EntityJsonUtils.toLocationJson(userInfo.getLocation());
                if (locationJson == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, locationJson);
                }
            }
        };
        // Only the uid is bound, so every other field of the passed UserInfo is ignored; a uid
        // with no row deletes nothing.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<UserInfo>(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM `user_info` WHERE `uid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, UserInfo userInfo) {
                statement.bindLong(1, userInfo.getUid());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<UserInfo>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict fail this statement and undo its changes,
                // instead of replacing rows.
                return "UPDATE OR ABORT `user_info` SET `uid` = ?,`nickname` = ?,`avatar` = ?,`gender` = ?,`birthday` = ?,`location` = ? WHERE `uid` = ?";
            }

            // Placeholders 1 to 6 carry the new values and 7 selects the row. Both come from the
            // same getUid, so an update rewrites the matching row in place and never moves it to
            // another uid. For example, uid 42 binds 42 at positions 1 and 7.
            @Override
            public void bind(SupportSQLiteStatement statement, UserInfo userInfo) {
                statement.bindLong(1, userInfo.getUid());
                if (userInfo.getNickname() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, userInfo.getNickname());
                }
                if (userInfo.getAvatar() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, userInfo.getAvatar());
                }
                if (userInfo.getGender() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, userInfo.getGender());
                }
                if (userInfo.getBirthday() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, userInfo.getBirthday());
                }
                String locationJson = EntityJsonUtils.toLocationJson(userInfo.getLocation());
                if (locationJson == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, locationJson);
                }
                statement.bindLong(7, userInfo.getUid());
            }
        };
    }

    @Override
    public void insertUserInfo(UserInfo userInfo) {
        // A single-row insert, still wrapped in a transaction. An exception skips
        // setTransactionSuccessful, so endTransaction rolls the insert back.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(userInfo);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public UserInfo getUserInfo(long uid) {
        // Runs on the calling thread and blocks it until the row is read. The pooled query object
        // is released before returning.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * from user_info where uid = ?", 1);
        acquire.bindLong(1, uid);
        Cursor query = this.database.query(acquire);
        UserInfo userInfo;
        try {
            int columnIndexOrThrow = query.getColumnIndexOrThrow("uid");
            int columnIndexOrThrow2 = query.getColumnIndexOrThrow("nickname");
            int columnIndexOrThrow3 = query.getColumnIndexOrThrow("avatar");
            int columnIndexOrThrow4 = query.getColumnIndexOrThrow("gender");
            int columnIndexOrThrow5 = query.getColumnIndexOrThrow("birthday");
            int columnIndexOrThrow6 = query.getColumnIndexOrThrow("location");
            // Only the first row is read; if no row has this uid, the method returns null.
            if (query.moveToFirst()) {
                userInfo = new UserInfo(
                        query.getLong(columnIndexOrThrow),
                        query.getString(columnIndexOrThrow2),
                        query.getString(columnIndexOrThrow3),
                        query.getString(columnIndexOrThrow4),
                        query.getString(columnIndexOrThrow5),
                        EntityJsonUtils.parseLocation(query.getString(columnIndexOrThrow6))
                );
            } else {
                userInfo = null;
            }
        } finally {
            // The cursor is closed and the query released on every path; the result is already
            // captured in userInfo.
            query.close();
            acquire.release();
        }
        return userInfo;
    }

    @Override
    public LiveData<UserInfo> observeUserInfo(long uid) {
        // Unlike getUserInfo, this bound query object is kept for the LiveData's lifetime and
        // released only in finalize.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * from user_info where uid = ?", 1);
        acquire.bindLong(1, uid);
        return new ComputableLiveData<UserInfo>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected UserInfo compute() {
                if (observer == null) {
                    // The observer watches the whole user_info table, so a write to any user
                    // reruns this query, not only a write to this uid. The posted value may then
                    // be unchanged.
                    observer = new InvalidationTracker.Observer("user_info") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    // The tracker holds the observer weakly; the observer field keeps it alive as
                    // long as the LiveData wrapper.
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                // Starts as null, so a missing row emits null (for example after the user is
                // deleted) rather than keeping the previous value.
                UserInfo userInfo = null;
                Cursor query = database.query(acquire);
                try {
                    int columnIndexOrThrow = query.getColumnIndexOrThrow("uid");
                    int columnIndexOrThrow2 = query.getColumnIndexOrThrow("nickname");
                    int columnIndexOrThrow3 = query.getColumnIndexOrThrow("avatar");
                    int columnIndexOrThrow4 = query.getColumnIndexOrThrow("gender");
                    int columnIndexOrThrow5 = query.getColumnIndexOrThrow("birthday");
                    int columnIndexOrThrow6 = query.getColumnIndexOrThrow("location");
                    if (query.moveToFirst()) {
                        userInfo = new UserInfo(
                                query.getLong(columnIndexOrThrow),
                                query.getString(columnIndexOrThrow2),
                                query.getString(columnIndexOrThrow3),
                                query.getString(columnIndexOrThrow4),
                                query.getString(columnIndexOrThrow5),
                                EntityJsonUtils.parseLocation(query.getString(columnIndexOrThrow6))
                        );
                    }
                    return userInfo;
                } finally {
                    // The cursor closes after each run; the bound query is reused by the next
                    // compute.
                    query.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the bound query object to Room once this LiveData wrapper is
                // garbage-collected.
                acquire.release();
            }
        }.getLiveData();
    }
}
