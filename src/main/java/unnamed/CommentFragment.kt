/*
 * Shows a paged list of comments for one video together with a bottom input bar for posting
 * comments or replies, inside a host BaseFeedVideoActivity. loadData does all setup: it binds the
 * bar layout with this fragment as its callback, creates the CommentViewModel, builds the
 * RecyclerView and observes the comment total. The CommentView callbacks (reply, delete, report,
 * user page, login redirect) share selectedComment and isReplying with the send path in
 * showLoading. A global layout listener sets keyboardVisible, which gates close() and the host
 * touch interceptor. onVideoIdChanged only acts once the fragment is resumed and reschedules
 * itself every 500 ms until then.
 */
package unnamed

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.arch.paging.PagedList
import android.content.Context
import android.databinding.DataBindingUtil
import android.graphics.Point
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.renvozo.wide.community.ui.comment.mvvm.CommentViewModel
import com.renvozo.wide.community.ui.comment.repository.Status
import com.renvozo.wide.community.ui.login.LoginActivity
import com.renvozo.wide.community.ui.report.ReportActivity
import com.renvozo.wide.community.ui.userpage.UserPageActivity
import com.renvozo.wide.framework.db.entity.comment.Comment
import kotlinx.android.synthetic.main.fragment_comment_community.*
import kotlin.properties.Delegates

class CommentFragment : LazyLoadFragment(), CommentContract.CommentView {

    /**
     * Assigned in loadData, so any callback that runs before loadData throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mViewModel: CommentViewModel

    override fun getLayoutId() = R.layout.fragment_comment_community

    /**
     * Left empty; all setup happens in loadData.
     */
    override fun onLazyLoad() {
    }

