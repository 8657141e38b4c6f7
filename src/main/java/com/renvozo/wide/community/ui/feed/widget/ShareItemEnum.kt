package com.renvozo.wide.community.ui.feed.widget

/**
 * item runs 1 to 9 in declaration order, one higher than the index into SHARE_ITEMS.
 */
enum class ShareItemEnum(val item: Int) {
    /** 微信好友  */
    Wechat(1),
    /** 微信朋友圈  */
    Moments(2),
    /** 微博  */
    Weibo(3),
    /** qq 好友 */
    QQ(4),
    /** QQ 空间 */
    QZONE(5),
    /** 举报  */
    Report(6),
    /** 视频 */
    Video(7),
    /** 生成链接 */
    Link(8),
    /** 生成图片 */
    Picture(9);
}
