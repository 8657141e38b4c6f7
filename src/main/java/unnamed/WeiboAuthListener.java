package unnamed;

/** The answer of a Weibo authorization started by SsoHandler.authorize. */
public interface WeiboAuthListener {
    /**
     * onComplete carries the granted token. onCancel and onWeiboException end without one.
     */
    void onComplete(AccessToken token);

    void onCancel();

    void onWeiboException(WeiboException e);
}
