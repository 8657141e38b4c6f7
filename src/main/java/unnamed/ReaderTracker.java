package unnamed;

/**
 * Counts the source readers that are still buffering, so pre-loads wait while a player reads.
 */
public class ReaderTracker {
    private static final ReaderTracker instance = new ReaderTracker();

    public static ReaderTracker getInstance() {
        return instance;
    }

    public void adjust(int count) {
        // Forwards the change to the pre-load queue, which holds the count.
        PreLoadQueue.getInstance().addReadCount(count);
    }
}
