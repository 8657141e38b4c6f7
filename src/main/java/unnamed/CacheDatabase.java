/*
 * Keeps one SQLite table whose create, drop, query, insert and delete statements all come from the
 * SQLBuilder that createSchema returns. Reads and writes are synchronized on the helper. A query
 * returns the first matching row as parsed by parseCursor, or null if nothing matches.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvozo.chaos.SQLBuilder;

/**
 * One-table SQLite store whose schema comes from createSchema and whose rows parseCursor reads.
 */
public abstract class CacheDatabase<T> extends SQLiteOpenHelper {
    private final SQLBuilder schema;

    public CacheDatabase(Context context, String name, int version) {
        super(context, name, null, version);
        // Runs createSchema inside this constructor, before any subclass field initialisers, so
        // the override must not rely on them.
        schema = createSchema();
    }

    protected abstract SQLBuilder createSchema();

    protected abstract Object parseCursor(Cursor cursor);

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(schema.createTableSql());
    }

    protected void dropTable(SQLiteDatabase db) {
        schema.dropTable(db);
        // Recreates the table right after dropping it, leaving the store empty but usable.
        onCreate(db);
    }

    @SuppressWarnings("unchecked")
    protected synchronized T queryByColumn(String column, String value) {
        // The cursor is closed even when parseCursor throws.
        try (Cursor cursor = schema.queryByColumn(getReadableDatabase(), column, value)) {
            return cursor.moveToFirst() ? (T) parseCursor(cursor) : null;
        }
    }

    protected synchronized void insertRow(ContentValues values) {
        schema.insertRow(getWritableDatabase(), values);
    }

    protected synchronized void deleteByColumn(String column, String value) {
        schema.deleteByColumn(getWritableDatabase(), column, value);
    }
}
