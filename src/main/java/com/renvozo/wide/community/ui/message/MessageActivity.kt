/*
 * Shows a paged list of community messages, opens a comment fragment over the list, and sends taps
 * on to user pages or video playback. onCreate binds the layout, gets the MessageViewModel, wires
 * the RecyclerView and then asks the view model to refresh. Each paged list the view model emits
 * goes to the adapter, followed either by a scroll to the top or by a delayed mark-as-read. Each
 * of the three click handlers first marks the adapter's current list as read, then stops if the
 * activity is below STARTED. Touch interceptors registered through addListener see each touch
 * event before the normal view dispatch does.
 */
package com.renvozo.wide.community.ui.message

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import com.renvozo.wide.community.R
import com.renvozo.wide.community.ui.comment.repository.Status
import com.renvozo.wide.community.ui.message.mvvm.MessageViewModel
import com.renvozo.wide.community.ui.userpage.UserPageActivity
import com.renvozo.wide.framework.db.entity.message.WiderMessage
import kotlinx.android.synthetic.main.activity_message_community.*
import unnamed.ActivityUtils
import unnamed.AlertDialogBuilder
import unnamed.AppContext
import unnamed.LogUtil
import unnamed.CommunityDividerDecoration
import unnamed.CommentFragment
import unnamed.CommentFromMessageFragment
import unnamed.DelayedTaskScheduler
import unnamed.FrameworkActivity
import unnamed.LoadStatus
import unnamed.MessageListAdapter
import unnamed.MessageBinding
import unnamed.MessageItemHandlers
import unnamed.NetworkUtils
import unnamed.ToastUtils
import unnamed.TouchInterceptor
import kotlin.properties.Delegates

class MessageActivity : FrameworkActivity(), MessageItemHandlers.MessageActionListener {

    companion object {

        /**
         * Launches the activity with a slide-in-from-bottom animation; the cast requires an
         * Activity context and fails only after startActivity has already run.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MessageActivity::class.java))
            (context as Activity).overridePendingTransition(R.anim.push_bottom_in_framework, 0)
        }
    }

    /**
     * Kept so onBackPressed can remove the same fragment it added; null until the first item click
     * and not restored on recreation, where the tag lookup takes over.
     */
    private var fragmentTransaction: FragmentTransaction? = null
    private var commentFragment: CommentFromMessageFragment? = null

    private lateinit var mViewModel: MessageViewModel

    /**
     * Set when a refresh finishes; the next pagedList emission consumes it by scrolling to
     * position 0.
     */
    private var scrollToTopPending = false

    private var loadingDialog: AlertDialogBuilder? = null

    /**
     * Set after that scroll to the top, so the following emission scrolls to the top once more.
     */
    private var loadMorePending = false

    private var scrollListener: MessageScrollListener? = null

    /**
     * Updated on every scroll; compared with the last adapter position to decide whether a failed
     * load is retried.
     */
    private var lastVisibleItem = 0

    /**
     * Delegates.notNull throws if read before initRecyclerView assigns it, so click callbacks
     * depend on onCreate having run.
     */
    private var mAdapter: MessageListAdapter by Delegates.notNull()

    /**
     * Consulted in insertion order by dispatchTouchEvent.
     */
    private val listeners = ArrayList<TouchInterceptor>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor(Color.TRANSPARENT)
        val binding = DataBindingUtil.setContentView<MessageBinding>(this, R.layout.activity_message_community)
        binding.handlers =this
        // The view model must exist before initRecyclerView observes its LiveData, and refresh is
        // requested only after those observers are registered.
        mViewModel = createViewModel()
        initRecyclerView()
        mViewModel.refresh()
    }

