/*
 * Runs a chat-style feedback screen: a message list, a text box with a send button, and
 * pull-to-refresh that asks the presenter to load messages. The activity is the view side of
 * FeedbackContract, and its presenter is a FeedbackViewModel obtained through ViewModelProviders.
 * The presenter calls back into showMsg, showMsgs, appendMsgs, refreshMsgs, updateMsg and
 * showReplacedMsg, which hand the data to FeedbackAdapter. onCreate must build the views first,
 * then the presenter, then the adapter, because the adapter reads the presenter's message list and
 * is attached to rvMsg. Only after that does it start the first load.
 */
package com.renvozo.wide.community.ui.feedback

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast

import com.renvozo.wide.community.ui.feedback.mvvm.FeedbackViewModel
import com.renvozo.wide.community.ui.feedback.widget.FbRecyclerView
import com.renvozo.wide.framework.db.entity.feedback.FeedbackMsg

import `in`.srain.cube.views.ptr.PtrFrameLayout

import kotlin.math.abs

import unnamed.AlertDialogBuilder
import unnamed.CommonUtil.Companion as DeviceUtil
import unnamed.FeedbackAdapter
import unnamed.FeedbackContract
import unnamed.FrameworkActivity
import unnamed.KeyboardUtil
import unnamed.LengthLimitFilter
import unnamed.LoadingHeaderView
import `in`.srain.cube.views.ptr.PtrHandler
import unnamed.R
import unnamed.StorageSpaceGuard
import android.arch.lifecycle.ViewModelProviders

class FeedbackActivity : FrameworkActivity(), FeedbackContract.FeedbackView {

    companion object {
        /**
         * Sets the window flags on the caller's window before launching. With a null window it
         * only starts the activity.
         */
        fun start(context: Context, window: Window?) {
            applyImmersiveFlags(window)
            val intent = Intent(context, FeedbackActivity::class.java)
            context.startActivity(intent)
        }

        @SuppressLint("InlinedApi")
        private fun applyImmersiveFlags(window: Window?) {
            // Acts only on a non-null window below Android N. Before Lollipop the status bar is
            // made translucent, because statusBarColor exists only from API 21. From Lollipop on,
            // the translucent flag is cleared and the colour is set to transparent instead.
            if (window != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    window.statusBarColor = Color.TRANSPARENT
                }

                val decorView = window.decorView
                // Full-screen layout with the navigation bar hidden in sticky immersive mode
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
        }
    }

