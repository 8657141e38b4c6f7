package unnamed;

/** A failure reported by Weibo's SDK. */
public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }

    /**
     * Gives the same text as getMessage.
     */
    public String getErrorMessage() {
        return getMessage();
    }
}
