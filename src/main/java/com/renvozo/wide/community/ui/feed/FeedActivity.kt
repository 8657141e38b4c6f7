package com.renvozo.wide.community.ui.feed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvozo.wide.community.ui.aside.AsideActivity
import com.renvozo.wide.community.ui.comment.ui.FeedSlideCommentLayout
import com.renvozo.wide.community.ui.login.LoginActivity
import com.renvozo.wide.community.ui.message.MessageActivity
import com.renvozo.wide.community.ui.userpage.UserPageActivity
import com.renvozo.wide.community.widget.FlipTextView
import com.renvozo.wide.framework.model.PublishParam
import com.renvozo.wide.framework.moduleprotocal.ModuleVideoToolInterface
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.activity_feed_community.*
import unnamed.AccountHelper
import unnamed.AlertDialogBuilder
import unnamed.AppConfigure
import unnamed.AppSessionCleaner
import unnamed.Analytics2
import unnamed.BaseFeedVideoActivity
import unnamed.GuideDialog
import unnamed.ModuleManager
import android.arch.lifecycle.Observer
import unnamed.PrefsUtils
import unnamed.PublishRestoreUtils
import unnamed.PublishVideoHelper
import unnamed.R

class FeedActivity : BaseFeedVideoActivity(), View.OnClickListener {

