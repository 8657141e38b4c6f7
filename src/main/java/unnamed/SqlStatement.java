/*
 * Declares positional binding of null, double, long, string and blob values to a statement that is
 * Closeable, so callers close it when done.
 */
package unnamed;

import java.io.Closeable;

public interface SqlStatement extends Closeable {

    void bindNull(int index);

    void bindDouble(int index, double value);

    void bindLong(int index, long value);

    void bindString(int index, String value);

    void bindBlob(int index, byte[] value);
}
