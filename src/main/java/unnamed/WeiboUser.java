package unnamed;

/** A Weibo user as users/show.json describes one. */
public class WeiboUser {
    /**
     * Each field stays null until whoever builds this object sets it.
     */
    public String id;
    public String screenName;
    public String profileImageUrl;
}
