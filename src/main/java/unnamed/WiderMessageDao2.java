/*
 * Saves and loads WiderMessage objects in the wider_message table. EntityJsonUtils serialises
 * content, extra and the sending user to JSON strings on write and parses them back on read.
 * insertMessages writes a list in one transaction through an insert-or-replace adapter, and
 * clearMessages empties the table with a shared, reusable statement. getMessages returns every row
 * at once as a plain list, ordered by id from highest to lowest. All three methods run
 * synchronously on the calling thread.
 */
package unnamed;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

import com.renvozo.wide.framework.db.entity.message.WiderMessage;

import java.util.ArrayList;
import java.util.List;

public class WiderMessageDao2 implements WiderMessageDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final SharedSQLiteStatement deleteAdapter;

    public WiderMessageDao2(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<WiderMessage>(roomDatabase) {
            @Override
            public String createQuery() {
                // A message whose key already exists replaces the stored row. The nine columns
                // map, in this order, to placeholders 1 to 9 in bind.
                return "INSERT OR REPLACE INTO `wider_message`(`id`,`type`,`content`,`contentStr`,`extra`,`from_user`,`is_readed`,`is_official`,`created_at`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            // content, extra and from_user are each converted to JSON and bound as SQL NULL when
            // the converter returns null. id, type, the two flags and created_at are bound as
            // numbers with no null check.
            @Override
            public void bind(SupportSQLiteStatement statement, WiderMessage message) {
                statement.bindLong(1, message.getId());
                statement.bindLong(2, message.getType());
                String __content_jsonStr = EntityJsonUtils.toContentJson(message.getContent());
                if (__content_jsonStr == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, __content_jsonStr);
                }
                if (message.getContentStr() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, message.getContentStr());
                }
                String extraJson = EntityJsonUtils.toExtraJson(message.getExtra());
                if (extraJson == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, extraJson);
                }
                String userInfoJson = EntityJsonUtils.toUserInfoJson(message.getFrom_user());
                if (userInfoJson == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, userInfoJson);
                }
                // The two flags are stored as integers, and getMessages reads them back with
                // getInt.
                statement.bindLong(7, message.is_readed());
                statement.bindLong(8, message.is_official());
                statement.bindLong(9, message.getCreated_at());
            }
        };
        this.deleteAdapter = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM wider_message";
            }
        };
    }

    @Override
    public void insertMessages(List<WiderMessage> list) {
        // The whole list goes in one transaction; if any row throws, endTransaction rolls back
        // every row of this call.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void clearMessages() {
        // The shared delete statement is acquired before the transaction and released in finally,
        // after endTransaction, so it is returned even when the delete throws.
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
    public List<WiderMessage> getMessages() {
        // Sorted by id, descending: stored ids 3, 7 and 5 come back as 7, 5, 3.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM wider_message order by id desc", 0);
        Cursor query = this.database.query(acquire);
        try {
            int columnIndexOrThrow = query.getColumnIndexOrThrow("id");
            int columnIndexOrThrow2 = query.getColumnIndexOrThrow("type");
            int columnIndexOrThrow3 = query.getColumnIndexOrThrow("content");
            int columnIndexOrThrow4 = query.getColumnIndexOrThrow("contentStr");
            int columnIndexOrThrow5 = query.getColumnIndexOrThrow("extra");
            int columnIndexOrThrow6 = query.getColumnIndexOrThrow("from_user");
            int columnIndexOrThrow7 = query.getColumnIndexOrThrow("is_readed");
            int columnIndexOrThrow8 = query.getColumnIndexOrThrow("is_official");
            int columnIndexOrThrow9 = query.getColumnIndexOrThrow("created_at");
            // Presized to the row count; an empty table yields an empty list, not null.
            List<WiderMessage> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                // The constructor arguments follow the column order exactly; the three JSON
                // columns are parsed back by the parsers paired with the converters used in bind.
                arrayList.add(
                        new WiderMessage(
                                query.getLong(columnIndexOrThrow),
                                query.getInt(columnIndexOrThrow2),
                                EntityJsonUtils.parseMessageContent(query.getString(columnIndexOrThrow3)),
                                query.getString(columnIndexOrThrow4),
                                EntityJsonUtils.parseMessageExtra(query.getString(columnIndexOrThrow5)),
                                EntityJsonUtils.parseUserInfo(query.getString(columnIndexOrThrow6)),
                                query.getInt(columnIndexOrThrow7),
                                query.getInt(columnIndexOrThrow8),
                                query.getLong(columnIndexOrThrow9)
                        )
                );
            }
            return arrayList;
        } finally {
            // The cursor is closed and the query released on every path, including when parsing a
            // row throws.
            query.close();
            acquire.release();
        }
    }
}