    override fun loadData() {
        // The same listener instance is removed in onDestroyView, which is why it is held in a val
        // rather than created inline.
        fl_root_comment_bar_comment_community.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        // view!! throws if loadData runs before the fragment's view exists; setting callback lets
        // the bound layout call this fragment's CommentView methods.
        var binding = DataBindingUtil.bind<CommentBarBinding>(view!!)
        binding?.callback = this
        mViewModel = createViewModel()
        setupRecyclerView()
        // A null total becomes 0. The host is told only when the count is above 0, so the reset to
        // 0 in onVideoIdChanged is not forwarded to it.
        mViewModel.getCommentTotal().observe(this, Observer {
            binding?.commentCount = it ?: 0
            commentAmount = it ?: 0
            if (activity is BaseFeedVideoActivity && binding?.commentCount!! > 0) {
                (activity as BaseFeedVideoActivity).updateCommentCount(it?.toInt() ?: 0)
            }
        })
        // Registered here but removed in onDestroy, so the interceptor outlives the view; its body
        // reads view fields only while keyboardVisible is true.
        if (activity is BaseFeedVideoActivity) {
            (activity as BaseFeedVideoActivity).addFeedListener(touchListener)
        }
        // The send action posts the current text through showLoading. Returning false leaves the
        // event to the default editor handling.
        et_create_comment_community.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if ((actionId == EditorInfo.IME_ACTION_SEND) || (event != null && event.action == KeyEvent.KEYCODE_ENTER)) {
                    showLoading()
                }
                return false
            }

        })
        // Input is capped through LengthLimitFilter with a limit of 300, and a toast is shown when
        // that limit is exceeded.
        et_create_comment_community.filters = arrayOf(LengthLimitFilter(300, object : LengthLimitFilter.OverflowListener {
            override fun onLimitExceeded() {
                ToastUtils.show(resources.getString(R.string.over_num_of_word_comment_community))
            }
        }))
        adjustBarWidth()
    }

    override fun onDestroyView() {
        fl_root_comment_bar_comment_community.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        // scrollListener stays null if setupRecyclerView never ran, so it is checked before
        // removal.
        if (scrollListener != null && rv_comment_community != null)
            rv_comment_community.removeOnScrollListener(scrollListener!!)
        super.onDestroyView()
    }

    override fun onDestroy() {
        if (activity is BaseFeedVideoActivity) {
            (activity as BaseFeedVideoActivity).removeFeedListener(touchListener)
        }
        super.onDestroy()
    }

    /**
     * Does nothing while the keyboard is up, so the first close request only dismisses typing and
     * a later one closes the drag layout.
     */
    override fun close() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
            if (!keyboardVisible)
                (activity as BaseFeedVideoActivity).getDragLayout().close(true)
    }

    /**
     * Opens the bar for a top-level comment: a previous reply target and its draft are dropped
     * first, so the next send carries no parent id. A logged-out user is sent to login instead.
     */
    override fun hideLoading() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
            if (AccountHelper.isLogin()) {
                if (selectedComment != null) {
                    et_create_comment_community.text.clear()
                    selectedComment = null
                    isReplying = false
                }
                showInput()
            } else
                activity?.let { LoginActivity.start(it) }
    }

    /**
     * Handles a chosen comment: the user's own comment opens the lazily built delete dialog, while
     * anyone else's starts a reply with the hint "reply prefix + nickname". selectedComment is set
     * in both branches, and the delete dialog's confirm button acts on it.
     */
    override fun updateComment(comment: Comment) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
            if (AccountHelper.isLogin()) {
                if (comment.user.uid == AccountHelper.getUid()) {
                    if (deleteDialog == null)
                        initDeleteDialog()
                    deleteDialog!!.show()
                } else {
                    // Picking comment A twice keeps the draft; picking A and then B clears it
                    // before replying to B.
                    if (selectedComment == null || selectedComment!!.id != comment.id)
                        et_create_comment_community.text.clear()
                    val buffer = StringBuilder(resources.getString(R.string.reply_hint_comment_community))
                    buffer.append(comment.user.nickName)
                    val hint = buffer.toString()
                    isReplying = true
                    et_create_comment_community.hint = hint
                    showInput()
                }
                selectedComment = comment
            } else
                activity?.let { LoginActivity.start(it) }
    }

    /**
     * Sends the field's text for videoId, with the selected comment's id as the parent when
     * replying, then clears isReplying. The text is read before it is cleared below.
     */
    override fun showLoading() {
        if (isReplying) {
            mViewModel.createComment(videoId, et_create_comment_community.text.toString(), selectedComment?.id.toString())
            isReplying = false
        } else
            mViewModel.createComment(videoId, et_create_comment_community.text.toString())
        if (!et_create_comment_community.text.toString().isBlank()) {
            et_create_comment_community.text.clear()
            // After 200 ms the keyboard is hidden; the layout listener then sees it close and
            // hides the bar.
            ll_comment_bar_comment_community.postDelayed({
                hideInput()
            }, 200)
        }
    }

    /**
     * Opens the page of the comment's author.
     */
    override fun showComment(comment: Comment) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            activity?.let { UserPageActivity.start(it, comment.user.uid) }
        }
    }

    /**
     * When the user is logged in, hands the comment and the adapter to the view model's
     * updateCommentItem.
     */
    override fun removeComment(comment: Comment) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
            if (AccountHelper.isLogin()) {
                mViewModel.updateCommentItem(comment, mAdapter)
            } else
                activity?.let { LoginActivity.start(it) }
    }

    /**
     * Records the comment as selected and opens the report dialog for another user's comment. It
     * returns true in every case, including when not started or not logged in.
     */
    override fun canDelete(comment: Comment): Boolean {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
            if (AccountHelper.isLogin()) {
                selectedComment = comment
                if (comment.user.uid != AccountHelper.getUid())
                    showComplainDialog()
            } else
                activity?.let { LoginActivity.start(it) }
        return true;
    }


    /**
     * complainMenu and complainDialog are created together in initComplainDialog, so a non-null
     * menu means the dialog exists.
     */
    fun showComplainDialog() {
        if (complainMenu == null)
            initComplainDialog()
        complainDialog!!.show()
    }

    /**
     * Deletes selectedComment through the view model; called from the delete dialog's confirm
     * button.
     */
    fun refreshReplyHint() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            mViewModel.deleteComment(selectedComment?.id.toString())
        }

    }

    fun refreshComments() {
        mViewModel.reload()
    }

    /**
     * Resets only the field's hint and text; selectedComment and isReplying are unchanged.
     */
    fun clearInputText() {
        et_create_comment_community.hint = ""
        et_create_comment_community.text.clear()
    }


    // Scrolls the comment bar above the soft keyboard and hides it again once the keyboard is gone
    private val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        // The gap between the root view's height and the bottom of the visible frame counts as the
        // keyboard once it exceeds 100 dp.
        override fun onGlobalLayout() {
            val r = Rect()
            fl_root_comment_bar_comment_community.getWindowVisibleDisplayFrame(r)
            val screenHeight: Int = et_create_comment_community.rootView.height
            if (screenHeight - r.bottom > DimenUtil.dp2px(100f)) {
                val array = IntArray(2)
                fl_root_comment_bar_comment_community.getLocationInWindow(array)
                // Example: bar top at 1800, height 120, visible bottom 1100 gives 1800 + 120 −
                // 1100 = 820, which scrolls the bar's content up so its bottom meets the visible
                // edge.
                val scrollHeight = array[1] + fl_root_comment_bar_comment_community.height - r.bottom
                fl_root_comment_bar_comment_community.scrollTo(0, scrollHeight)
                keyboardVisible = true
            } else {
                fl_root_comment_bar_comment_community.scrollTo(0, 0)
            }
            // Runs only on a gap at or below the threshold after the keyboard was seen, and the
            // flag is reset at once, so the bar is hidden once per keyboard close.
            if (screenHeight - r.bottom <= DimenUtil.dp2px(100f) && keyboardVisible) {
                // Deferred by 200 ms and null-safe, so it tolerates the view being gone when it
                // runs.
                fl_root_comment_bar_comment_community.postDelayed({
                    ll_comment_bar_comment_community?.visibility = View.GONE
                    (activity as? FrameworkActivity)?.hideSystemUi()
                    et_create_comment_community?.hint = ""
                }, 200)
                keyboardVisible = false
                (activity as BaseFeedVideoActivity).getDragLayout().mLockStatus = false
            }

        }
    }

    /**
     * Scoped to this fragment through ViewModelProviders, so the same instance is returned across
     * configuration changes.
     */
    private fun createViewModel(): CommentViewModel {
        return ViewModelProviders.of(this, CommentViewModel.Factory(0)).get(CommentViewModel::class.java)
    }


    private fun setupRecyclerView() {
        // The adapter gets a lambda that requests the next page from the view model.
        mAdapter = CommentAdapter(this) {
            mViewModel.loadMore()
        }
        rv_comment_community.addItemDecoration(CommentItemDecoration())
        var layoutManager = LinearLayoutManager(activity)
        rv_comment_community.layoutManager = layoutManager
        rv_comment_community.adapter = mAdapter
        scrollListener = LoadMoreScrollListener(layoutManager)
        rv_comment_community.addOnScrollListener(scrollListener!!)
        mViewModel.getCommentList().observe(this, object : Observer<PagedList<Comment>> {
            override fun onChanged(list: PagedList<Comment>?) {
                mAdapter.submitList(list)
                // When getCommentCount() is 1 and the list holds more than 5 items, the list jumps
                // back to the top after 200 ms.
                if (mViewModel.getCommentCount() == 1) {
                    rv_comment_community.postDelayed({
                        if (null != list && list!!.size > 5)
                            rv_comment_community.scrollToPosition(0)
                    }, 200)
                }
                // Every list update marks loading complete 300 ms later, whatever the list holds.
                rv_comment_community.postDelayed({
                    mViewModel.setLoadStatus(loadStatus = LoadStatus.complete)
                }, 300)
            }
        })
        // Load status changes are passed to the adapter as they arrive.
        mViewModel.getLoadStatus().observe(this, object : Observer<LoadStatus> {
            override fun onChanged(state: LoadStatus?) {
                mAdapter.setStatus(state)
            }
        })
    }


    /**
     * Built once on first use and then reused; confirm deletes the selected comment and dismisses
     * the menu.
     */
    private fun initDeleteDialog() {
        val inflater = LayoutInflater.from(context)
        deleteMenu = CommentActionDialog(inflater, 0)
        deleteMenu!!.confirmButton?.text = context?.resources?.getString(R.string.delete_comment_community)
        deleteMenu!!.confirmButton?.setOnClickListener {
            refreshReplyHint()
            deleteMenu!!.dismiss()
        }
        deleteDialog = AlertDialogBuilder.Builder(activity!!)
                .setStyle(6)
                .setDimAmount(0.5f)
                .setEnterAnim(R.anim.dialog_in_comment_community)
                .setExitAnim(R.anim.dialog_out_comment_community)
                .setContent(deleteMenu!!)
                .setCancelable(true)
                .build()
    }

    /**
     * Built once on first use; confirm opens ReportActivity with the selected comment's id and
     * dismisses the menu.
     */
    private fun initComplainDialog() {
        val inflater = LayoutInflater.from(context)
        complainMenu = CommentActionDialog(inflater, 0)
        complainMenu!!.confirmButton?.text = context?.resources?.getString(R.string.complain_comment_community)
        complainMenu!!.confirmButton?.setOnClickListener {
            ReportActivity.start(context!!, 3, selectedComment?.id.toString())
            complainMenu!!.dismiss()
        }
        complainDialog = AlertDialogBuilder.Builder(activity!!)
                .setStyle(6)
                .setDimAmount(0.5f)
                .setEnterAnim(R.anim.dialog_in_comment_community)
                .setExitAnim(R.anim.dialog_out_comment_community)
                .setContent(complainMenu!!)
                .setCancelable(true)
                .build()
    }

    /**
     * onScrolled records the last visible position; when scrolling stops on the last item after a
     * failed load, loading is retried if the network is available, otherwise a toast is shown.
     */
    inner class LoadMoreScrollListener(private val linearLayoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Retry a failed load once the list settles on its last item
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition == (mAdapter.itemCount - 1)) {
                val loadStatus = mViewModel.getLoadStatus().value
                if (loadStatus?.status == Status.FAILED) {
                    if (NetworkUtils.isNetworkAvailable(AppContext.getApplication()))
                        mViewModel.loadMore()
                    else ToastUtils.show(AppContext.getResources().getString(R.string.network_connect_lost_framenwork))
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition()
        }
    }

    /**
     * Makes the bar as wide as the default display, in pixels, as reported by Display.getSize.
     */
    private fun adjustBarWidth() {
        val params = ll_comment_bar_comment_community.layoutParams
        val wm = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        wm.defaultDisplay.getSize(point)
        params.width = point.x
        ll_comment_bar_comment_community.layoutParams = params
    }

    /**
     * Locks the host drag layout before showing the keyboard; the lock is released in the layout
     * listener once the keyboard closes.
     */
    private fun showInput() {
        (activity as BaseFeedVideoActivity).getDragLayout().mLockStatus = true
        ll_comment_bar_comment_community.visibility = View.VISIBLE
        var manager: InputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as (InputMethodManager);
        et_create_comment_community.requestFocus()
        manager.showSoftInput(et_create_comment_community, 0);
    }

    /**
     * Hides the keyboard only while the field is attached to a window; hiding the bar is left to
     * the layout listener.
     */
    private fun hideInput() {
        var imm: InputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as (InputMethodManager);
        et_create_comment_community.requestFocus()
        if (et_create_comment_community.windowToken != null)
            imm.hideSoftInputFromWindow(et_create_comment_community.windowToken, 0);
    }

    /**
     * Written only by the global layout listener; read by close and touchListener.
     */
    private var keyboardVisible = false
    private var deleteDialog: AlertDialogBuilder? = null
    private var deleteMenu: CommentActionDialog? = null
    private var complainDialog: AlertDialogBuilder? = null
    private var complainMenu: CommentActionDialog? = null
    /**
     * Empty until onVideoIdChanged binds a video.
     */
    private var videoId: String = ""
    /**
     * Last total seen by the observer in loadData; only readable from outside.
     */
    var commentAmount: Long = 0
        private set
    /**
     * Target of the next reply, deletion or report.
     */
    private var selectedComment: Comment? = null
    /**
     * True from a reply start in updateComment until the next send, or until hideLoading clears a
     * previous reply target.
     */
    private var isReplying = false
    private var lastVisiblePosition = 0
    private var scrollListener: LoadMoreScrollListener? = null

    /**
     * Delegates.notNull throws IllegalStateException if this is read before setupRecyclerView
     * assigns it.
     */
    private var mAdapter: CommentAdapter by Delegates.notNull()

    /**
     * While the keyboard is shown, a touch outside the bar hides the keyboard and returns true;
     * otherwise returns false.
     */
    private val touchListener = object : TouchInterceptor {
        override fun onTouch(event: MotionEvent): Boolean {
            if (keyboardVisible)
                if (event != null && isTouchOutside(ll_comment_bar_comment_community, event)) {
                    hideInput()
                    return true
                }
            return false;
        }
    }

    /**
     * The view's bounds come from getLocationInWindow and its measured size. The comparisons are
     * strict, so a touch exactly on an edge counts as outside: with top 1800 and height 120,
     * y=1850 is inside but y=1800 is outside.
     */
    private fun isTouchOutside(view: View, ev: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        val left = location[0]
        val top = location[1]
        val right = left + view.measuredWidth
        val bottom = top + view.measuredHeight
        return !(ev.x > left && ev.x < right && ev.y > top && ev.y < bottom)
    }

    /**
     * Once resumed, a successful bindVideo empties the list and zeroes the total for the new
     * video; pending retries are cancelled whether or not it succeeds.
     */
    fun onVideoIdChanged(videoId: String) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            if (mViewModel.bindVideo(videoId)) {
                this.videoId = videoId
                rv_comment_community.scrollToPosition(0)
                mAdapter.submitList(null)
                mViewModel.getCommentTotal().value = 0
                LogUtil.debug("CommentFragment", "videoId:" + videoId)
            }
            DelayedTaskScheduler.getInstance().cancel()
        } else {
            // Not resumed yet: try again a little later
            DelayedTaskScheduler.getInstance().postDelayed(500L, { onVideoIdChanged(videoId) })
        }
    }

    companion object {
        fun newInstance(): CommentFragment {
            return CommentFragment()
        }
    }

    /**
     * Adds a 3 dp bottom gap to every item except the last: with 10 items, positions 0–8 get the
     * gap and 9 does not.
     */
    class CommentItemDecoration() : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val count = parent!!.adapter?.itemCount!!
            if (count > 0) {
                val cp = parent.getChildAdapterPosition(view)
                val lp = parent.adapter?.itemCount!!
                if (cp != lp - 1) {
                    rect?.bottom = DimenUtil.dpToPx(3.0f)
                }
            }
        }
    }
}
