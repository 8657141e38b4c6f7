/*
 * Runs a full-screen video feed where each page of a RecyclerView is one RecommendEntity. onCreate
 * sets things up in order: layout and views first, then the view model, the comment fragment, the
 * pager, pull-to-refresh and finally the observers. When the page changes, the pager calls
 * addVideoView. It reports the previous entity's progress, releases the single AvPlayer and plays
 * the new page into that page's TextureRenderView. While a video plays, FeedPlayerListener writes
 * its progress onto currentEntity, and that progress is what gets reported when the user leaves
 * the page. Subclasses provide the layout and the views that the base class wires together.
 */
package unnamed

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.renvozo.library.avplayer.render.TextureRenderView
import com.renvozo.wide.community.ui.comment.ui.FeedSlideCommentLayout
import com.renvozo.wide.community.ui.feed.VideoAdapter
import com.renvozo.wide.community.ui.feed.widget.DonShareDialog
import com.renvozo.wide.community.ui.feed.widget.ShareItemEnum
import com.renvozo.wide.community.ui.report.ReportActivity
import com.renvozo.wide.community.ui.userpage.UserPageActivity
import com.renvozo.wide.community.ui.feed.viewmodel.RecommendViewmodel
import com.renvozo.wide.community.ui.feed.viewpager.ViewPagerLayoutManager
import com.renvozo.wide.community.widget.FlipTextView
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity
import com.renvozo.wide.framework.model.bean.ShareBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.io.File

/**
 * A vertical pager of videos: the current page plays through the video cache proxy, its progress
 * goes to video/action, pull-to-refresh and load-more go to the view model, and the comment drawer
 * is the layout's FeedSlideCommentLayout; the share button opens DonShareDialog.
 */
abstract class BaseFeedVideoActivity : FrameworkActivity() {

    /**
     * Filled in during onCreate and used with !! in observeViewModel, so it must be set before
     * that call.
     */
    var viewModel: RecommendViewmodel? = null
    var adapter: VideoAdapter? = null
    var layoutManager: ViewPagerLayoutManager? = null
    /** Empty for the recommendation feed, else the uid whose works are shown. */
    var feedId: String = ""
    /**
     * The page being played. Item clicks, sharing, comment counts and progress updates all act on
     * this entity.
     */
    var currentEntity: RecommendEntity? = null
    var restrictSlideToFinish = true
    val playerListener = FeedPlayerListener()

    /**
     * At most one player exists at a time; every path that starts a video releases the previous
     * player first.
     */
    private var player: AvPlayer? = null
    /** The entity whose view was last reported, so one view is reported once. */
    private var reportedEntity: RecommendEntity? = null
    private var refreshing = false
    /** Whether the list has delivered its first value: the general feed's cached page. */
    private var delivered = false
    private var progressRestored = false
    private var resumePlayback = false
    private val feedListeners = ArrayList<TouchInterceptor>()
    /**
     * One comment fragment is reused across all videos; addVideoView tells it the new video id.
     */
    private val commentFragment = CommentFragment.newInstance()

