/*
 * Holds what is known of a source: its cache key, current URL, total length and MIME type.
 * HttpUrlSource uses a length of Integer.MIN_VALUE to mean unknown, and it builds a new instance
 * to change the MIME type, since mime is final.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Info for source with url, length and mime-type.
 */
public class SourceInfo {

    public final String cacheKey;
    /**
     * url and length can be changed in place. cacheKey and mime are fixed once the object is
     * built.
     */
    public String url;
    public int length;
    public final String mime;

    public SourceInfo(String cacheKey, String url, int length, String mime) {
        this.cacheKey = cacheKey;
        this.url = url;
        this.length = length;
        this.mime = mime;
    }

    public SourceInfo(String cacheKey, int length, String mime) {
        this(cacheKey, null, length, mime);
    }

    /**
     * If the URL has a url query parameter, its decoded value is used. Otherwise the whole URL is
     * used. Either result is then passed through JsonUtils.stripQuery to form the key.
     */
    public static String keyFromUrl(String url) {
        String stripUrl = Uri.parse(url).getQueryParameter("url");
        if (TextUtils.isEmpty(stripUrl)) {
            stripUrl = url;
        }
        stripUrl = JsonUtils.stripQuery(stripUrl);
        return stripUrl;
    }

    @Override
    public String toString() {
        return "SourceInfo{" +
                "url='" + url + '\'' +
                ", length=" + length +
                ", mime='" + mime + '\'' +
                '}';
    }

}
