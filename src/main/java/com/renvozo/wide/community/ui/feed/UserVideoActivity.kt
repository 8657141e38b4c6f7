/*
 * Plays a chosen user's videos in the shared feed player, seeded from a list passed to start
 * rather than loaded afresh. The uid extra becomes feedId. When it matches the logged-in account,
 * a more button fades in a delete action for the current video. Deleting goes through a
 * confirmation dialog, removes the video from the view model and posts a VideoIdHolder with its id
 * on the default EventBus. It then drops the row from the adapter and closes the screen once the
 * list is empty. A touch outside the visible delete action dismisses it instead of reaching the
 * feed.
 */
package com.renvozo.wide.community.ui.feed

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import com.renvozo.wide.community.ui.comment.ui.FeedSlideCommentLayout
import com.renvozo.wide.community.widget.FlipTextView
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.activity_user_video_community.*
import unnamed.AccountHelper
import unnamed.AlertDialogBuilder
import unnamed.BaseFeedVideoActivity
import org.greenrobot.eventbus.EventBus
import unnamed.R
import unnamed.VideoIdHolder
import unnamed.fadeOut
import unnamed.isFullyOpaque
import unnamed.isTouchInside
import unnamed.toggleFade

class UserVideoActivity : BaseFeedVideoActivity(), View.OnClickListener {

    companion object {
        /**
         * index is the list position to open at, and cursor is passed to trackRecommendView.
         * single turns off refresh and load-more. The uid travels under the intent_user_info_list
         * key.
         */
        fun start(
            context: Context,
            userUid: String,
            videoList: ArrayList<RecommendEntity>,
            index: Int = 0,
            cursor: String? = null,
            single: Boolean = false
        ) {
            val intent = Intent(context, UserVideoActivity::class.java)
            intent.putExtra("intent_from_userpage", true)
            intent.putParcelableArrayListExtra("intent_user_video_list", videoList)
            intent.putExtra("intent_user_info_list", userUid)
            intent.putExtra("intent_user_video_index", index)
            intent.putExtra("intent_user_video_cursor", cursor)
            intent.putExtra("intent_user_video_single", single)
            context.startActivity(intent)
        }
    }

    override fun getLayoutRes() = R.layout.activity_user_video_community

    override fun initViews() {
        // The uid extra is required, since the !! throws without it. Besides becoming feedId, it
        // is compared with the current account to decide whether deletion is offered.
        feedId = intent.getStringExtra("intent_user_info_list")!!
        iv_back_feed_community.setOnClickListener(this)
        iv_more_feed_community.setOnClickListener(this)
        tv_delete_video_feed_community.setOnClickListener(this)
        // The delete label stays VISIBLE at alpha 0 so it can be faded in and out. Its opacity,
        // checked through isFullyOpaque, tells whether it counts as shown.
        tv_delete_video_feed_community.visibility = View.VISIBLE
        tv_delete_video_feed_community.alpha = 0f

        if (feedId == AccountHelper.currentUid()) {
            iv_more_feed_community.visibility = View.VISIBLE
        } else {
            iv_more_feed_community.visibility = View.GONE
        }
    }

    override fun getDragLayout(): FeedSlideCommentLayout = fscl_content

    override fun getRefreshLayout(): SmartRefreshLayout = refreshLayout_feed_community

    override fun getRecyclerView(): RecyclerView = rv_feed_community

    override fun getTitleView(): FlipTextView = tv_aside_name_feed_community

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_more_feed_community         -> {
                tv_delete_video_feed_community.toggleFade()
            }
            R.id.iv_back_feed_community         -> finish()
            R.id.tv_delete_video_feed_community -> {
                // A tap acts only while isFullyOpaque() is true, so taps on the transparent label
                // do nothing.
                if (tv_delete_video_feed_community.isFullyOpaque()) {
                    tv_delete_video_feed_community.fadeOut()

                    AlertDialogBuilder.Builder(this)
                    .setMessage(R.string.sure_to_delete_video_user_video_community)
                    .setPadding(R.dimen.dimens_8dp_framework)
                    .setStyle(R.style.NetDonStyle)
                    .setNegativeText(R.string.cancel_common)
                    .setPositiveText(R.string.ok_common)
                    .setConfirmAction(Runnable {
                        // The entity is read when the user confirms, not when the dialog opens, so
                        // it is whichever video is current at that moment.
                        val currentEntity = currentEntity
                        if (currentEntity != null) {
                            viewModel?.deleteRecommendById(currentEntity.id)
                            EventBus.getDefault().post(VideoIdHolder(currentEntity.id))

                            // The position is -1 when the entity is not in the list or there is no
                            // adapter, and in that case no row is removed.
                            val currentPosition = adapter?.data?.indexOf(currentEntity) ?: -1
                            if (currentPosition >= 0) {
                                showSavingProgress(currentPosition)
                                if (adapter?.data?.size == 0) {
                                    finish()
                                }
                            }
                        }
                    })
                    .setRadius(5)
                    .setCancelable(false)
                    .build()
                    .show()
                }
            }
        }
    }

    override fun setupRecyclerView(recyclerView: RecyclerView) {
        super.setupRecyclerView(recyclerView)
        // An empty or missing list closes the screen. Otherwise the adapter gets a copy of the
        // list and scrolls to the requested index, which defaults to 0.
        if (intent.getParcelableArrayListExtra<RecommendEntity>("intent_user_video_list").isNullOrEmpty()) {
            finish()
        } else {
            adapter?.setNewData(ArrayList<Any>(intent.getParcelableArrayListExtra<RecommendEntity>("intent_user_video_list")!!))
            layoutManager?.scrollToPosition(intent.getIntExtra("intent_user_video_index", 0))
        }
    }

    override fun setupRefresh(refreshLayout: SmartRefreshLayout) {
        super.setupRefresh(refreshLayout)
        if (intent.getBooleanExtra("intent_user_video_single", false)) {
            // A single video can neither be refreshed nor extended.
            refreshLayout.setEnableRefresh(false)
            refreshLayout.setEnableLoadMore(false)
        }
    }

    override fun observeViewModel(refreshLayout: SmartRefreshLayout) {
        super.observeViewModel(refreshLayout)
        // The cursor is null when start was called without one.
        viewModel?.trackRecommendView(intent.getStringExtra("intent_user_video_cursor"))
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // An ACTION_DOWN outside the shown delete label fades it out and is consumed, so the same
        // touch does not also act on the feed. Touches inside the label, or while it is
        // transparent, pass through.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            if (tv_delete_video_feed_community.isFullyOpaque() && !tv_delete_video_feed_community.isTouchInside(ev)) {
                tv_delete_video_feed_community.fadeOut()
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The watched video's progress is reported after the base teardown.
        reportPlayProgress(currentEntity, false)
    }

    /**
     * Removes the row at currentPosition and asks the layout manager for a scroll-idle check. It
     * then finishes when no rows remain.
     */
    fun showSavingProgress(currentPosition: Int) {
        adapter?.remove(currentPosition)
        layoutManager?.scheduleScrollIdleCheck()

        if (adapter?.data?.size == 0) {
            finish()
        }
    }
}
