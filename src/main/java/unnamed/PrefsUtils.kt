/*
 * Wraps SharedPreferences thinly: the table names the preferences file and the key names the entry
 * in it.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * Reads and writes the app's SharedPreferences, one file per table name.
 */
object PrefsUtils {

    /**
     * Context.getSharedPreferences returns the same instance for a name within a process, so
     * fetching it on each call does not reopen the file.
     */
    @JvmStatic
    fun getPreferences(table: String): SharedPreferences =
            AppContext.getContext().getSharedPreferences(table, Context.MODE_PRIVATE)

    @JvmStatic
    fun getBoolean(table: String, key: String, def: Boolean): Boolean = getPreferences(table).getBoolean(key, def)

    /**
     * Every put uses apply, which changes the in-memory value at once and writes to disk in the
     * background, reporting no error.
     */
    @JvmStatic
    fun putBoolean(table: String, key: String, value: Boolean) = getPreferences(table).edit().putBoolean(key, value).apply()

    /** An unset value reads as -1 unless a default is given. */
    @JvmStatic
    @JvmOverloads
    fun getInt(table: String, key: String, def: Int = -1): Int = getPreferences(table).getInt(key, def)

    @JvmStatic
    fun putInt(table: String, key: String, value: Int) = getPreferences(table).edit().putInt(key, value).apply()

    @JvmStatic
    fun getLong(table: String, key: String, def: Long): Long = getPreferences(table).getLong(key, def)

    @JvmStatic
    fun putLong(table: String, key: String, value: Long) = getPreferences(table).edit().putLong(key, value).apply()

    @JvmStatic
    fun getString(table: String, key: String, def: String?): String? = getPreferences(table).getString(key, def)

    /**
     * A null value removes the key, so a later getString returns its default.
     */
    @JvmStatic
    fun putString(table: String, key: String, value: String?) = getPreferences(table).edit().putString(key, value).apply()
}
