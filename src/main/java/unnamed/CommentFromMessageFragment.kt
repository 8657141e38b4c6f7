/*
 * Shows a paged list of comments for the id passed as "reply_comment_id", and a text bar for
 * replying that rises above the soft keyboard. onCreate reads that id; loadData binds the layout,
 * creates the view model, wires the list and count observers, registers the touch interceptor with
 * MessageActivity, and starts loadVideoComments. loadVideoComments retries until the fragment is
 * RESUMED. keyboardShown is set and cleared by the global layout listener and read by both touch
 * handlers. replyComment is the shared target for replying, deleting and reporting.
 */
package unnamed

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.arch.paging.PagedList
import android.databinding.DataBindingUtil
import android.support.text.emoji.widget.EmojiEditText
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputFilter
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.renvozo.wide.community.ui.comment.mvvm.CommentViewModel
import com.renvozo.wide.community.ui.login.LoginActivity
import com.renvozo.wide.community.ui.message.MessageActivity
import com.renvozo.wide.community.ui.report.ReportActivity
import com.renvozo.wide.community.ui.userpage.UserPageActivity
import com.renvozo.wide.framework.db.entity.comment.Comment
import kotlin.properties.Delegates

class CommentFromMessageFragment : LazyLoadFragment(), CommentContract.CommentView {

    /**
     * Set in setupComments; Delegates.notNull makes any read before that throw.
     */
    private var mAdapter: CommentAdapter by Delegates.notNull()

    private lateinit var mViewModel: CommentViewModel

    /**
     * Filled in onCreate from the arguments and passed to loadVideoComments as the id to bind.
     */
    private var replyCommentId = ""
    /**
     * The comment last picked by updateComment or canDelete; deleteComment, the report button and
     * createComment all take its id from here.
     */
    private var replyComment: Comment? = null

    /**
     * True until the first list emission, so the automatic reply to the top comment happens once.
     */
    private var autoScroll = true

    /**
     * Set when the layout listener sees the keyboard covering more than 100dp, and cleared once
     * the gap falls back to 100dp or less.
     */
    private var keyboardShown = false

