/*
 * Gives access to the analytics events table. Insert, update, delete and query go through a
 * ContentProvider whose authority is the app package plus .analytics.EventDbProvider, while count
 * opens the database directly through EventDbHelper. EventInfo is mapped to ContentValues with
 * empty strings left out. Provider failures in insert, delete, update2 and query are logged and
 * turned into -1, 0 or null instead of being thrown. trimOldEvents builds a raw WHERE clause that
 * caps stored events and passes it to delete.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

public final class EventStore {
    public static long insert(@NonNull Context context, EventInfo eventInfo) {
        ContentResolver resolver = context.getContentResolver();
        try {
            Uri uri = resolver.insert(getEventsUri(context), toContentValues(eventInfo));
            if (uri == null) return -1;
            String idPath = uri.getPathSegments().get(1);
            if (TextUtils.isEmpty(idPath)) return -1;
            return Long.parseLong(idPath);
        } catch (Exception e) {
            Logger2.error("EventStoreManager", e.toString());
            e.printStackTrace();
        }

        return -1;
    }

    public static int delete(@NonNull Context context, String where, String[] whereArgs) {
        ContentResolver resolver = context.getContentResolver();
        try {
            return resolver.delete(getEventsUri(context), where, whereArgs);
        } catch (Exception e) {
            Logger2.error("EventStoreManager", e.toString());
            e.printStackTrace();
        }

        return 0;
    }

    public static int updateById(@NonNull Context context, long eventId, EventInfo eventInfo) {
        // Matches one row by its _id column and returns the number of rows changed.
        return update2(context, eventInfo, "_id=?",
                new String[]{String.valueOf(eventId)});
    }

    public static int update2(@NonNull Context context, EventInfo eventInfo,
                              String selection, String[] selectionArgs) {

        ContentResolver resolver = context.getContentResolver();
        ContentValues values = toContentValues(eventInfo);

        if (values.size() == 0) {
            Logger2.error("EventStoreManager", "In update method，The contentValues size is zero");
            return 0;
        }
        try {
            return resolver.update(getEventsUri(context), values, selection, selectionArgs);
        } catch (Exception e) {
            Logger2.error("EventStoreManager", e.toString());
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns null when the provider throws; a non-null cursor belongs to the caller, who must
     * close it.
     */
    public static Cursor query(@NonNull Context context, String[] projection,
                               String selection, String[] selectionArgs, String sortOrder) {

        ContentResolver resolver = context.getContentResolver();
        try {
            return resolver.query(getEventsUri(context),
                    projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            Logger2.error("EventStoreManager", e.getMessage());
        }
        return null;
    }

    public static long count(@NonNull Context context, String where, String[] whereArgs) {
        // Bypasses the provider and reads the table named events directly; the database is closed
        // in finally even when counting throws.
        SQLiteDatabase db = EventDbHelper.getInstance(context).getDatabase();
        try {
            return DatabaseUtils.queryNumEntries(
                    db, "events", where, whereArgs);
        } finally {
            db.close();
        }
    }

    public static int trimOldEvents(@NonNull Context context) {
        final boolean applicationOpen = SdkContext.getInstance().hasExternalRoot();
        final int maxEventCount = applicationOpen ? 30 : 500;
        // Worked trim: without an external root, once more than 500 eligible events exist, OFFSET
        // (int)(500*0.8) = 400 skips the newest 400 by time and deletes the rest. With one, the
        // numbers are 30 and 18. Rows whose event_type is -101 or -102 are neither counted nor
        // deleted. The LIMIT is there because SQLite accepts OFFSET only after LIMIT.
        final float saveFactor = applicationOpen ? 60/100F : 80/100F;

        // Deletes the oldest events once their count exceeds the limit, keeping the newest ones
        final String sql = maxEventCount + " < (                                                                     \n" +
                "   SELECT COUNT(_id) FROM events                           \n" +
                "   WHERE event_type!=-101\n" +
                "   AND event_type!=-102   \n" +
                ")                                                                                                   \n" +
                "AND _id IN (                                                          \n" +
                "   SELECT _id FROM events                                  \n" +
                "   WHERE event_type!=-101\n" +
                "   AND event_type!=-102   \n" +
                "   ORDER BY time DESC                                                 \n" +
                "   LIMIT 100000 OFFSET " + (int)(maxEventCount * saveFactor) + "                                                             \n" +
                ")";

        Logger2.debug("EventStoreManager", sql);
        return delete(context, sql, null);
    }

    public static void updateParam(@NonNull Context context, String key, String value) {
        // Empty keys are ignored and a null value is stored as an empty string. The update targets
        // the /events/params URI with no selection, so how it is applied is up to the provider.
        if (TextUtils.isEmpty(key)) return;
        ContentValues values = new ContentValues(1);
        values.put(key, value != null ? value : "");
        // Unlike the other provider calls in this class, this one is not wrapped in try, so
        // provider exceptions reach the caller.
        context.getContentResolver().update(getParamsUri(context), values, null, null);
    }

    private static Uri getEventsUri(@NonNull Context context) {
        String uriAppend = context.getPackageName() + ".analytics.EventDbProvider";
        return Uri.parse("content://" + uriAppend + "/events");
    }

    private static Uri getParamsUri(@NonNull Context context) {
        String uriAppend = context.getPackageName() + ".analytics.EventDbProvider";
        return Uri.parse("content://" + uriAppend + "/events/params");
    }

    private static ContentValues toContentValues(EventInfo eventInfo) {
        ContentValues out = new ContentValues();
        // Empty strings are skipped, so on update a null or empty field leaves the stored column
        // as it was rather than clearing it.
        putIfNotEmpty(out, "event_id", eventInfo.getEventId());
        putInt(out, "event_type", eventInfo.getEventType());
        putInt(out, "event_source", eventInfo.getEventSource());
        putLong(out, "time", eventInfo.getTime());
        putLong(out, "duration", eventInfo.getDuration());
        putIfNotEmpty(out, "params", eventInfo.getParams());
        putIfNotEmpty(out, "device_info", eventInfo.getDeviceInfo());
        return out;
    }

    private static void putIfNotEmpty(ContentValues out, String key, String value) {
        if (TextUtils.isEmpty(value)) return;
        out.put(key, value);
    }

    private static void putLong(ContentValues out, String key, long value) {
        out.put(key, value);
    }

    private static void putInt(ContentValues out, String key, int value) {
        out.put(key, value);
    }
}
