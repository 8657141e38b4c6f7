/*
 * Binds feed entries to video item views and feeds Glide's ListPreloader with each entry's cover
 * URL. bindItem fills one row's texts and images and hands the cover ImageView to the optional
 * ViewPreloadSizeProvider, so preload requests can be sized by that view. getPreloadItems and
 * getPreloadRequestBuilder turn a position into a Glide request for the same cover. Items are held
 * as Any and cast to RecommendEntity wherever they are read.
 */
package com.renvozo.wide.community.ui.feed

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity
import unnamed.R as AppResources
import unnamed.ImageLoader
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.util.ViewPreloadSizeProvider
import unnamed.formatCount
import java.util.Collections

class VideoAdapter : BaseQuickAdapter<Any, BaseViewHolder>(AppResources.layout.item_video_feed_community),
        ListPreloader.PreloadModelProvider<String> {
    /**
     * Set by setViewPreloadSizeProvider; while it is null, cover views are not reported for
     * preload sizing.
     */
    private var preloadSizeProvider: ViewPreloadSizeProvider<String>? = null

    public override fun convert(holder: BaseViewHolder, item: Any) = bindItem(holder, item as RecommendEntity)

    fun setViewPreloadSizeProvider(viewPreloadSizeProvider: ViewPreloadSizeProvider<String>) {
        preloadSizeProvider = viewPreloadSizeProvider
    }

    protected fun bindItem(helper: BaseViewHolder, item: RecommendEntity) {
        // The whole entity is stored as the row's tag so that handlers can read it back from the
        // item view.
        helper.itemView.tag = item
        val viewCover = helper.getView<ImageView>(AppResources.id.iv_video_cover_feed_community)
        preloadSizeProvider?.setView(viewCover)
        helper.setText(AppResources.id.tv_user_name_feed_community, item.user.nickname)
        helper.setText(AppResources.id.tv_video_title_feed_community, item.title)
        helper.setText(AppResources.id.tv_view_count_feed_community, formatCount(item.play_counter))
        helper.setText(AppResources.id.tv_comment_count_feed_community, formatCount(item.comment_counter))
        val context = helper.itemView.context
        ImageLoader.loadAvatar(context, item.user.avatar, helper.getView<ImageView>(AppResources.id.iv_user_head_feed_community),
                -1, AppResources.drawable.ic_default_head_feed_community)
        ImageLoader.load(context, item.cover_url, viewCover,
                AppResources.drawable.ic_video_bg_feed_community)
        // These views report taps through the adapter's child-click callback, not its item-click
        // callback.
        helper.addOnClickListener(AppResources.id.iv_video_cover_feed_community)
        helper.addOnClickListener(AppResources.id.iv_comment_feed_community)
        helper.addOnClickListener(AppResources.id.iv_share_feed_community)
        helper.addOnClickListener(AppResources.id.iv_user_head_feed_community)
        helper.addOnClickListener(AppResources.id.tv_user_name_feed_community)
    }

    /**
     * Returns at most one URL; a position past the end, such as 5 with five items, yields an empty
     * list.
     */
    override fun getPreloadItems(position: Int): MutableList<String> = if (data.size > position)
        Collections.singletonList((data[position] as RecommendEntity).cover_url)
    else
        Collections.emptyList()

    /**
     * A null request manager leaves the item without a preload request.
     */
    override fun getPreloadRequestBuilder(item: String): RequestBuilder<*>? =
            ImageLoader.requestManager(mContext)?.load(item)
}
