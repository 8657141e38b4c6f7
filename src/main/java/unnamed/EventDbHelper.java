package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The event database: table events (one row an event, -101/-102 the session start/end marks) and
 * table params (key/value pairs set for all events, such as the channel).
 */
final class EventDbHelper extends SQLiteOpenHelper {
    private static EventDbHelper instance;

    private EventDbHelper(Context context) {
        // onUpgrade does nothing, so raising the version keeps the old tables as they are.
        super(context, "teemo_events.db", null, 1);
    }

    static synchronized EventDbHelper getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context stops the singleton from holding on to an activity.
            instance = new EventDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    SQLiteDatabase getDatabase() {
        // Opens or creates the database on first use, so the first call can block.
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id TEXT,"
                + " event_type INTEGER, event_source INTEGER, time INTEGER, duration INTEGER,"
                + " params TEXT, device_info TEXT)");
        // key is the primary key, so each key holds one value.
        db.execSQL("CREATE TABLE params (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
