/* Stand-in for ProgressManager's ProgressInfo (not served): only getPercent is read by the app. */
package me.jessyan.progressmanager.body;

/** Snapshot of one transfer's progress. */
public class ProgressInfo {

    final long id;
    final long contentLength;
    long currentBytes;
    boolean finish;

    ProgressInfo(long id, long contentLength) {
        this.id = id;
        this.contentLength = contentLength;
    }

    ProgressInfo copy() {
        ProgressInfo c = new ProgressInfo(id, contentLength);
        c.currentBytes = currentBytes;
        c.finish = finish;
        return c;
    }

    /** Whole percent done; 0 while the length is unknown, 100 once finished. */
    public int getPercent() {
        if (finish) {
            return 100;
        }
        if (contentLength <= 0) {
            return 0;
        }
        return (int) (currentBytes * 100 / contentLength);
    }
}
