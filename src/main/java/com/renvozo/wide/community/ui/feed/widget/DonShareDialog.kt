/*
 * Full-screen share sheet that shows share targets in a four-column grid and reports the chosen
 * ShareItemEnum to a callback. bindView builds the full target list from the share_item_style
 * array, where each style gives an enum index, an icon and a title, and then shows it through
 * filterShareItems(0). Callers can narrow the list with filterShareItems and set the callback with
 * setItemClickListener; both return the dialog for chaining. Tapping a target or the background
 * dismisses the dialog.
 */
package com.renvozo.wide.community.ui.feed.widget

import android.support.annotation.StyleRes
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.renvozo.wide.R as AppResources
import unnamed.BaseDialog
import unnamed.ShareDialogListener
import unnamed.ShareItemEntity

class DonShareDialog(inflater: LayoutInflater, @StyleRes styleRes: Int) : BaseDialog(inflater, styleRes), ShareDialogListener {

    override fun getHeight(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getLayoutId(): Int = AppResources.layout.layout_share_dialog_feed_community

    private var shareItemAdapter: ShareItemAdapter? = null

    /**
     * Invoked after dismissal with the tapped item's type; if it is null, a tap only dismisses the
     * dialog.
     */
    private var itemClickListener: ((ShareItemEnum) -> Unit)? = null

    /**
     * The complete list, built once in bindView; filterShareItems always selects from this list,
     * never from the subset already shown.
     */
    private var shareItems: ArrayList<ShareItemEntity>? = null

    override fun bindView(view: View?, style: Int) {
        val recyclerView = view?.findViewById<RecyclerView>(AppResources.id.rv_share_item_list_common)
        recyclerView?.let { rv ->
            rv.layoutManager = GridLayoutManager(view?.context, 4)
        }
        shareItemAdapter = ShareItemAdapter()
        shareItemAdapter?.bindToRecyclerView(recyclerView)
        val array = view?.resources?.obtainTypedArray(AppResources.array.share_item_style)
        shareItems = ArrayList()
        array?.length()?.run {
            for (i in 0 until this) {
                val resourceId = array.getResourceId(i, 0)
                // Each array entry is a style resource read through the ShareItemView attributes.
                // shareEnum indexes SHARE_ITEMS, so it must lie in 0..8; a missing value reads as
                // 0, which is Wechat.
                val typeArray = view!!.context.obtainStyledAttributes(resourceId, AppResources.styleable.ShareItemView)
                val enumIndex = typeArray.getInt(AppResources.styleable.ShareItemView_shareEnum, 0)
                val icon = typeArray.getDrawable(AppResources.styleable.ShareItemView_shareDrawable)
                val content = typeArray.getString(AppResources.styleable.ShareItemView_shareTitle)
                // The icon and title are asserted non-null, so every style must define both.
                shareItems?.add(ShareItemEntity(SHARE_ITEMS[enumIndex], icon!!, content!!))
                typeArray.recycle()
            }
        }
        array?.recycle()
        shareItemAdapter?.run {
            setOnItemClickListener { adapter, view, position ->
                this@DonShareDialog.dismiss()
                (adapter.data[position] as ShareItemEntity).let {
                    itemClickListener?.invoke(it.shareType)
                }
            }
        }
        view?.setOnClickListener { this@DonShareDialog.dismiss() }
        filterShareItems(0)
    }

    inner class ShareItemAdapter : BaseQuickAdapter<Any, BaseViewHolder>(AppResources.layout.item_share_platform_common) {

        public override fun convert(helper: BaseViewHolder, item: Any) = bindItem(helper, item as ShareItemEntity)

        protected fun bindItem(helper: BaseViewHolder, item: ShareItemEntity) {
            helper.setText(AppResources.id.tv_share_item_common, item.content)
            helper.setImageDrawable(AppResources.id.iv_share_item_common, item.icon)
        }
    }

    /**
     * Mode 1 drops Report and Picture, mode 2 drops Report, Link and Video, and any other value
     * keeps the first eight entries in array order. For example, if nine styles are listed in
     * SHARE_ITEMS order, mode 0 shows everything except Picture. If this is called before
     * bindView, the adapter is still null and nothing changes.
     */
    fun filterShareItems(from: Int): DonShareDialog {
        when (from) {
            1 -> shareItemAdapter?.run {
                setNewData(shareItems
                        ?.filter { !arrayOf(ShareItemEnum.Report, ShareItemEnum.Picture).contains(it.shareType) })
            }
            2 -> shareItemAdapter?.run {
                setNewData(shareItems
                        ?.filter { !arrayOf(ShareItemEnum.Report, ShareItemEnum.Link, ShareItemEnum.Video).contains(it.shareType) })
            }
            else -> shareItemAdapter?.run {
                setNewData(shareItems?.take(8))
            }
        }
        return this
    }

    fun setItemClickListener(itemClickListener: (ShareItemEnum) -> Unit): DonShareDialog {
        this.itemClickListener = itemClickListener
        return this
    }

    companion object {

        private val SHARE_ITEMS = arrayOf(ShareItemEnum.Wechat,
                ShareItemEnum.Moments,
                ShareItemEnum.Weibo,
                ShareItemEnum.QQ,
                ShareItemEnum.QZONE,
                ShareItemEnum.Report,
                ShareItemEnum.Video,
                ShareItemEnum.Link,
                ShareItemEnum.Picture)
    }
}