    private lateinit var rvMsg: FbRecyclerView
    private lateinit var ptrFrameLayout: PtrFrameLayout
    private lateinit var refreshHeaderView: LoadingHeaderView
    private lateinit var etMsg: EditText
    private lateinit var btnSendMsg: Button
    private lateinit var msgAdapter: FeedbackAdapter
    private lateinit var rootLayout: RelativeLayout
    private lateinit var msgLayoutManager: LinearLayoutManager
    private lateinit var presenter: FeedbackContract.FeedbackPresenter
    /**
     * Navigation bar height, read in initViews. The size listener uses it to tell a navigation bar
     * change apart from a keyboard change.
     */
    private var softKeyInset = 0
    /**
     * Shared by the list and the top bar to close the soft keyboard when the user touches outside
     * it.
     */
    private val touchListener = object : View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (KeyboardUtil.isKeyboardVisible()) {
                    KeyboardUtil.hideKeyboard(this@FeedbackActivity)
                }
            }
            // Returning false leaves the event unconsumed, so the list still scrolls and child
            // views still receive clicks.
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor(Color.TRANSPARENT)
        initViews()
        presenter = createPresenter()
        initAdapter()
        presenter.loadInitialMsgs()
    }

    override fun needsFullscreen(): Boolean {
        return false
    }

    /**
     * The contract callbacks from here to showReplacedMsg pass their data straight to the adapter.
     * How each one adds, merges, sets or replaces list contents is decided there.
     */
    override fun showMsg(msg: FeedbackMsg) {
        msgAdapter.addMsg(msg)
    }

    override fun showMsgs(msgs: ArrayList<FeedbackMsg>) {
        msgAdapter.addMsgs(msgs)
    }

    override fun appendMsgs(msgs: ArrayList<FeedbackMsg>) {
        msgAdapter.mergeMsgs(msgs)
    }

    override fun refreshMsgs(msgs: ArrayList<FeedbackMsg>) {
        msgAdapter.setMsgs(msgs)
    }

    /**
     * scrollToPosition only brings the last item into view, and it can stay partly hidden below
     * the edge. If it is not completely visible, its view's overflow is measured and scrolled
     * away.
     */
    override fun scrollToBottom() {
        val position = msgAdapter.itemCount - 1

        rvMsg.scrollToPosition(position)
        if (!isAtBottom()) {
            val view = msgLayoutManager.findViewByPosition(position)
            // The view can be null when the item has not been laid out yet, and then only the
            // first scroll happens.
            if (view != null) {
                val itemBottom = view.bottom
                val rvBottom = rvMsg.height

                // The item's bottom being below the list's bottom gives a positive delta. For
                // example, 1100 - 1000 scrolls by 100, moving content up so the last item sits
                // flush with the list's bottom edge.
                if (itemBottom > rvBottom) {
                    rvMsg.scrollBy(0, (itemBottom - rvBottom))
                }
            }
        }
    }

    override fun updateMsg(feedbackMsg: FeedbackMsg) {
        msgAdapter.updateMsg(feedbackMsg)
    }

    override fun showReplacedMsg(update: FeedbackMsg?, add: FeedbackMsg?) {
        msgAdapter.replaceMsg(update, add)
    }

    /**
     * This is the only refreshComplete call in the activity, so the pull-to-refresh header stops
     * here.
     */
    override fun showEmpty() {
        ptrFrameLayout.refreshComplete()
    }

    /**
     * runOnUiThread runs the action at once when already on the main thread; otherwise it posts
     * it, so presenter callbacks from background work reach the views safely.
     */
    override fun postAction(action: () -> Unit) {
        runOnUiThread(action)
    }

    override fun showToast(i: Int) {
        Toast.makeText(this, getString(i), Toast.LENGTH_SHORT).show()
    }

    /**
     * True only when the last adapter item is fully visible. With 10 items, a last fully visible
     * index of 9 gives true and 8 gives false. NO_POSITION, meaning nothing is fully visible,
     * counts as not at the bottom.
     */
    private fun isAtBottom(): Boolean {
        val findLastCompletelyVisibleItemPosition = msgLayoutManager.findLastCompletelyVisibleItemPosition()

        if (findLastCompletelyVisibleItemPosition == RecyclerView.NO_POSITION) {
            return false
        }
        return findLastCompletelyVisibleItemPosition == msgAdapter.itemCount - 1
    }


    private fun createPresenter(): FeedbackContract.FeedbackPresenter {
        // ViewModelProviders keeps one FeedbackViewModel per activity across configuration
        // changes, so a recreated activity gets the same presenter and message list.
        return ViewModelProviders.of(this, FeedbackViewModel.Factory(this, application)).get(FeedbackViewModel::class.java)
    }

    @SuppressLint("InlinedApi")
    private fun initViews() {
        setContentView(R.layout.activity_feed_back_community)

        // Each `!!` throws at once if the layout lacks the ID, rather than failing later.
        rootLayout = findViewById<RelativeLayout>(R.id.community_feedback_root_rl)!!
        findViewById<View>(R.id.iv_back_feedback_community)!!.setOnClickListener {
            onBackPressed()
        }

        etMsg = findViewById<EditText>(R.id.et_feedback_msg_community)!!
        // Assigning the array replaces any filters from the layout. Input is capped at 400 by
        // LengthLimitFilter, and a toast is shown when it reports an overflow.
        etMsg.filters = arrayOf<InputFilter>(
                LengthLimitFilter(
                        400,
                        object : LengthLimitFilter.OverflowListener {
                            override fun onLimitExceeded() {
                                Toast.makeText(this@FeedbackActivity,
                                        getString(R.string.input_length_limit_feedback_community),
                                        Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                )
        )

        etMsg.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            // Send is enabled only when the trimmed text is non-empty, so a message of only spaces
            // keeps it disabled.
            override fun afterTextChanged(editable: Editable) {
                val curMsg = editable.toString()
                val msg = curMsg.trim()
                btnSendMsg.isEnabled = msg.isNotEmpty()
            }
        })
        btnSendMsg = findViewById<Button>(R.id.btn_send_message_feedback_community)!!
        // Starts disabled because the box starts empty and the watcher fires only on later edits.
        btnSendMsg.isEnabled = false
        btnSendMsg.setOnClickListener {
            // Repeated taps rejected by isFastClick are dropped before any storage check.
            if (isFastClick()) {
                return@setOnClickListener
            }
            // The send work runs only inside the StorageSpaceGuard callback. The text is read and
            // trimmed there, and the trimmed form is what gets sent. The field is cleared before
            // sendText is called.
            StorageSpaceGuard.checkStorageSpace(this@FeedbackActivity) {
                val curMsg = etMsg.text.toString()
                val msg = curMsg.trim()
                // The send button normally can't fire with blank text, but this non-cancelable
                // dialog still covers that case.
                if (TextUtils.isEmpty(msg)) {
                    AlertDialogBuilder.Builder(this@FeedbackActivity)
                        .setDimAmount(0.5f)
                        .setTheme(R.style.DonStyle)
                        .message(R.string.alert_empty_msg_feedback_community)
                        .setCancelable(false)
                        .create()
                        .show()
                } else {
                    etMsg.setText("")
                    presenter.sendText(msg)
                }
            }
        }

        rvMsg = findViewById<FbRecyclerView>(R.id.rv_msg_feedback_community)!!
        msgLayoutManager = LinearLayoutManager(this@FeedbackActivity)
        rvMsg.layoutManager = msgLayoutManager

        ptrFrameLayout = findViewById<PtrFrameLayout>(R.id.ptr_frame_feedback_community)!!
        refreshHeaderView = LoadingHeaderView(this@FeedbackActivity)
        ptrFrameLayout.headerView = refreshHeaderView
        ptrFrameLayout.addPtrUIHandler(refreshHeaderView)
        ptrFrameLayout.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(
                ptrFrameLayout: PtrFrameLayout,
                content: View,
                header: View
            ): Boolean {
                // A pull is allowed only when the list cannot scroll further up, that is, when its
                // first item is at the top.
                return !rvMsg.canScrollVertically(-1)
            }

            override fun onRefreshBegin(ptrFrameLayout: PtrFrameLayout) {
                presenter.loadMsgs()
            }
        })

        softKeyInset = DeviceUtil.getNavigationBarHeight()
        rvMsg.setOnSizeChangedListener(object : FbRecyclerView.OnSizeChangedListener {
            override fun onSizeChanged(
                w: Int,
                h: Int,
                oldw: Int,
                oldh: Int
            ) {
                // Keep the last message visible when the list shrinks, unless only the navigation bar changed
                if (oldw == 0 || oldh == 0 || oldh < h) {
                    return
                }
                // The first layout (old size 0) and any growth return early. A shrink of exactly
                // the navigation bar height, for example 1800 to 1674 with an inset of 126, is
                // ignored. A larger shrink, such as 1800 to 1100 when the keyboard opens, scrolls
                // to the last message.
                if (softKeyInset != 0 && abs(oldh - h) == softKeyInset) {
                    return
                }
                scrollToBottom()
            }
        })
    }

    private fun initAdapter() {
        // Built on the presenter's own list, which is why createPresenter must run first.
        msgAdapter = FeedbackAdapter(this@FeedbackActivity, presenter.getMsgs())
        msgAdapter.setResendListener(object : FeedbackAdapter.ResendListener {
            // Returns true only when the message is handed to the presenter. It returns false on a
            // fast repeat tap, empty content or no network connection, after showing a dialog or
            // toast for the last two.
            override fun onResend(feedbackMsg: FeedbackMsg): Boolean {
                if (isFastClick()) {
                    return false
                }
                if (TextUtils.isEmpty(feedbackMsg.content)) {
                    AlertDialogBuilder.Builder(this@FeedbackActivity)
                        .setDimAmount(0.5f)
                        .setTheme(R.style.DonStyle)
                        .message(R.string.alert_empty_msg_feedback_community)
                        .setCancelable(false)
                        .create()
                        .show()
                    return false
                }
                if (!DeviceUtil.isNetworkConnected()) {
                    showToast(R.string.network_connect_lost_framenwork)
                    return false
                }
                presenter.sendMsg(feedbackMsg)
                return true
            }
        })
        rvMsg.adapter = msgAdapter

        // The list and the top bar share the same listener, so touching either one closes an open
        // keyboard.
        rvMsg.setOnTouchListener(touchListener)
        findViewById<View>(R.id.rl_top_feedback_community)!!.setOnTouchListener(touchListener)
    }

}
