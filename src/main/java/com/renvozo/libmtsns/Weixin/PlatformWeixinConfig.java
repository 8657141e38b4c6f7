/*
 * Holds the Weixin platform settings on top of the shared platform config. Its setters raise the
 * interval and the thumbnail size to fixed floors, and the secret is decrypted on each read.
 */
package com.renvozo.libmtsns.Weixin;

import com.renvozo.libmtsns.framwork.i.PlatformConfig;

import unnamed.CryptoUtils;

public class PlatformWeixinConfig extends PlatformConfig {


    private static final long DEFAULT_USER_INTERVAL = 10;  /* 最小的间隔时间 */
    private static final int DEFAULT_THUMBNAILSIZE = 20; // 缩略图的默认大小

    /**
     * Starts at 0, because only setUserInterval applies the floor of 10.
     */
    private long UserInterval;
    private int ThumbnailSize = DEFAULT_THUMBNAILSIZE;

    public static final String WEIXIN_PACKAGE = "com.tencent.mm";

    public static final String WEIXIN_SCOPE = "snsapi_userinfo";

    private String AppSecret;//微信appsecret

    public long getUserInterval() {
        return UserInterval;
    }

    public void setUserInterval(long interval) {
        // Values below the floor are raised to it: 3 becomes 10, while 25 stays 25.
        this.UserInterval = Math.max(interval, DEFAULT_USER_INTERVAL);
    }

    public int getThumbnailSize() {
        return ThumbnailSize;
    }

    public void setThumbnailSize(int ThumbnailSize) {
        // For example, 8 becomes 20 and 40 stays 40.
        this.ThumbnailSize = Math.max(ThumbnailSize, DEFAULT_THUMBNAILSIZE);
    }

    public String getAppSecret() {
        // The secret is stored exactly as set and passed through CryptoUtils.decrypt on every
        // call.
        return CryptoUtils.decrypt(AppSecret, false);
    }

    public void setAppSecret(String appSecret) {
        AppSecret = appSecret;
    }
}