    abstract fun getLayoutRes(): Int
    abstract fun initViews()
    abstract fun getDragLayout(): FeedSlideCommentLayout
    abstract fun getRefreshLayout(): SmartRefreshLayout
    abstract fun getRecyclerView(): RecyclerView
    abstract fun getTitleView(): FlipTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before initViews and the abstract view getters are used.
        setContentView(getLayoutRes())
        initViews()
        viewModel = ViewModelProviders.of(this, RecommendViewmodel.RecommendViewmodelFactory(application)).get(RecommendViewmodel::class.java)
        // The layout must contain R.id.fl_comment_feed_community, where the comment fragment is
        // placed.
        supportFragmentManager.beginTransaction().replace(R.id.fl_comment_feed_community, commentFragment).commit()
        setupRecyclerView(getRecyclerView())
        setupRefresh(getRefreshLayout())
        observeViewModel(getRefreshLayout())
    }

    open fun setupRecyclerView(recyclerView: RecyclerView) {
        val manager = ViewPagerLayoutManager(this)
        manager.setOnPageListener(object : GuideDialogListener {
            // Fired for a page that has become the visible one. The tag check skips the page that
            // is already current, so a settle on the same page does not restart its video.
            override fun onConfirmClick(view: View?) {
                if (view != null && view.tag != currentEntity) addVideoView(view)
            }

            override fun onCloseClick(view: View?) {
                // Fired for a page leaving the screen. Only the current page's player is paused;
                // other pages have no player.
                if (view != null && view.tag == currentEntity) player?.pause()
            }
        })
        recyclerView.layoutManager = manager
        layoutManager = manager
        val videoAdapter = VideoAdapter()
        videoAdapter.bindToRecyclerView(recyclerView)
        videoAdapter.setOnItemChildClickListener { _, view, _ ->
            when (view.id) {
                // Tapping the cover toggles between play and pause on the current player.
                R.id.iv_video_cover_feed_community -> player?.let { if (it.isPlaying) it.pause() else it.start() }
                R.id.iv_comment_feed_community -> getDragLayout().open(true)
                R.id.iv_share_feed_community -> currentEntity?.let { showShareDialog(it) }
                R.id.iv_user_head_feed_community, R.id.tv_user_name_feed_community -> currentEntity?.let { UserPageActivity.start(this, it.user.uid.toString()) }
            }
        }
        adapter = videoAdapter
    }

    open fun setupRefresh(refreshLayout: SmartRefreshLayout) {
        // Marks the next delivered list as a replacement before asking the view model to remove
        // the cached recommendations for this feed.
        refreshLayout.setOnRefreshListener { setRefreshing(true); viewModel?.removeRecommend(feedId) }
        // Load-more asks the view model to mark the feed's recommendations as read; the next page
        // arrives through the observer below.
        refreshLayout.setOnLoadMoreListener { viewModel?.markRecommendRead(feedId) }
    }

    /**
     * A refresh replaces the list with the next page that arrives; the first value (the cached
     * page) keeps the refresh for the fresh page. Other pages are appended without the videos
     * already shown.
     */
    open fun observeViewModel(refreshLayout: SmartRefreshLayout) {
        viewModel!!.getRecommendList(feedId).observe(this, Observer { list ->
            val first = !delivered
            delivered = true
            if (list == null || list.isEmpty()) {
                // For example, if a refresh starts before any data and the first, cached value is
                // empty, refreshing stays true because first is true, and the next page replaces
                // the list. After any later empty value the refresh ends.
                if (refreshing) refreshing = first
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                return@Observer
            }
            if (refreshing) {
                refreshing = first
                // A new list is copied so the adapter does not share the view model's list. The
                // pager then scrolls to the top and checks for an idle page so the first video
                // starts.
                adapter?.setNewData(ArrayList<Any>(list))
                getRecyclerView().scrollToPosition(0)
                layoutManager?.scheduleScrollIdleCheck()
            } else {
                // An entity whose id is already in the adapter is skipped, so a page that overlaps
                // the one before adds only its new videos. Each new entity is compared with every
                // shown one.
                adapter?.addData(list.filter { entity -> adapter?.data?.any { (it as RecommendEntity).id == entity.id } != true })
            }
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
        })
        viewModel!!.getErrorMessages().observe(this, Observer {
            // An error ends any pending refresh, so the next list is appended instead of
            // replacing.
            refreshing = false
            ToastUtils.show(it?.msg)
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
        })
        // 205: a video saved from the share dialog has been copied to the album
        viewModel!!.getUnreadMessageCount().observe(this, Observer { if (it == 205) ToastUtils.show(R.string.save_success_framenwork) })
    }

    fun setRefreshing(refreshing: Boolean) {
        this.refreshing = refreshing
    }

    fun setProgressRestored(restored: Boolean) {
        progressRestored = restored
    }

    fun setResumePlayback(resume: Boolean) {
        resumePlayback = resume
    }

    /**
     * Sends the progress of entity to video/action; with fromSaved, the video and progress saved
     * when the feed last stopped, once.
     */
    fun reportPlayProgress(entity: RecommendEntity?, fromSaved: Boolean) {
        if (fromSaved) {
            // The saved progress is sent at most once per activity, unless
            // setProgressRestored(false) allows it again.
            if (progressRestored) return
            progressRestored = true
            // Nothing is sent when no video id was saved.
            val id = PrefsUtils.getString("video_action", "key_video_id", null) ?: return
            viewModel?.sendAction("play", id, PrefsUtils.getInt("video_action", "key_video_position", 0).toFloat())
        } else if (entity != null && entity !== reportedEntity) {
            reportedEntity = entity
            viewModel?.sendAction("play", entity.id, entity.progress.toFloat())
        }
    }

    /** Makes newView the current page: the previous video is reported and this one plays. */
    open fun addVideoView(newView: View) {
        val entity = newView.tag as? RecommendEntity ?: return
        // The outgoing entity's progress, kept up to date by FeedPlayerListener, is reported
        // before the player is released.
        reportPlayProgress(currentEntity, false)
        releasePlayer()
        currentEntity = entity
        getTitleView().setText(entity.voiceover.name ?: "")
        commentFragment.onVideoIdChanged(entity.id)
        playVideo()
        val position = getRecyclerView().getChildAdapterPosition(newView)
        // Reaching the last loaded page triggers the same read-marking call as load-more. For
        // example, with 10 items, arriving at position 9 requests more.
        if (position >= (adapter?.data?.size ?: 0) - 1) viewModel?.markRecommendRead(feedId)
    }

    open fun playVideo() {
        val entity = currentEntity ?: return
        // If no view is found for the entity's index, nothing plays and any current player is left
        // as it is.
        val itemView = layoutManager?.findViewByPosition(adapter?.data?.indexOf(entity) ?: -1) ?: return
        releasePlayer()
        player = AvPlayer.PlayerBuilder(application)
                .setSourcePath(ProxyCacheManager.getProxyUrl(entity.video_url))
                .setUseSystemPlayer(true)
                .setLooping(true)
                .setAutoPlay(true)
                .setProgressEnabled(true)
                .setController(itemView.findViewById<TextureRenderView>(R.id.trv_video_feed_community))
                .build()
        player?.setListener(playerListener)
        player?.start()
        // The cover is hidden as soon as playback starts, so the video surface shows through.
        itemView.findViewById<View>(R.id.iv_video_cover_feed_community)?.visibility = View.INVISIBLE
    }

    /**
     * Shares the video's page to the chosen platform; "link" copies that page's address, "video"
     * saves the video (downloaded through the cache) to the album and "report" opens the report
     * page for the video.
     */
    private fun showShareDialog(entity: RecommendEntity) {
        // The share page address is the configured prefix followed by the video id.
        val url = AppConfigure.videoShareUrl + entity.id
        val content = DonShareDialog(layoutInflater, R.style.DonStyle).filterShareItems(0).setItemClickListener { item ->
            if (item == ShareItemEnum.Report) {
                ReportActivity.start(this, 2, entity.id)
            } else if (item == ShareItemEnum.Link) {
                (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(entity.title, url))
            } else if (item == ShareItemEnum.Video) {
                viewModel?.cacheVideoUrl(entity.video_url)
            } else if (item.item <= ShareItemEnum.QZONE.item) {
                // the platforms take the cover as a local file, and Weibo takes the link in its text
                Glide.with(this).downloadOnly().load(entity.cover_url).into(object : SimpleTarget<File>() {
                    override fun onResourceReady(cover: File, transition: Transition<in File>?) {
                        val text = if (item == ShareItemEnum.Weibo) "${entity.title} $url" else entity.title
                        ShareHelper.shareToPlatforms(this@BaseFeedVideoActivity, ShareBean(item.item, entity.title, text, url, entity.cover_url, null, cover.path, null))
                    }
                })
            }
        }
        AlertDialogBuilder.Builder(this).setType(6).setAnimIn(R.anim.push_bottom_in_framework).setContent(content).build().show()
    }

    fun updateCommentCount(count: Int) {
        val entity = currentEntity ?: return
        entity.comment_counter = count
        // The new count is stored on the entity so it survives rebinding, and the visible row is
        // updated if it is on screen.
        layoutManager?.findViewByPosition(adapter?.data?.indexOf(entity) ?: -1)
                ?.findViewById<TextView>(R.id.tv_comment_count_feed_community)?.text = formatCount(count)
    }

    fun addFeedListener(listener: TouchInterceptor) {
        feedListeners.add(listener)
    }

    fun removeFeedListener(listener: TouchInterceptor) {
        feedListeners.remove(listener)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // any() stops at the first listener that returns true. That listener consumes the event,
        // and later listeners and the activity never see it.
        if (ev != null && feedListeners.any { it.onTouch(ev) }) return true
        return super.dispatchTouchEvent(ev)
    }

    override fun onResume() {
        super.onResume()
        if (resumePlayback) {
            resumePlayback = false
            // Playback resumes only if onPause paused a playing video, so a video the user had
            // paused stays paused.
            player?.start()
        }
    }

    override fun onPause() {
        super.onPause()
        if (player?.isPlaying == true) {
            player?.pause()
            resumePlayback = true
        }
    }

    override fun onDestroy() {
        // The player is released before the activity is torn down.
        releasePlayer()
        super.onDestroy()
    }

    private fun releasePlayer() {
        // release() frees the player; requestForceRefresh() only asks the software player for a
        // redraw
        player?.release()
        player = null
    }

    /** Keeps the current video's progress, in percent, on its entity. */
    inner class FeedPlayerListener : AvPlayer.EmptyPlayerListener() {
        /**
         * Kept in step with onProgress, and can also be set directly through setProgress.
         */
        var percentage = 0
            private set

        fun setProgress(progress: Int) {
            percentage = progress
        }

        override fun onProgress(progress: Int, position: Long) {
            percentage = progress
            // This progress is what reportPlayProgress sends when the user leaves this video.
            currentEntity?.progress = progress
        }
    }
}
