package com.renvozo.wide.community.component.share;

/**
 * The share channels; each code equals the ShareItemEnum item of the same channel.
 */
public enum SharePlatform {
    Wechat(1), Moments(2), Weibo(3), QQ(4), QZONE(5);

    private final int platformCode;

    SharePlatform(int platformCode) {
        this.platformCode = platformCode;
    }

    public int getPlatformCode() {
        return platformCode;
    }
}
