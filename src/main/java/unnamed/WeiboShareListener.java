package unnamed;

/** A Weibo share's outcome. */
public interface WeiboShareListener {
    void onShareSuccess();

    void onShareCancel();

    /**
     * Receives every error outcome, without the error's details.
     */
    void onShareFail();
}
