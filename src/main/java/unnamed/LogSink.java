package unnamed;

/**
 * Where the media SDK's log lines go.
 */
public interface LogSink {
    /**
     * tag names the source of the line, and msg carries the finished text.
     */
    void debug(String tag, String msg);

    void error(String tag, String msg);
}