    /**
     * Each menu/dialog pair is built lazily on first use and then reused.
     */
    private var deleteMenu: CommentActionDialog? = null
    private var deleteDialog: AlertDialogBuilder? = null
    private var complainMenu: CommentActionDialog? = null
    private var complainDialog: AlertDialogBuilder? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_comment_from_message_community
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // newInstance always stores this key; a fragment created without it throws here because of
        // the two non-null assertions.
        replyCommentId = arguments!!.getString("reply_comment_id")!!
    }

    /**
     * Undoes the addListener call in loadData so MessageActivity no longer routes touches to a
     * destroyed fragment.
     */
    override fun onDestroy() {
        val activity = activity
        if (activity is MessageActivity) {
            activity.removeListener(touchListener)
        }
        super.onDestroy()
    }

    override fun loadData() {
        // Any touch on the root closes an open keyboard, and returning true consumes every touch,
        // whether or not the keyboard was open.
        view?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (keyboardShown) {
                    hideSoftInputMethod()
                }
                return true
            }
        })
        val rflRootLayout = requireView().findViewById<View>(R.id.fl_root_comment_bar_comment_community) as FrameLayout
        rflRootLayout.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        // The binding may be null; ValueObserver tolerates that and simply skips the count update.
        val binding: CommentBinding? = DataBindingUtil.bind(view!!)
        binding?.view = this
        mViewModel = createViewModel()
        setupComments()
        // The total count goes through ValueObserver into the binding, so a null count is shown as
        // 0.
        mViewModel.getCommentTotal().observe(this, ValueObserver(binding))

        val activity = activity
        if (activity is MessageActivity) {
            activity.addListener(touchListener)
        }

        val etCreateComment = requireView().findViewById<View>(R.id.et_create_comment_community) as EmojiEditText
        // Caps input at 300; overflow does not throw but shows a toast.
        etCreateComment.filters = arrayOf<InputFilter>(
                LengthLimitFilter(300, object : LengthLimitFilter.OverflowListener {
                    override fun onLimitExceeded() {
                        ToastUtils.show(resources.getString(R.string.over_num_of_word_comment_community))
                    }
                })
        )
        // Both branches return true, so the IME action is always reported as handled; a send goes
        // through showLoading.
        requireView().findViewById<EmojiEditText>(R.id.et_create_comment_community)!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.action == KeyEvent.KEYCODE_ENTER)) {
                    showLoading()
                }
                return true
            }
        })
        // Runs after setupComments so the adapter and observers exist before the view model is
        // bound to the id.
        loadVideoComments(replyCommentId)
        adjustBarWidth()
    }

    override fun onDestroyView() {
        // Called before super so requireView still finds the view; the listener is removed so it
        // stops reading views of a torn-down layout.
        val rflRootLayout = requireView().findViewById<View>(R.id.fl_root_comment_bar_comment_community) as FrameLayout
        rflRootLayout.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        super.onDestroyView()
    }

    override fun close() {
        // This guard and the same guard in the other view callbacks skip work while the fragment
        // is below STARTED, so no UI or dialog is touched then.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            return
        }
        val activity = activity
        if (activity is MessageActivity) {
            activity.onBackPressed()
        }
    }

    override fun hideLoading() {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            return
        }
        showCommentBar()
    }

    override fun updateComment(comment: Comment) {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            return
        }
        // Tapping one's own comment opens the delete menu; tapping another user's comment prepares
        // a reply. In both cases the comment becomes replyComment.
        if (comment.user.uid == AccountHelper.uid) {
            if (deleteDialog == null) {
                createDeleteDialog()
            }
            deleteDialog!!.show()
        } else {
            // The draft is kept only when the same comment is tapped again; switching to a new
            // target clears it.
            if (replyComment == null || replyComment!!.id != comment.id) {
                val etCreateComment = requireView().findViewById<View>(R.id.et_create_comment_community) as EmojiEditText
                etCreateComment.getText().clear()
            }
            // Hint is the reply prefix string followed by the nickname, e.g. prefix plus "Ann".
            val etHint = StringBuilder()
                    .append(resources.getString(R.string.reply_hint_comment_community))
                    .append(comment.user.nickName)
                    .toString()
            val etCreateComment = requireView().findViewById<View>(R.id.et_create_comment_community) as EmojiEditText
            etCreateComment.setHint(etHint)
            showCommentBar()
        }
        replyComment = comment
    }

    /**
     * Sends the current text through the view model with the reply target's id and an empty first
     * argument.
     */
    override fun showLoading() {
        val text = requireView().findViewById<View>(R.id.et_create_comment_community) as EmojiEditText
        val comment = text.text.toString()
        mViewModel.createComment("", comment, replyComment?.id.toString())
        // Clearing and hiding the keyboard happen only for non-blank text, 200ms after the send is
        // handed to the view model.
        if (!(requireView().findViewById<View>(R.id.et_create_comment_community) as EmojiEditText).text.toString().isBlank()) {
            requireView().findViewById<View>(R.id.ll_comment_bar_comment_community)!!.postDelayed({
                requireView().findViewById<EmojiEditText>(R.id.et_create_comment_community)!!.getText().clear()
                hideSoftInputMethod()
            }, 200)
        }
    }

    override fun showComment(comment: Comment) {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            return
        }
        val activity = activity ?: return
        UserPageActivity.start(activity, comment.user.uid)
    }

    override fun removeComment(comment: Comment) {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            return
        }
        // Logged-in users have the item updated through the view model and adapter; others are
        // sent to login.
        if (AccountHelper.isLogin()) {
            mViewModel.updateCommentItem(comment, mAdapter)
        } else {
            val activity = activity ?: return
            LoginActivity.start(activity)
        }
    }

    /**
     * Returns true on every path, including when the fragment is below STARTED or the activity is
     * gone.
     */
    override fun canDelete(comment: Comment): Boolean {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            return true
        }
        if (AccountHelper.isLogin()) {
            // Stored before the ownership check, so the report button later reports this comment.
            replyComment = comment
            if (comment.user.uid != AccountHelper.uid) {
                showComplainDialog()
            }
        } else {
            val activity = activity ?: return true
            LoginActivity.start(activity)
        }
        return true
    }

    /**
     * complainMenu and complainDialog are set together in createComplainDialog, so a null menu
     * means the dialog is not built yet.
     */
    fun showComplainDialog() {
        if (complainMenu == null) {
            createComplainDialog()
        }
        complainDialog!!.show()
    }

    /**
     * Deletes whichever comment updateComment or canDelete stored last.
     */
    fun deleteComment() {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            return
        }
        mViewModel.deleteComment(replyComment?.id.toString())
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation {
        if (enter) {
            return AnimationUtils.loadAnimation(activity, R.anim.push_right_in_framework)
        }
        return AnimationUtils.loadAnimation(activity, R.anim.push_left_out_framework)
    }

    /**
     * The factory receives 1; the meaning of that argument is defined inside
     * CommentViewModel.Factory.
     */
    private fun createViewModel(): CommentViewModel {
        return ViewModelProviders.of(this,
                CommentViewModel.Factory(1)
        ).get(CommentViewModel::class.java)
    }

    // keeps the comment bar above the soft keyboard and hides it once the keyboard is gone
    private val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener =
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // getWindowVisibleDisplayFrame gives the part of the window the keyboard does
                    // not cover. diff is how much of the root height lies below that area, e.g.
                    // root 2000px and visible bottom 1200px give diff 800.
                    val rect = Rect()
                    requireView().findViewById<View>(R.id.fl_root_comment_bar_comment_community)!!.getWindowVisibleDisplayFrame(rect)
                    val etText = requireView().findViewById<View>(R.id.et_create_comment_community)!!
                    val rootView = etText.rootView
                    val diff = rootView.height - rect.bottom
                    LogUtil.debug("CommentFromMsgFragment", "rect.bottom:" + rect.bottom)
                    if (diff > DeviceUtils.dp2px(100f)) {
                        val xy = IntArray(2)
                        requireView().findViewById<View>(R.id.fl_root_comment_bar_comment_community)!!.getLocationInWindow(xy)
                        // requireY is how far the bar's bottom edge sits below the visible bottom.
                        // For example, bar top 1700 + height 150 − bottom 1200 = 650, and
                        // scrolling the content by 650 brings the bar's bottom to the keyboard's
                        // top edge.
                        val requireY = xy[1] + requireView().findViewById<View>(R.id.fl_root_comment_bar_comment_community)!!.getHeight() - rect.bottom
                        requireView().findViewById<View>(R.id.fl_root_comment_bar_comment_community)!!.scrollTo(0, requireY)
                        keyboardShown = true
                    } else {
                        // With no keyboard, the content returns to its resting position.
                        requireView().findViewById<View>(R.id.fl_root_comment_bar_comment_community)!!.scrollTo(0, 0)
                    }
                    // The bar is hidden only when the keyboard was seen open and the covered gap
                    // is now at or below the 100dp threshold. The 200ms delay lets the layout settle
                    // first, and the hint is cleared so the next open does not show a stale reply
                    // target.
                    if (diff <= DeviceUtils.dp2px(100f) && keyboardShown) {
                        requireView().findViewById<View>(R.id.fl_root_comment_bar_comment_community)!!.postDelayed(object : Runnable {
                            override fun run() {
                                // The view may be gone after the 200ms wait, so the task exits
                                // quietly instead of calling requireView.
                                val root = view ?: return
                                val llCommentBar = root.findViewById<View>(R.id.ll_comment_bar_comment_community) as LinearLayout
                                llCommentBar.visibility = View.GONE
                                val etCreateComment = root.findViewById<View>(R.id.et_create_comment_community) as EmojiEditText
                                etCreateComment.hint = ""
                            }
                        }, 200)
                        keyboardShown = false
                    }
                }
            }

    private fun setupComments() {
        // The second argument is the adapter's callback for paging in more items through the view
        // model.
        mAdapter = CommentAdapter(this, {
            mViewModel.loadMore()
        })

        val recyclerView = requireView().findViewById<View>(R.id.rv_comment_community) as RecyclerView
        // Adds a 3dp gap below every row except the last.
        recyclerView.addItemDecoration(ItemSpacingDecoration())
        recyclerView.setLayoutManager(LinearLayoutManager(activity))
        recyclerView.setAdapter(mAdapter)

        mViewModel.getCommentList().observe(this, object : Observer<PagedList<Comment>?> {
            override fun onChanged(comments: PagedList<Comment>?) {
                mAdapter.submitList(comments)

                // on the first load, open a reply to the top comment.
                if (autoScroll) {
                    recyclerView.postDelayed(object : Runnable {
                        override fun run() {
                            if (comments != null && comments.size > 0) {
                                // Opens a reply to the first comment, which fills the hint and
                                // raises the keyboard.
                                updateComment(comments[0]!!)
                            }
                        }
                    }, 200)
                    autoScroll = false
                }

                // When the view model's count is 1 and more than 5 items are present, the list
                // jumps back to the top after 200ms.
                if (mViewModel.getCommentCount() == 1) {
                    recyclerView.postDelayed(object : Runnable {
                        override fun run() {
                            if (comments != null && comments.size > 5) {
                                recyclerView.scrollToPosition(0)
                            }
                        }
                    }, 200)
                }
                // Marks loading complete 300ms after each emission, so the adapter's status
                // observer sees it after the list has been submitted.
                recyclerView.postDelayed(object : Runnable {
                    override fun run() {
                        mViewModel.setLoadStatus(LoadStatus.complete)
                    }
                }, 300)
            }
        })
        // Every status change is forwarded to the adapter.
        mViewModel.getLoadStatus().observe(this, object : Observer<LoadStatus?> {
            override fun onChanged(status: LoadStatus?) {
                mAdapter.setStatus(status)
            }
        })
    }

    private fun createDeleteDialog() {
        val inflater = LayoutInflater.from(context)
        // The delete menu's confirm button deletes replyComment and then dismisses the menu.
        deleteMenu = CommentActionDialog(inflater, 0)
        val confirmView = deleteMenu!!.confirmButton
        confirmView?.text = context?.resources?.getString(R.string.delete_comment_community)
        deleteMenu!!.confirmButton?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        deleteComment()
                        deleteMenu!!.dismiss()
                    }
                })

        // activity!! makes building the dialog throw if the fragment is detached.
        deleteDialog = AlertDialogBuilder.Builder(activity!!)
                .setTheme(6)
                .setDimAmount(0.5f)
                .setEnterAnimation(R.anim.dialog_in_comment_community)
                .setExitAnimation(R.anim.dialog_out_comment_community)
                .setContent((deleteMenu)!!)
                .setCancelable(true)
                .build()
    }

    private fun createComplainDialog() {
        val inflater = LayoutInflater.from(context)
        complainMenu = CommentActionDialog(inflater, 0)
        val confirmView = complainMenu!!.confirmButton
        confirmView?.text = context?.resources?.getString(R.string.complain_comment_community)
        complainMenu!!.confirmButton?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val id = replyComment?.id
                        // Opens the report screen with type 3 and the stored comment's id as text.
                        ReportActivity.start(context!!, 3, id.toString())
                        complainMenu!!.dismiss()
                    }
                })
        complainDialog = AlertDialogBuilder.Builder(activity!!)
                .setTheme(6)
                .setDimAmount(0.5f)
                .setEnterAnimation(R.anim.dialog_in_comment_community)
                .setExitAnimation(R.anim.dialog_out_comment_community)
                .setContent((complainMenu)!!)
                .setCancelable(true)
                .build()
    }

    /**
     * Sets the bar width to the display width in pixels from WindowManager, e.g. a display 1080px
     * wide gives a 1080px bar.
     */
    private fun adjustBarWidth() {
        val llCommentBar = requireView().findViewById<LinearLayout>(R.id.ll_comment_bar_comment_community)!!
        val lp = llCommentBar.layoutParams
        val wm = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        wm.defaultDisplay.getSize(point)
        lp.width = point.x
        requireView().findViewById<LinearLayout>(R.id.ll_comment_bar_comment_community)!!.layoutParams = lp
    }

    private fun showCommentBar() {
        val llCommentBar = requireView().findViewById<LinearLayout>(R.id.ll_comment_bar_comment_community)!!
        llCommentBar.visibility = View.VISIBLE
        // The bar is made visible and the edit text focused before showSoftInput, because the
        // keyboard attaches to the focused view.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        (requireView().findViewById<EmojiEditText>(R.id.et_create_comment_community)!!).requestFocus()
        imm.showSoftInput(requireView().findViewById<EmojiEditText>(R.id.et_create_comment_community)!!, 0)
    }

    private fun hideSoftInputMethod() {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        (requireView().findViewById<EmojiEditText>(R.id.et_create_comment_community)!!).requestFocus()
        val llCreateComment = requireView().findViewById<View>(R.id.et_create_comment_community) as EmojiEditText
        // Without a window token there is nothing to hide from, so the call is skipped.
        if (llCreateComment.windowToken != null) {
            imm.hideSoftInputFromWindow(llCreateComment.windowToken, 0)
        }
    }

    /**
     * MessageActivity passes touches here. The listener returns true only when the keyboard is
     * open and the touch lies outside the bar, and then it hides the keyboard.
     */
    private val touchListener: TouchInterceptor = object : TouchInterceptor {
        override fun onTouch(ev: MotionEvent): Boolean {
            if (!keyboardShown || ev == null) {
                return false
            }
            val commentBar = requireView().findViewById<LinearLayout>(R.id.ll_comment_bar_comment_community)!!
            if (!isTouchOutside(commentBar, ev)) {
                return false
            }
            hideSoftInputMethod()
            return true
        }
    }

    /**
     * Compares the event's x and y with the bar's window position and measured size. The
     * comparisons are strict, so a point exactly on an edge counts as outside.
     */
    private fun isTouchOutside(view: View, event: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        val left = location[0]
        val top = location[1]
        val right = left + view.getMeasuredWidth()
        val bottom = top + view.getMeasuredHeight()
        val x = event.x
        val y = event.y
        return if (x > left && x < right && y > top && y < bottom) {
            false
        } else {
            true
        }
    }

    private class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        /**
         * With 4 items, positions 0 to 2 get a 3dp bottom offset and position 3 gets none. An
         * empty adapter gets no offsets.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val itemCount = parent?.adapter?.itemCount
            if (itemCount!! > 0) {
                val position = parent!!.getChildAdapterPosition(view)
                if (position != parent.adapter?.itemCount!! - 1 && outRect != null) {
                    outRect.bottom = DeviceUtils.dip2px(3f)
                }
            }
        }
    }

    private class ValueObserver(private val binding: CommentBinding?) : Observer<Long?> {
        override fun onChanged(value: Long?) {
            dispatchValue(value)
        }

        private fun dispatchValue(value: Long?) {
            binding?.setCommentCount(value ?: 0)
        }

    }

    /**
     * When RESUMED, bindVideo returning true resets the view: scroll to top, clear the adapter,
     * zero the total. Otherwise it asks DelayedTaskScheduler to call this again every 500ms, and
     * cancel() is called on it once RESUMED is reached.
     */
    private fun loadVideoComments(videoId: String) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            if (mViewModel.bindVideo(videoId)) {
                requireView().findViewById<RecyclerView>(R.id.rv_comment_community)!!.scrollToPosition(0)
                mAdapter.submitList(null)
                mViewModel.getCommentTotal().value = 0L
                LogUtil.debug("CommentFromMsgFragment", "videoId:" + videoId + ", token:" + AccountHelper.token)
            }
            DelayedTaskScheduler.getInstance().cancel()
        } else {
            DelayedTaskScheduler.getInstance().postPeriodic(500, { loadVideoComments(videoId) })
        }
    }

    override fun onLazyLoad() {}

    companion object {

        /**
         * Stores the id under the same key that onCreate reads.
         */
        fun newInstance(replyCommentId: String): CommentFromMessageFragment {
            val bundle = Bundle()
            bundle.putString("reply_comment_id", replyCommentId)
            val commentFragment = CommentFromMessageFragment()
            commentFragment.arguments = bundle
            return commentFragment
        }
    }
}
