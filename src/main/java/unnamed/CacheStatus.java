package unnamed;

import java.io.File;

/**
 * Cached share of one source in whole percent: the range from the lowest to the highest percent
 * written so far.
 */
public class CacheStatus {
    private File file;
    private String url;
    private boolean completed;
    /**
     * -1 means nothing has been written yet.
     */
    private int start = -1;
    private int end = -1;

    public void reset() {
        start = -1;
        end = -1;
        completed = false;
    }

    public void addRange(int from, int to) {
        // The first range sets start even if it is above 0.
        if (start < 0 || from < start) {
            start = from;
        }
        if (to > end) {
            end = to;
        }
    }

    /**
     * Returns whether the range grew.
     */
    public boolean updateRange(int from, int to) {
        int oldStart = start;
        int oldEnd = end;
        addRange(from, to);
        // For example, with 10 to 40 held, adding 20 to 30 returns false, and adding 5 to 30
        // returns true.
        return oldStart != start || oldEnd != end;
    }

    public int getPercent() {
        // For example, start 10 and end 40 give 30. With no range yet, end is -1, giving 0.
        return completed ? 100 : Math.max(0, end - Math.max(start, 0));
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
