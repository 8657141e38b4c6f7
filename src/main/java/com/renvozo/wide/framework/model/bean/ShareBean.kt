/*
 * Carries one share request: a platform code, title and text, and an optional link, cover, video
 * path and thumbnail bitmap.
 */
package com.renvozo.wide.framework.model.bean

import android.graphics.Bitmap

import com.renvozo.wide.framework.db.entity.BaseEntity

/**
 * 分享Bean
 */
class ShareBean(
        var platform: Int,
        var title: String,
        var content: String,
        var url: String?,
        var coverUrl: String?, //封面图地址
        var videoPath: String?, //分享内容
        var coverPath: String?, //分享封面图
        var thumbImg: Bitmap?
) : BaseEntity() {
    /**
     * The no-argument form sets platform 0, an empty title and content, and every nullable field
     * to null.
     */
    constructor() : this(0, "", "", null, null, null, null, null)
}