    /**
     * Builds nickname, action, the three-character separator and the content, coloring nickname
     * plus action gray and the content lighter.
     */
    override fun getNicknameText(message: WiderMessage): Editable {
        val nickName = message.from_user.nickname
        val builder = SpannableStringBuilder().append(nickName)
        // type 3 is a like: only the action text follows the nickname
        if (message.type == 3) {
            val action = resources.getString(R.string.like_video_message_community)
            builder.append(action)
            // For likes the whole text, nickname and action, gets the gray color and no content is
            // appended.
            builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_ff7b7b7b_framework)), 0, nickName.length + action.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            return builder
        }
        val comment = message.content?.comment
        val action : String = when {
            // A comment without a parent is a top-level comment, one with a parent is a reply;
            // with no comment the action is empty, so the first span covers only the nickname.
            comment != null && comment.parent == null -> {
                resources.getString(R.string.comment_video_message_community).also { builder.append(it) }
            }
            comment != null && comment.parent != null -> {
                resources.getString(R.string.reply_comment_message_community).also { builder.append(it) }
            }
            else -> ""
        }
        // These three characters are why the content span starts at nickName.length +
        // action.length + 3; with a nickname of 3 characters and an action of 5, the gray span is
        // 0 to 8 and the content starts at 11.
        builder.append(":\b\b")
        // Falls back to contentStr when the message carries no comment.
        val content = message.content?.comment?.content ?: message.contentStr
        builder.append(content)
        builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_ff7b7b7b_framework)), 0, nickName.length + action.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_c7c7c7_framework)), nickName.length + action.length + 3, nickName.length + action.length + 3 + content!!.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        return builder
    }

    /**
     * Returns empty text unless the message is a reply whose comment has a parent.
     */
    override fun getContentText(message: WiderMessage): Editable {
        val builder = SpannableStringBuilder()
        // only replies (type 2) show the comment they answer
        if (message.type != 2 || (message.content?.comment == null || message.content?.comment?.parent == null)) {
            return builder
        }

        // The line reads as the view model's getUid2 value, ": ", then the parent comment's text.
        builder.append(mViewModel.getUid2())
                .append(": ")
                .append(message.content!!.comment?.parent!!.content)

        return builder
    }

    override fun onItemClick(message: WiderMessage) {
        mViewModel.markMessagesRead(mAdapter.currentList, mAdapter)

        val lifecycle = lifecycle
        // Messages are marked read even when the activity is not yet started; only the navigation
        // is skipped.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            return
        }

        // likes (type 3) have no comment to open
        if (message.content != null && message.type != 3) {
            val sub = message.content!!.comment
            // The id is interpolated, so a null comment produces the string "null".
            commentFragment = CommentFromMessageFragment.newInstance("${sub?.id}")
            fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction?.run {
                // Registered under the CommentFragment class name, which is the tag onBackPressed
                // looks up after recreation; commitAllowingStateLoss lets the commit run even
                // after state has been saved, at the cost of the change possibly not being
                // restored.
                replace(R.id.fl_comment_message_community, commentFragment!!, CommentFragment::class.java.simpleName)
                addToBackStack(CommentFragment::class.java.simpleName)
                commitAllowingStateLoss()
            }
        }
    }

    override fun onAvatarClick(message: WiderMessage) {
        mViewModel.markMessagesRead(mAdapter.currentList, mAdapter)

        val lifecycle = lifecycle
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            return
        }

        // Only messages whose is_official is 0 open a user page.
        if (message.is_official != 0) {
            return
        }

        val uid = "${message.from_user.uid}"
        UserPageActivity.start(this, uid)
    }

    override fun onActionIconClick(message: WiderMessage) {
        mViewModel.markMessagesRead(mAdapter.currentList, mAdapter)

        val lifecycle = lifecycle
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            return
        }

        var postUid: String? = null
        var postVid: String? = null
        if (message.extra != null &&
                message.extra?.uid != null && message.extra?.video_id != null) {
            postUid = message.extra?.uid
            postVid = message.extra?.video_id
        }
        // When content is present it overrides the ids taken from extra; interpolation turns nulls
        // into "null", so both ids are then always non-null and the check below passes.
        if (message.content != null) {
            val video = message.content!!.video
            val user = video?.user
            postUid = "${user?.uid}"
            postVid = "${video?.video_id}"
        }
        if (postUid != null && postVid != null) {
            // The dialog is built once, reused on later clicks, and handed to the view model,
            // which receives it for the load.
            if (loadingDialog == null) {
                initLoadingDialog()
            }
            loadingDialog?.show()
            mViewModel.loadVideoAndNavigate(this, postUid, postVid, loadingDialog!!)
        }
    }

    override fun close() {
        onBackPressed()
    }

    fun reloadMessages() {
        mViewModel.retry()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The first interceptor that returns true consumes the event; later interceptors and the
        // normal view dispatch never see it.
        listeners.forEach {
            if (it.onTouch(ev)) {
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        // Detaches the listener added in initRecyclerView.
        if (scrollListener != null) {
            rv_msg_message_community.removeOnScrollListener(scrollListener!!)
        }
        super.onDestroy()
    }

    override fun onBackPressed() {
        if (ActivityUtils.isActivityInvalid(this)) { return }

        val fm = supportFragmentManager
        // With a comment fragment on the back stack, back closes the fragment instead of the
        // activity; after recreation the fragment is looked up by its tag.
        if (fm.backStackEntryCount > 0) {
            fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction?.run {
                (commentFragment ?: fm.findFragmentByTag(CommentFragment::class.java.simpleName))?.let { remove(it) }
                commitAllowingStateLoss()
            }
            supportFragmentManager.popBackStack()
        } else {
            // With an empty back stack the activity finishes with the slide-out animation that
            // mirrors start.
            super.onBackPressed()
            overridePendingTransition(0, R.anim.push_bottom_out_framework)
        }
    }

    private fun initRecyclerView() {
        mAdapter = MessageListAdapter(this)
        val layoutManager = LinearLayoutManager(this)
        rv_msg_message_community.layoutManager = layoutManager
        rv_msg_message_community.adapter = mAdapter
        rv_msg_message_community.addItemDecoration(CommunityDividerDecoration(this))

        scrollListener = MessageScrollListener(layoutManager)
        rv_msg_message_community.addOnScrollListener(scrollListener!!)
        (rv_msg_message_community.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()

        // Each emission replaces the adapter's list; a finished refresh becomes a scroll to the
        // top 400 ms later and arms loadMorePending, so the next emission scrolls to the top
        // again.
        mViewModel.pagedList.observe(this, Observer {
            mAdapter.submitList(it)
            if (mViewModel.getRefreshing() == true) {
                mViewModel.setRefreshing(false)
                scrollToTopPending = true
            }
            if (scrollToTopPending) {
                rv_msg_message_community.postDelayed({ rv_msg_message_community.scrollToPosition(0) }, 400)
                scrollToTopPending = false
                loadMorePending = true
            } else {
                // For emissions that do not scroll, any task the scheduler still holds is
                // cancelled before a new mark-as-read is posted 1500 ms out.
                DelayedTaskScheduler.getInstance().cancel()
                DelayedTaskScheduler
                        .getInstance()
                        .postDelayed(1500, {
                            mViewModel.markMessagesRead(mAdapter.currentList, mAdapter)
                        })
                if (loadMorePending) {
                    rv_msg_message_community.postDelayed({ rv_msg_message_community.scrollToPosition(0) }, 400)
                    loadMorePending = false
                }
            }
        })
        // The adapter shows the load state, and the scroll listener reads the same LiveData to
        // decide on a retry.
        mViewModel.initialState.observe(this, Observer { initialState: LoadStatus? ->
            mAdapter.setLoadState(initialState)
        })
    }

    private fun initLoadingDialog() {
        loadingDialog = AlertDialogBuilder.Builder(this)
                .setStyle(R.style.DonStyle)
                .setType(2)
                .build()
    }

    /**
     * ViewModelProviders scopes the view model to this activity, so it outlives configuration
     * changes; the factory is given the application.
     */
    private fun createViewModel(): MessageViewModel {
        val application = this.application

        return ViewModelProviders.of(this, MessageViewModel.ViewModelFactory(application)).get(MessageViewModel::class.java)
    }

    fun addListener(listener: TouchInterceptor) {
        listeners.add(listener)
    }

    fun removeListener(listener: TouchInterceptor) {
        listeners.remove(listener)
    }

    /**
     * Retries loading when scrolling settles on the last item after the initial load has failed.
     */
    inner class MessageScrollListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            LogUtil.debug("MessageActivity", "newState == IDLE : ${newState ==  RecyclerView.SCROLL_STATE_IDLE}, mLastVisibleItem : $lastVisibleItem, mAdapter.itemCount : ${mAdapter.itemCount}, status == Status.FAILED : ${mViewModel.initialState.value?.status == Status.FAILED}")
            // For example, with 20 items and position 19 last visible when scrolling stops, a
            // FAILED status triggers a retry if the network is available and a toast otherwise.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisibleItem == mAdapter.itemCount - 1
                    && mViewModel.initialState.value?.status == Status.FAILED) {
                if (NetworkUtils.isNetworkAvailable(this@MessageActivity.applicationContext)) {
                    reloadMessages()
                } else {
                    ToastUtils.show(AppContext.getContext().getString(
                            R.string.network_connect_lost_framenwork))
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // findLastVisibleItemPosition counts a partly visible last row, so the retry condition
            // can match before that row is fully on screen.
            lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        }
    }
}
