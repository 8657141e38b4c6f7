package com.renvozo.wide.community.component.share;

/** The share targets; each code equals ShareItemEnum.item of the same target. */
public enum SharePlatform {
    /**
     * Codes start at 1 and differ from ordinal(), so use getPlatformCode when matching
     * ShareItemEnum.item.
     */
    Wechat(1),
    Moments(2),
    Weibo(3),
    QQ(4),
    QZONE(5);

    private final int platformCode;

    SharePlatform(int platformCode) {
        this.platformCode = platformCode;
    }

    public int getPlatformCode() {
        return platformCode;
    }
}
