package unnamed;

import java.util.HashMap;

/** One Weibo API call: a form (multipart when a value is a File), posted unless method says GET. */
public class WeiboUploadRequest {
    public final String url;
    public final HashMap<String, Object> params;
    /**
     * Unlike url and params this is not final, so callers can change the method after
     * construction.
     */
    public String method = "POST";

    public WeiboUploadRequest(String url, HashMap<String, Object> params) {
        this.url = url;
        this.params = params;
    }
}
