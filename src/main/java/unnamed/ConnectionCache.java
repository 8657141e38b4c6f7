package unnamed;

/**
 * Holds one connection already opened at a known offset, so the next open at that offset reuses
 * it instead of reconnecting.
 */
public class ConnectionCache {
    private Connection connection;
    private int offset;

    public boolean isEnabled() {
        return true;
    }

    /**
     * put always records offset 0, so a held connection is served only to get(0) and hasData(0).
     */
    public synchronized void put(Connection connection) {
        this.connection = connection;
        this.offset = 0;
    }

    /**
     * Hands out the held connection once, when it was opened at this offset.
     */
    public synchronized Connection get(int offset) {
        // A hit empties the cache, so a second get at the same offset returns null until the next
        // put.
        if (connection == null || this.offset != offset) {
            return null;
        }
        Connection result = connection;
        connection = null;
        return result;
    }

    public synchronized boolean hasData(int position) {
        return connection != null && offset == position;
    }

    public synchronized int getOffset() {
        return offset;
    }
}
