/*
 * Adapts the platform SQLiteOpenHelper to the support open-helper interface. Each lifecycle hook
 * the platform fires is forwarded to the support callback, with the raw database wrapped as a
 * FrameworkSQLiteDatabase. One wrapper per open connection is kept in a one-slot array shared by
 * the inner helper and its corruption handler, and close empties that slot. Getting a writable
 * database resets a migrating flag and opens through the platform. If an upgrade or downgrade ran,
 * it closes and reopens so that onOpen reaches the callback on a connection opened without
 * migration.
 */
package unnamed;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.RequiresApi;

/**
 * An implementation of {@link SupportSQLiteOpenHelper} that uses the
 * {@link android.database.sqlite.SQLiteOpenHelper} from the Android SDK.
 */
class FrameworkSQLiteOpenHelper implements SupportSQLiteOpenHelper {
    private final OpenHelper delegate;

    FrameworkSQLiteOpenHelper(Context context, String name, final SupportSQLiteOpenHelper.Callback callback) {
        delegate = createDelegate(context, name, callback);
    }

    private OpenHelper createDelegate(Context context,
                                      String name, final SupportSQLiteOpenHelper.Callback callback) {
        // A one-element array is used instead of a field because the corruption handler is built
        // inside the super constructor call, before instance fields can be assigned, and it must
        // still see the wrapper set later.
        final FrameworkSQLiteDatabase[] wrapper = new FrameworkSQLiteDatabase[1];
        return new OpenHelper(context, name, wrapper, callback);
    }

    @Override
    @RequiresApi(api = 16)
    public void setWriteAheadLoggingEnabled(boolean enabled) {
        delegate.setWriteAheadLoggingEnabled(enabled);
    }

    @Override
    public SupportSQLiteDatabase getWritableDatabase() {
        return delegate.getWritableSupportDatabase();
    }

    @Override
    public void close() {
        delegate.close();
    }

    static class OpenHelper extends SQLiteOpenHelper {
        final FrameworkSQLiteDatabase[] wrapperHolder;
        final SupportSQLiteOpenHelper.Callback callback;
        private boolean migrating;

        OpenHelper(Context context, String name, final FrameworkSQLiteDatabase[] wrapperHolder,
                   final SupportSQLiteOpenHelper.Callback callback) {
            super(context, name, null, callback.version, new DatabaseErrorHandler() {
                @Override
                public void onCorruption(SQLiteDatabase dbObj) {
                    // Corruption reported before any wrapper exists, or after close has cleared
                    // it, is not passed to the callback.
                    FrameworkSQLiteDatabase dbRef = wrapperHolder[0];
                    if (dbRef != null) {
                        callback.onCorruption(dbRef);
                    }
                }
            });
            this.callback = callback;
            this.wrapperHolder = wrapperHolder;
        }

        synchronized SupportSQLiteDatabase getWritableSupportDatabase() {
            migrating = false;
            // Before returning, the platform runs onConfigure, then onCreate, onUpgrade or
            // onDowngrade as the stored version requires, then onOpen.
            SQLiteDatabase db = super.getWritableDatabase();
            if (migrating) {
                // there is a migration happening, close it and re-open.
                close();
                // The reopen finds the version already current, so no migration runs and onOpen
                // goes through. For example, with stored version 1 and callback.version 2, the
                // first pass upgrades and the second pass only opens.
                return getWritableSupportDatabase();
            }
            return getWrapper(db);
        }

        FrameworkSQLiteDatabase getWrapper(SQLiteDatabase sqLiteDatabase) {
            if (wrapperHolder[0] == null) {
                wrapperHolder[0] = new FrameworkSQLiteDatabase(sqLiteDatabase);
            }
            return wrapperHolder[0];
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            callback.onCreate(getWrapper(sqLiteDatabase));
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            migrating = true;
            callback.onUpgrade(getWrapper(sqLiteDatabase), oldVersion, newVersion);
        }

        @Override
        public void onConfigure(SQLiteDatabase sqLiteDatabase) {
            callback.onConfigure(getWrapper(sqLiteDatabase));
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            migrating = true;
            callback.onDowngrade(getWrapper(db), oldVersion, newVersion);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            if (!migrating) {
                // skipped while a migration is in progress
                callback.onOpen(getWrapper(db));
            }
        }

        @Override
        public synchronized void close() {
            super.close();
            wrapperHolder[0] = null;
        }
    }
}
