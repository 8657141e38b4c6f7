/*
 * Persists dispatch UrlBeans in a SQLite table named UrlBean, one row per bean, each tagged with
 * the source URL it was dispatched for. saveBeans inserts rows, and loadBeans queries by source.
 * readBeans, reached through the parseCursor override, turns the cursor back into beans and drops
 * those whose ttl has passed. deleteBeans removes every row of a source. Row insertion, querying
 * and deletion come from the CacheDatabase base class.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvozo.chaos.SQLBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public class UrlBeanStore extends CacheDatabase<UrlBean[]> {

    public UrlBeanStore(Context context) {
        super(context, "chaos.db", 2);
    }

    @Override
    protected Object parseCursor(Cursor cursor) {
        return readBeans(cursor);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger7.verbose("url bean upgrade " + oldVersion + " " + newVersion);
        dropTable(db);
    }

    @Override
    protected SQLBuilder createSchema() {
        // These column names must match the keys used in toContentValues and readBeans.
        return new SQLBuilder()
                .setTableName("UrlBean")
                .addColumn("id", SQLBuilder.PropertyType.INTEGER, true, false)
                .addColumn("source", SQLBuilder.PropertyType.TEXT, false, false)
                .addColumn("url", SQLBuilder.PropertyType.TEXT, false, false)
                .addColumn("ttl", SQLBuilder.PropertyType.INTEGER, false, false)
                .addColumn("updateTime", SQLBuilder.PropertyType.TEXT, false, false)
                .addColumn("host", SQLBuilder.PropertyType.TEXT, false, true)
                .addColumn("url_prefix", SQLBuilder.PropertyType.TEXT, false, true)
                .addColumn("bitrate", SQLBuilder.PropertyType.TEXT, false, true)
                .buildColumnNames();
    }

    /**
     * The cursor must already sit on the first row, because the loop reads before it moves.
     * Returns null when there are no rows or every row has expired, so callers never get an empty
     * array.
     */
    protected UrlBean[] readBeans(Cursor cursor) {
        int count = cursor.getCount();
        if (count <= 0) return null;
        ArrayList<UrlBean> beanList = new ArrayList<UrlBean>();
        do {
            String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
            int ttl = cursor.getInt(cursor.getColumnIndexOrThrow("ttl"));
            String host = cursor.getString(cursor.getColumnIndexOrThrow("host"));
            String updateTime = cursor.getString(cursor.getColumnIndexOrThrow("updateTime"));
            String prefix = cursor.getString(cursor.getColumnIndexOrThrow("url_prefix"));
            String bitrateList = cursor.getString(cursor.getColumnIndexOrThrow("bitrate"));
            // In a do-while, continue still runs moveToNext, so an expired row is just skipped.
            if (isExpired(updateTime, ttl)) continue;
            // The bitrate column holds the JSON text written by toContentValues and is turned back
            // into a map here.
            UrlBean bean = new UrlBean(url, ttl, host, updateTime, prefix, JsonUtils.parseJsonMap(bitrateList));
            beanList.add(bean);
        } while (cursor.moveToNext());
        if (beanList.size() <= 0) return null;
        UrlBean[] dispatchUrls = new UrlBean[beanList.size()];
        for (int i = 0; i < beanList.size(); i++) {
            dispatchUrls[i] = beanList.get(i);
        }
        return dispatchUrls;
    }

    private ContentValues toContentValues(UrlBean bean, String key) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("source", key);
        contentValues.put("url", bean.getUrl());
        contentValues.put("ttl", bean.getTtl());
        contentValues.put("updateTime", bean.getUpdateTime());
        contentValues.put("host", bean.getHost());
        contentValues.put("url_prefix", bean.getUrlPrefix());
        // The bitrate column is left out of the row when the map is null or empty.
        if (bean.getBitrates() != null && bean.getBitrates().size() > 0) {
            contentValues.put("bitrate", new JSONObject(bean.getBitrates()).toString());
        }
        return contentValues;
    }

    public boolean isExpired(String updateTime, int ttl) {
        // Same rule as UrlBean.isOutOfDate: stale once updateTime plus ttl seconds is before now.
        // Example: updateTime 5000 and ttl 2 expire after 7000 ms.
        return Long.parseLong(updateTime) + ttl * 1000 < System.currentTimeMillis();
    }

    public UrlBean[] loadBeans(String key) {
        return queryByColumn("source", key);
    }

    public void saveBeans(String sourceUrl, UrlBean[] beans) {
        // Null or empty arrays write nothing. Existing rows for the source are not touched, so
        // repeated saves add rows rather than replace them.
        if (beans == null || beans.length <= 0) {
            return;
        }
        for (int i = 0; i < beans.length; ++i) {
            insertRow(toContentValues(beans[i], sourceUrl));
        }
    }

    public void deleteBeans(String key) {
        // Removes every row for the source, expired or not.
        deleteByColumn("source",key);
    }
}
