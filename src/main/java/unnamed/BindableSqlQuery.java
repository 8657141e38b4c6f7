/*
 * Carries a SQL string with optional positional arguments and binds them to a SupportSQLiteProgram
 * when the query runs. bindTo and the static bindAll walk the array in order, giving the element
 * at position i the 1-based index i+1. bindArg chooses the bind call from each value's runtime
 * type.
 */
package unnamed;

import android.arch.persistence.db.SupportSQLiteProgram;
import android.arch.persistence.db.SupportSQLiteQuery;
import android.support.annotation.Nullable;

public final class BindableSqlQuery implements SupportSQLiteQuery {

    private final String sql;

    @Nullable
    private final Object[] bindArgs;

    public BindableSqlQuery(String sql, @Nullable Object[] bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    public BindableSqlQuery(String sql) {
        this(sql, null);
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindTo(SupportSQLiteProgram stmt) {
        bindAll(stmt, bindArgs);
    }

    @Override
    public int getArgCount() {
        // A null array counts as zero arguments, which matches bindAll binding nothing for null.
        return bindArgs == null ? 0 : bindArgs.length;
    }

    public static void bindAll(SupportSQLiteProgram stmt, Object[] bindArgs) {
        if (bindArgs == null) {
            return;
        }

        int index = 0;

        for (Object arg : bindArgs) {
            // The pre-increment starts the indices at 1, as SQLite parameters do: args {"a", 5}
            // bind "a" at 1 and 5 at 2.
            bindArg(stmt, ++index, arg);
        }
    }

    private static void bindArg(SupportSQLiteProgram stmt, int index, Object arg) {
        if (arg == null) {
            stmt.bindNull(index);
        } else if (arg instanceof byte[]) {
            stmt.bindBlob(index, (byte[]) arg);
        } else if (arg instanceof Float) {
            // Float is widened to double, because SQLite's REAL storage is double precision.
            stmt.bindDouble(index, (Float) arg);
        } else if (arg instanceof Double) {
            stmt.bindDouble(index, (Double) arg);
        } else if (arg instanceof Long) {
            stmt.bindLong(index, (Long) arg);
        } else if (arg instanceof Integer) {
            // Integer, Short and Byte are all widened to long for bindLong.
            stmt.bindLong(index, (Integer) arg);
        } else if (arg instanceof Short) {
            stmt.bindLong(index, (Short) arg);
        } else if (arg instanceof Byte) {
            stmt.bindLong(index, (Byte) arg);
        } else if (arg instanceof String) {
            stmt.bindString(index, (String) arg);
        } else if (arg instanceof Boolean) {
            boolean bool = (Boolean) arg;
            // Booleans are stored as the integers 1 or 0, because SQLite has no boolean type.
            stmt.bindLong(index, bool ? 1 : 0);
        } else {
            // Any other type, such as a Character, fails at once, and the message names the
            // 1-based index.
            throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index
                    + " Supported types: null, byte[], float, double, long, int, short, byte, string");
        }
    }
}