    companion object {
        /**
         * clearTop brings an existing instance to the front and delivers the intent to onNewIntent
         * instead of stacking a new one.
         */
        fun start(context: Context, clearTop: Boolean = false) {
            val intent = Intent(context, FeedActivity::class.java)
            if (clearTop) {
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            context.startActivity(intent)
        }

        fun startPublish(context: Context, param: PublishParam) {
            val intent = Intent(context, FeedActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("extra_publish_video", param)
            intent.putExtra("extra_intent_action", 1)
            context.startActivity(intent)
        }
    }

    private var publishAdapter: PublishVideoHelper? = null
    private var restored = false
    private var reportedPosition = 0
    /**
     * Starts at 1, not 0, so the first report after a refresh needs at least the second item
     * (counter 2) to be reached; addVideoView only ever raises it.
     */
    private var maxPosition = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        // A non-null bundle means the activity is being recreated, so playVideo skips the restore
        // check.
        if (savedInstanceState != null) {
            restored = true
        }

        super.onCreate(savedInstanceState)

        initCommentFragment()
        // A fresh screen gets startPublish's request here; a running one gets it in onNewIntent.
        if (savedInstanceState == null) onNewIntent(intent)

        // The guide dialog is shown only when consumeGuideFlag returns false.
        if (!AppConfigure.consumeGuideFlag()) {
            initPlayer()
        }

        showShareDialog()
    }

    override fun getLayoutRes() = R.layout.activity_feed_community

    override fun initViews() {
        iv_camera_feed_community.setOnClickListener(this)
        iv_user_feed_community.setOnClickListener(this)
        iv_msg_feed_community.setOnClickListener(this)
    }

    override fun getDragLayout(): FeedSlideCommentLayout = fscl_content

    override fun getRefreshLayout(): SmartRefreshLayout = refreshLayout_feed_community

    override fun getRecyclerView(): RecyclerView = rv_feed_community

    override fun getTitleView(): FlipTextView = tv_aside_name_feed_community

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_camera_feed_community   -> startActivity(Intent(this, AsideActivity::class.java))
            R.id.iv_user_feed_community     -> if (AccountHelper.isLoggedIn()) {
                UserPageActivity.start(this)
            } else {
                LoginActivity.launch(this)
            }
            R.id.iv_msg_feed_community      -> if (AccountHelper.isLoggedIn()) {
                iv_red_point_community.visibility = View.GONE
                MessageActivity.start(this)
            } else {
                LoginActivity.launch(this)
            }
        }
    }

    override fun setupRefresh(refreshLayout: SmartRefreshLayout) {
        super.setupRefresh(refreshLayout)
        refreshLayout.setOnRefreshListener { _ ->
            reportPlayProgress(currentEntity, false)
            setProgressRestored(true)
            setRefreshing(true)
            // The delay lets the refresh indicator be shown before the list is reloaded.
            refreshLayout.postDelayed({
                viewModel?.removeRecommend(feedId)
            }, 100L)

            // A refresh restarts depth tracking, so the next stop reports again from the top of
            // the new list.
            reportedPosition = 0 
            maxPosition = 1 
        }
    }

    override fun onStart() {
        super.onStart()
        if (AccountHelper.isLoggedIn()) {
            viewModel?.clearNewMessages()
        }
    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, so depth is logged each time the screen leaves the foreground, not
        // only when the activity is destroyed.
        bindDragListener()

        val entity = currentEntity
        if (entity != null) {
            // Saves the id and progress of the visible video for later restoring; nothing is saved
            // when no video is current.
            PrefsUtils.putString("video_action", "key_video_id", entity.id)
            PrefsUtils.putInt("video_action", "key_video_position", entity.progress)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        restrictSlideToFinish = false
        AppSessionCleaner.clear(true, true)
        AppSessionCleaner.clear(this)
        publishAdapter?.release()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return
        when (intent.getIntExtra("extra_intent_action", 0)) {
            // Action 1 is what startPublish sets; any other value, including a missing extra (0),
            // is ignored.
            1 -> {
                val param = intent.getParcelableExtra<PublishParam>("extra_publish_video")!!
                // Reuses the helper created from restore data if there is one, otherwise creates
                // it lazily on the first publish intent.
                if (publishAdapter != null) {
                    publishAdapter?.publish(param)
                } else {
                    publishAdapter = PublishVideoHelper(this, rv_publish_feed_community)
                    publishAdapter?.publish(param)
                }
            }
        }
    }

    override fun observeViewModel(refreshLayout: SmartRefreshLayout) {
        super.observeViewModel(refreshLayout)
        reportPlayProgress(null, true)

        viewModel!!.getNewMessageCount().observe(this, Observer { count ->
            if (count != null) {
                if (count > 0) {
                    iv_red_point_community.visibility = View.VISIBLE
                } else {
                    iv_red_point_community.visibility = View.GONE
                }
            }
        })
        setRefreshing(true)
        viewModel!!.removeRecommend(feedId)
    }

    override fun playVideo() {
        if (restored) {
            super.playVideo()
        } else {
            // When checkRestore returns true, playback waits for the callback and only starts if
            // nothing was restored; otherwise playback starts at once. Either way restored is set,
            // so the check runs at most once.
            val result = ModuleManager.getInstance().get(ModuleVideoToolInterface::class.java).checkRestore(this) { hasRestored ->
                restored = true
                if (!hasRestored) {
                    super@FeedActivity.playVideo()
                }
            }

            // Compared with true because the result may be null, which takes the same path as
            // false.
            if (result == true) {
                setResumePlayback(true)
            } else {
                restored = true
                super.playVideo()
            }
        }
    }

    override fun addVideoView(newView: View) {
        if (currentEntity != null) {
            // The percentage of the outgoing video is reported before its progress is zeroed, so
            // the new view starts counting from 0.
            reportViewPercentage(currentEntity!!.id, playerListener.percentage)
            playerListener.setProgress(0)
        }
        val position = rv_feed_community.getChildAdapterPosition(newView)
        if (position != RecyclerView.NO_POSITION) {
            // Adapter positions are zero-based while the reported depth is one-based: position 4
            // counts as the fifth item, so maxPosition becomes 5.
            val counter = position + 1
            if (counter > maxPosition) {
                maxPosition = counter
            }
        }
        super.addVideoView(newView)
    }

    private fun initPlayer() {
        val alertDialog = AlertDialogBuilder.Builder(this)
                .setRadius(6)
                .setCancelable(true)
                .setDimAmount(0.4f)
                .setOutsideTouchable(true)
                .setEnterAnim(R.anim.alpha_in_framework)
                .setExitAnim(R.anim.alpha_out_framework)
                .setContent(GuideDialog(layoutInflater, R.style.DonStyle))
                .build()
        alertDialog.show()
    }

    private fun initCommentFragment() {
        val list = PublishRestoreUtils.checkRestoreData()
        if (list != null) {
            publishAdapter = PublishVideoHelper(this, rv_publish_feed_community, list)
        }
    }

    // Reports the furthest feed position reached since the last report.
    private fun bindDragListener() {
        // Reports only when the user got further than last time, so repeated stops without new
        // scrolling log nothing.
        if (reportedPosition < maxPosition) {
            Analytics2.logEvent("ContentView", "\u4f4d\u7f6e", maxPosition.toString())
            reportedPosition = maxPosition
        }
    }

    private fun reportViewPercentage(id: String, percent: Int) {
        // Zero means nothing was watched or the progress was reset, so no bucket is logged.
        if (percent == 0) {
            return
        }
        // Buckets are ten points wide and close on the lower bound, e.g. 47 falls in "[40,50)"; 90
        // and above, including anything over 100, share the top bucket.
        val c = when {
            percent >= 90 -> "[90,100]"
            percent >= 80 -> "[80,90)"
            percent >= 70 -> "[70,80)"
            percent >= 60 -> "[60,70)"
            percent >= 50 -> "[50,60)"
            percent >= 40 -> "[40,50)"
            percent >= 30 -> "[30,40)"
            percent >= 20 -> "[20,30)"
            percent >= 10 -> "[10,20)"
            percent >= 0  -> "[0,10)"
            else        -> "[90,100]"
        }
        Analytics2.logEvent("ViewPercentage", id, c)
    }

    private fun showShareDialog() {
    }

}
