/*
 * Stores one row per download URL holding the expected total size and the bytes written so far, in
 * a SQLite table in the app's private database file. Each public call takes the process-wide LOCK,
 * opens the database (creating the table if absent), does its work and closes it again in a
 * finally block, so no connection stays open between calls. Errors are printed and swallowed:
 * queryRecord then returns null and the writing methods simply do nothing.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

public class DownloadRecordDb
{
    /**
     * Static, so it serializes every instance in the process. Java monitors are reentrant, which
     * lets the public methods call openDatabase and closeDatabase while already holding it.
     */
    public static final Object LOCK = new Object();
    private Context context = null;
    private SQLiteDatabase database;

    public DownloadRecordDb(Context context)
    {
        this.context = context;
    }

    /**
     * Returns false without a context, which is the state after release; every caller treats that
     * as a silent no-op.
     */
    private boolean openDatabase()
    {
        synchronized (LOCK)
        {
            if (context == null)
            {
                return false;
            }

            try
            {
                database = context.openOrCreateDatabase("filedownloader.db", Context.MODE_MULTI_PROCESS, null);
                database.execSQL("CREATE TABLE IF NOT EXISTS filedownloader( id INTEGER PRIMARY KEY, url VARCHAR, filesize INTEGER, write INTEGER)");
                return true;

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return false;
        }

    }

    private void closeDatabase()
    {
        synchronized (LOCK)
        {
            if (database != null && database.isOpen())
            {
                try
                {
                    database.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Returns a JSON object with keys url, filesize and write. It returns null when the database
     * cannot open, an error occurs, or the URL matches zero rows or more than one. A null url is
     * sent as the text null by String.valueOf.
     */
    public JSONObject queryRecord(String url)
    {
        synchronized (LOCK)
        {
            if (!openDatabase())
            {
                return null;
            }

            Cursor cursor = null;
            JSONObject info = null;

            try
            {
                cursor = database.rawQuery(" Select * From filedownloader Where url=?", new String[] {String.valueOf(url)});
                if (cursor != null && cursor.getCount() == 1)
                {
                    cursor.moveToFirst();
                    info = new JSONObject();
                    info.put("url", cursor.getString(cursor.getColumnIndex("url")));
                    info.put("filesize", cursor.getLong(cursor.getColumnIndex("filesize")));
                    info.put("write", cursor.getLong(cursor.getColumnIndex("write")));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null && !cursor.isClosed())
                {
                    try
                    {
                        cursor.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }

                closeDatabase();
            }

            return info;
        }

    }

    /**
     * Delete then insert keeps at most one row per URL, which queryRecord needs because it returns
     * null for duplicate rows.
     */
    public void saveRecord(String url, long fileSize, long write)
    {
        synchronized (LOCK)
        {
            if (!openDatabase())
            {
                return;
            }

            try
            {
                String[] args = new String[] {String.valueOf(url)};
                ContentValues values = new ContentValues();
                values.put("url", url);
                values.put("filesize", fileSize);
                values.put("write", write);

                // delete the old record
                database.delete("filedownloader", "url=?", args);
                // insert the new record
                database.insert("filedownloader", null, values);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                closeDatabase();
            }
        }

    }

    public void deleteRecord(String url)
    {
        synchronized (LOCK)
        {
            if (!openDatabase())
            {
                return;
            }

            try
            {
                String[] args = new String[] {String.valueOf(url)};
                // delete the old record
                database.delete("filedownloader", "url=?", args);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                closeDatabase();
            }
        }
    }

    /**
     * Changes only rows that already exist; with no row for the URL nothing is written, so a first
     * write needs saveRecord.
     */
    public void updateRecord(String url, long fileSize, long writeSize)
    {
        synchronized (LOCK)
        {
            if (!openDatabase())
            {
                return;
            }

            try
            {
                ContentValues values = new ContentValues();
                values.put("url", url);
                values.put("filesize", fileSize);
                values.put("write", writeSize);

                String[] args = new String[] {String.valueOf(url)};
                database.update("filedownloader", values, "url=?", args);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                closeDatabase();
            }
        }
    }

    /**
     * Afterwards openDatabase sees a null context, so every method on this instance returns
     * without touching the database.
     */
    public void release()
    {
        synchronized (LOCK)
        {
            closeDatabase();
            context = null;
        }
    }
}
