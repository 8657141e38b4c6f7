/*
 * Binds each AsideInfo row of a BaseQuickAdapter list: cover image, shortened name, language
 * label, play and select controls, and a cover status animation driven by the item's palyState and
 * viewState fields. bindItem changes viewState as it runs, so a status animation plays once rather
 * than on every rebind. setNewData applies a DiffUtil diff when both old and new lists have items,
 * and replaces the list otherwise. updateDownloadProgress finds rows by resource_url and passes
 * the rate to showDownloadPercent, which uses the percent view's tag to keep the shown progress
 * from going backwards.
 */
package com.renvozo.wide.community.ui.aside.adapter

import android.support.v7.util.DiffUtil
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.renvozo.wide.community.ui.aside.widget.AsideCoverView
import com.renvozo.wide.framework.db.entity.aside.AsideInfo
import unnamed.AppResources
import unnamed.AsideDiffCallback
import unnamed.AsideResourceUtil
import unnamed.ImageLoader
import unnamed.LogUtil
import unnamed.R
import unnamed.ToastUtils

class AsideAdapter : BaseQuickAdapter<AsideInfo, BaseViewHolder>(R.layout.item_aside_layout_community) {
    override fun convert(helper: BaseViewHolder, item: AsideInfo) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, item: AsideInfo) {
        val acvCover: AsideCoverView = helper.getView<AsideCoverView>(R.id.acv_item_cover_aside_community)
        ImageLoader.load(helper.itemView.context, item.cover_url, acvCover, R.drawable.ic_aside_item_bg_home_community)
        // Names longer than 7 characters keep their first 7 and are formatted into a string
        // resource, so "Midnight Rain" (13 characters) passes "Midnigh" as the format argument.
        val itemName: String = if (item.name.length > 7) {
            AppResources.getContext().getString(R.string.aside_name_suffix_community, item.name.take(7))
        } else {
            item.name
        }
        helper.setText(R.id.tv_item_name_aside_community, itemName)
        val language: String = item.lang
        // A language equal to the resource string gets null text, so that language shows no label.
        helper.setText(R.id.tv_item_language_aside_community, if (language == AppResources.getString(R.string.aside_language_chinese_home_community)) null else language)
        val ivPlay: ImageView = helper.getView<ImageView>(R.id.iv_item_play_aside_community)
        val btnSelect: Button = helper.getView<Button>(R.id.btn_item_select_aside_community)
        val tvLanguage: TextView = helper.getView<TextView>(R.id.tv_item_language_aside_community)
        val palyState: Int = item.palyState
        // With palyState 0, the play and select controls are hidden and the language label is
        // shown. If viewState is 1, the cover snaps to status 1, animates to 0 after 200 ms, and
        // viewState is reset so this runs only once.
        if (palyState == 0) {
            ivPlay.setVisibility(View.GONE)
            btnSelect.setVisibility(View.GONE)
            tvLanguage.setVisibility(View.VISIBLE)
            if (item.viewState == 1) {
                acvCover.post {
                    acvCover.applyStatus(1)
                }
                acvCover.postDelayed({
                    acvCover.animateStatus(0)
                }, 200L)
                item.viewState = 0
            }
        } else {
            val tvDownloadPercent: TextView = helper.getView<TextView>(R.id.tv_item_download_percent_aside_community)
            tvDownloadPercent.setVisibility(View.GONE)
            tvLanguage.setVisibility(View.INVISIBLE)
            ivPlay.setVisibility(View.VISIBLE)
            btnSelect.setVisibility(View.VISIBLE)
            // A palyState of 1 shows the pause icon, and any other nonzero value shows the play
            // icon.
            if (palyState == 1) {
                ivPlay.setImageResource(R.drawable.ic_aside_pause_home_community)
            } else {
                ivPlay.setImageResource(R.drawable.ic_aside_play_home_community)
            }
            // If viewState is already 1, the cover is set to status 1 with no animation. Otherwise
            // it animates after 100 ms and sets viewState to 1, so a later rebind does not replay
            // it.
            if (item.viewState == 1) {
                acvCover.post {
                    acvCover.applyStatus(1)
                    item.viewState = 1
                }
            } else {
                acvCover.postDelayed({
                    acvCover.startAnimation(1, object : AsideCoverView.AnimationEndListener {
                        override fun onStart() {
                            // The row is disabled while the cover animates and enabled again when
                            // the animation ends.
                            helper.itemView.setEnabled(false)
                        }

                        override fun onEnd() {
                            helper.itemView.setEnabled(true)
                        }

                    })
                    item.viewState = 1
                }, 100L)
            }
        }

        // Takes the last path segment, so "a/b/c.zip" gives "c.zip"; this is matched against
        // AsideResourceUtil.resourceList.
        val resourceName = item.resource_url.split("/").last()

        // Covers are fully opaque when the item is flagged downloaded or its file name is in the
        // resource list, and half transparent otherwise.
        if (item.download || AsideResourceUtil.resourceList.contains(resourceName)) {
            acvCover.setAlpha(1.0f)
        } else {
            acvCover.setAlpha(0.5f)
        }
        // Sends clicks on the select button to the adapter's child click listener.
        helper.addOnClickListener(R.id.btn_item_select_aside_community)
    }

    override fun setNewData(data: MutableList<AsideInfo>?) {
        // If either list is null or empty there is nothing to diff, so the list is replaced whole.
        if (data == null || data.isEmpty() || mData == null || mData.isEmpty()) {
            LogUtil.debug(BaseQuickAdapter.TAG, "setNewData empty data.size=${data?.size} \n mData.size=${mData?.size}")
            super.setNewData(data)
        } else {
            LogUtil.debug(BaseQuickAdapter.TAG, "setNewData data.size=${data.size} \n mData.size=${mData.size}")

            // The diff must be computed against the old mData before mData is replaced, so the
            // dispatched updates match the new list.
            val diffRresult = DiffUtil.calculateDiff(AsideDiffCallback(mData, data))
            mData = data
            setNotDoAnimationCount(-1)
            diffRresult.dispatchUpdatesTo(this)
        }
    }

    /**
     * 更新下载进度
     */
    fun updateDownloadProgress(downloadUrl: String, downloadRate: Int) {
        val data: List<AsideInfo> = getData()
        if (data != null) {
            // index is incremented before the URL comparison, so index - 1 is the position of
            // itemData. Every row with a matching URL is updated.
            var index = 0
            for (itemData in data) {
                index++
                if (itemData.resource_url == downloadUrl) {
                    var pbDownloadPercent: View? = getViewByPosition(index -1, R.id.tv_item_download_percent_aside_community)
                    // A rate of 205 marks the item downloaded, restores full cover opacity, hides
                    // the percent view and clears its tag. Any other rate goes to
                    // showDownloadPercent.
                    if (downloadRate == 205) {
                        itemData.download = true
                        val acvCover = getViewByPosition(index -1, R.id.acv_item_cover_aside_community)
                        if (acvCover != null) {
                            acvCover.setAlpha(1.0f)
                        }
                        if (pbDownloadPercent != null) {
                            pbDownloadPercent.setVisibility(View.GONE)
                        }
                        if (pbDownloadPercent != null) {
                            pbDownloadPercent.setTag(null)
                        }

                    } else {
                        showDownloadPercent(downloadRate, pbDownloadPercent)
                    }
                }
            }
        }
    }

    /**
     * The view's tag holds the last rate shown. Only an Int rate of at least the tag is displayed,
     * so with a tag of 40, a rate of 35 is ignored and 60 shows "60%". A rate of 204 hides the
     * view, clears the tag and shows a failure toast. Other rates above 100 do nothing.
     */
    private fun showDownloadPercent(downloadRate: Int, downloadPercentView: View?) {
        if (downloadPercentView is TextView) {
            if (downloadRate == 204) {
                downloadPercentView.setVisibility(View.GONE)
                downloadPercentView.setTag(null)
                ToastUtils.show(AppResources.getString(R.string.download_fail_community))
            } else {
                if (downloadRate <= 100) {
                    // The first rate seen seeds the tag, so it passes the comparison below and is
                    // displayed.
                    if (downloadPercentView.getTag() == null) {
                        downloadPercentView.setTag(downloadRate)
                    }
                    // 进度从 0 重新开始时,重置已记录的进度
                    if (downloadRate == 0 && downloadPercentView.getTag() == 100) {
                        downloadPercentView.setTag(0)
                    }
                    val tag = downloadPercentView.getTag()
                    if (tag is Int
                            && tag <= downloadRate) {
                        downloadPercentView.setTag(downloadRate)
                        downloadPercentView.setVisibility(View.VISIBLE)
                        downloadPercentView.setText(downloadRate.toString() + "%")
                    }
                }
            }
        }
    }

}
