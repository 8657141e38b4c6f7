package com.renvozo.mtuploader.bean;

/**
 * One channel's upload token: the file is sent to url with this token and key.
 */
public class MtTokenItem {
    /**
     * Nothing in this class sets these fields; unless filled from outside they stay null.
     */
    private String token;
    private String key;
    private String url;

    public String getToken() {
        return token;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }
}
