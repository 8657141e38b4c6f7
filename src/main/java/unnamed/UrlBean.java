/*
 * Models one candidate play address from a dispatch result: url, host, prefix, bitrate map, a ttl
 * in seconds and a time stamp. fromJson builds it from server JSON and stamps the current time.
 * UrlBeanStore rebuilds it from stored columns with the saved stamp. Either way, isOutOfDate
 * measures the bean's age against its ttl.
 */
package unnamed;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 服务器dispatch结果中的UrlBean实体封装
 */
public class UrlBean {
    private int ttl; // Time To Live
    private String host;
    private String url;
    private String urlPrefix;
    private HashMap<String, String> bitrates;
    /**
     * Epoch milliseconds kept as a decimal string. isOutOfDate parses it, so it must hold a
     * number.
     */
    private String updateTime;

    /**
     * Neither constructor nor fromJson sets it, so it stays null until setQuality is called.
     */
    private VideoQuality quality;

    public UrlBean() {

    }

    public UrlBean(String url, int ttl, String host, String updateTime, String prefix, HashMap<String, String> bitrates) {
        this.url = url;
        this.ttl = ttl;
        this.host = host;
        this.updateTime = updateTime;
        this.bitrates = bitrates;
        this.urlPrefix = prefix;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    public HashMap<String, String> getBitrates() {
        return bitrates;
    }

    public void setBitrates(HashMap<String, String> bitrates) {
        this.bitrates = bitrates;
    }

    public VideoQuality getQuality() {
        return quality;
    }

    public void setQuality(VideoQuality quality) {
        this.quality = quality;
    }

    /**
     * Missing keys become empty strings or 0 through the opt getters. updateTime is the moment of
     * parsing, not a server value.
     */
    public static UrlBean fromJson(JSONObject urlObject) {
        UrlBean bean = new UrlBean();
        if (urlObject == null)
            return null;
        bean.setUrl(urlObject.optString("url"));
        bean.setTtl(urlObject.optInt("ttl"));
        bean.setHost(urlObject.optString("host"));
        bean.setUrlPrefix(urlObject.optString("url_prefix"));
        bean.setBitrates(JsonUtils.toStringMap(urlObject.optJSONObject("bitrate")));
        bean.setUpdateTime(System.currentTimeMillis() + "");
        return bean;
    }

    public boolean isOutOfDate() {
        // Example: updateTime 1000000 and ttl 30 give an expiry of 1030000 ms, so any later clock
        // reading makes the bean stale.
        return Long.parseLong(updateTime) + ttl * 1000 < System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "url = " + url + " , ttl = " + ttl + "  , updateTime = " + updateTime + " , host = " + host + " , outOfDate " + isOutOfDate() + " , prefix " + urlPrefix + " , bitrate " + bitrates;
    }
}
