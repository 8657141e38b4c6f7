package unnamed;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Map;

/**
 * Serves the event database to {@link EventStore}: content://&lt;package&gt;.analytics.EventDbProvider/events
 * and .../events/params (an update there stores each key/value in the params table).
 */
public class EventDbProvider extends ContentProvider {

    /**
     * The helper is asked again on every call, so the database opens on first use rather than in
     * onCreate.
     */
    private SQLiteDatabase db() {
        return EventDbHelper.getInstance(getContext()).getDatabase();
    }

    /**
     * For .../events/params the path segments are [events, params]. Any other second segment, or
     * none, means the events table.
     */
    private static boolean isParams(Uri uri) {
        return uri.getPathSegments().size() > 1 && "params".equals(uri.getPathSegments().get(1));
    }

    @Override
    public boolean onCreate() {
        // Nothing opens here. A database failure shows up on the first query or write instead.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Grouping and having are never passed, so callers can only filter and sort.
        return db().query(isParams(uri) ? "params" : "events", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db().insert("events", null, values);
        // SQLite's insert returns -1 on failure, which the caller sees as a null Uri.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db().delete("events", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!isParams(uri)) {
            return db().update("events", values, selection, selectionArgs);
        }
        int n = 0;
        // Each entry becomes its own key/value row. A row that clashes with the table's
        // constraints is replaced, so the last write of a key wins.
        for (Map.Entry<String, Object> e : values.valueSet()) {
            ContentValues row = new ContentValues(2);
            row.put("key", e.getKey());
            // A null value is stored as the text "null", not as SQL NULL.
            row.put("value", String.valueOf(e.getValue()));
            db().insertWithOnConflict("params", null, row, SQLiteDatabase.CONFLICT_REPLACE);
            n++;
        }
        // This counts the entries sent, not the rows the database reports changed.
        return n;
    }
}
