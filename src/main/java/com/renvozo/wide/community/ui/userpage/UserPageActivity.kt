/*
 * Shows a user's profile header above a paged list of that user's works, fed by three LiveData
 * streams from a view model: user info, works and errors. onCreate reads the uid from the intent,
 * builds the views (owner and visitor get different toolbar actions), subscribes to the three
 * streams and only then starts the first load. Works updates carry an op code that chooses how the
 * adapter changes, and error codes choose between an empty view, an end-of-list footer and a
 * toast. For visitors, a report popup fades in and out and is dismissed by a press anywhere
 * outside it. The share dialog, loading view and permission requester are created on first use and
 * kept for reuse.
 */
package com.renvozo.wide.community.ui.userpage

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.renvozo.wide.community.ui.feed.UserVideoActivity
import com.renvozo.wide.community.ui.feed.widget.DonShareDialog
import com.renvozo.wide.community.ui.feed.widget.ShareItemEnum
import com.renvozo.wide.community.ui.report.ReportActivity
import com.renvozo.wide.community.ui.setting.SettingActivity
import com.renvozo.wide.community.ui.userinfo.UserInfoActivity
import com.renvozo.wide.community.ui.userpage.mvvm.UserPageRepository
import com.renvozo.wide.community.ui.userpage.mvvm.UserPageViewModel
import com.renvozo.wide.community.widget.loadindview.PLoadingView
import com.renvozo.wide.framework.db.entity.ErrorMsg
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity
import com.renvozo.wide.framework.db.entity.userpage.UserInfo
import com.renvozo.wide.framework.model.bean.ShareBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import unnamed.AccountHelper
import unnamed.AlertDialogBuilder
import unnamed.AppSessionCleaner
import unnamed.CommonUtil
import unnamed.FileCheckUtil
import unnamed.FrameworkActivity
import unnamed.LogUtil
import unnamed.NetworkUtils
import unnamed.PathUtil
import unnamed.PermissionRequester
import unnamed.R
import unnamed.SavePathHelper
import unnamed.ShareHelper
import unnamed.ToastUtils
import unnamed.TopSpacingDecoration
import unnamed.UserInfoItemBinding
import unnamed.UserPageContract
import unnamed.fadeOut
import unnamed.isFullyOpaque
import unnamed.isTouchInside
import unnamed.toggleFade

/**
 * User page
 */
class UserPageActivity : FrameworkActivity(), UserPageContract.UserPageListener {
    /**
     * Assigned in onCreate after initViews; the click and load-more listeners set up in initViews
     * read it only when they fire, which is after that assignment.
     */
    private lateinit var viewModel: UserPageContract.UserPageViewModel2
    /**
     * Null when the activity is started without the extra; start() always puts a value, using the
     * current user's uid when none is given.
     */
    private var uid: String? = null
    private var adapter: UserPageAdapter? = null
    /**
     * Header row inflated in initViews; the user-info observer pushes each new value into it.
     */
    private var headerBinding: UserInfoItemBinding? = null
    /**
     * Computed once in onCreate, before initViews, because it decides which toolbar buttons exist.
     */
    private var isSelf = false

    /**
     * Cached so every "no more data" error reuses one footer view.
     */
    private var footerView: View? = null
    /**
     * Created by onRefresh and dismissed by onLoadMore.
     */
    private var loadingDialog: AlertDialogBuilder? = null
    /**
     * Attached to the activity only the first time the offline state is shown.
     */
    private var loadingView: PLoadingView? = null
    /**
     * Built on the first onError call and shown again on later calls.
     */
    private var shareDialog: AlertDialogBuilder? = null
    /**
     * Created on the first save request; permission results are forwarded to it.
     */
    private var permissionRequester: PermissionRequester? = null

    /**
     * initViews runs before the observers are registered, so the adapter and the header binding
     * already exist when LiveData delivers values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_userpage_community)
        uid = intent.getStringExtra(EXTRA_UID)
        LogUtil.debug(TAG, "onCreate: mUid = @{$uid}")
        isSelf = AccountHelper.isCurrentUser(uid)
        initViews()
        val factory = UserPageViewModel.ViewModelFactory(this, application)
        viewModel = ViewModelProviders.of(this, factory).get(UserPageViewModel::class.java)

        viewModel.observeUserInfo(uid).observe(this, Observer { userInfo: UserInfo? ->
            LogUtil.debug(TAG, "updateUserInfo nickname = [" + userInfo?.nickname + "], uid =  [" + userInfo?.uid + "]")
            // A value with a null uid counts as "not loaded yet"; the no-network page is shown
            // only when the device is also offline, otherwise the screen just waits.
            if (userInfo?.uid == null) {
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showLoadingView()
                }
            } else {
                hideLoadingView()
            }
            // Null values reach the binding too, so the header can be cleared as well as filled.
            if (headerBinding != null) {
                headerBinding!!.setUserInfo(userInfo)
            }
        })
        viewModel.observeUserWorks().observe(this, Observer { wrapper: UserPageRepository.UserWorksWrapper? ->
            LogUtil.debug(TAG, "getUserWorksLiveData")
            // op: 0 replaces the list, 1 appends a page, 2 removes an item
            wrapper?.op?.apply {
                when (this) {
                    0 -> {
                        LogUtil.debug(TAG, "updateUserWorksLiveData OP_REPLACE size = " + wrapper.data.size)
                        hideLoadingView()
                        adapter?.setNewData(wrapper.data)
                    }
                    1 -> {
                        LogUtil.debug(TAG, "updateUserWorksLiveData OP_ADD size = " + wrapper.data.size)
                        hideLoadingView()
                        // Ends the pull-up spinner started by the load-more listener set in
                        // initRefreshLayout.
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout_userpage_community)!!.finishLoadMore()
                        adapter?.addData(wrapper.data)
                    }
                    2 -> {
                        LogUtil.debug(TAG, "updateUserWorksLiveData OP_REMOVE index = " + wrapper.extraData)
                        // The whole list is swapped in; extraData is only logged, not used to
                        // remove a single row.
                        adapter?.replaceData(wrapper.data)
                    }
                }
            }
        })
        viewModel.observeError().observe(this, Observer { errorMsg: ErrorMsg? ->
            errorMsg?.apply {
                // Every error ends any running load-more spinner, whatever its code.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout_userpage_community)!!.finishLoadMore()
                LogUtil.debug(TAG, "update worksErrorLiveData " + errorMsg.msg)
                when (errorMsg.code) {
                    // the user has no works
                    100 -> {
                        adapter?.setEmptyView(R.layout.layout_userpage_no_data_community)
                    }
                    // every page has been loaded
                    200 -> {
                        // Stops further load-more triggers; addFooterView gets the cached view
                        // from createFooterView.
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout_userpage_community)!!.setEnableLoadMore(false)
                        adapter?.addFooterView(createFooterView())
                    }
                    else -> {
                        ToastUtils.show(errorMsg.msg)
                    }
                }
            }
        })
        loadUserData()
    }

    /**
     * While the report popup is fully opaque, a press that starts outside it fades the popup out
     * and consumes the event, so the view underneath never sees that press.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN
            && findViewById<TextView>(R.id.tv_userpage_report_community)!!.isFullyOpaque()
            && !findViewById<TextView>(R.id.tv_userpage_report_community)!!.isTouchInside(ev)
        ) {
            findViewById<TextView>(R.id.tv_userpage_report_community)!!.fadeOut()
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Builds a new non-cancelable loading dialog on every call and replaces the stored reference.
     */
    override fun onRefresh() {
        loadingDialog = AlertDialogBuilder.Builder(this)
            .setStyle(R.style.DonStyle)
            .setMessage(R.string.loading_framework)
            .setType(2)
            .setCancelable(false)
            .build()
        loadingDialog?.show()
    }

    /**
     * Dismisses the dialog shown by onRefresh if it is still visible.
     */
    override fun onLoadMore() {
        if (loadingDialog?.isShowing()!!) {
            loadingDialog!!.dismiss()
        }
    }

    override fun onUserLoaded(msg: String) {
        ToastUtils.show(msg)
    }

    /**
     * Opens the share sheet for the path returned by viewModel.getUserId() and does nothing when
     * that path is null; once the dialog has been built, it is shown again instead of being
     * rebuilt.
     */
    override fun onError() {
        viewModel.getUserId()?.let { postPath ->
            if (shareDialog != null) {
                shareDialog?.show()
                return
            }
            val layoutInflater = layoutInflater
            val themeId = R.style.DonStyle
            DonShareDialog(layoutInflater, themeId).
                    setItemClickListener { shareItemEnum: ShareItemEnum ->
                        when (shareItemEnum) {
                            // Saving a picture needs storage permission first; the copy runs only
                            // from the grant callback.
                            ShareItemEnum.Picture -> {
                                showSavePermission(object : PermissionRequester.GrantCallback {
                                    override fun onGranted() {
                                        // The file gets a timestamped name under
                                        // SavePathHelper.savePath; with a clock value of 1234 it
                                        // becomes ".../WIDE_1234.jpg".
                                        val savePath =
                                            SavePathHelper.savePath + "/" + "WIDE_" +
                                                    System.currentTimeMillis() + ".jpg"
                                        FileCheckUtil.copyFile(postPath, savePath)
                                        // Scans the new file into the media store so it shows up
                                        // outside the app.
                                        CommonUtil.scanMediaFile(savePath)
                                        ToastUtils.show(R.string.save_success_framenwork)
                                    }
                                })
                            }
                            else -> {
                                // Every other item shares to the platform that item carries, with
                                // the path as the cover.
                                val shareBean = ShareBean().apply {
                                    platform = shareItemEnum.item
                                    coverPath = postPath
                                }
                                ShareHelper.shareToPlatformsNoCallback(this@UserPageActivity, shareBean)
                            }
                        }
                    }.also { themeDialog ->
                        AlertDialogBuilder.Builder(this)
                            .setType(6)
                            .setAnimIn(R.anim.push_bottom_in_framework)
                            .setAnimOut(R.anim.push_bottom_out_framework)
                            .setContent(themeDialog)
                            .setTag(themeDialog)
                            .build().also { dialog ->
                                shareDialog = dialog
                                themeDialog.filterShareItems(2)
                                shareDialog?.show()
                            }
                    }
        }
    }

    /**
     * Forwarding the result is what lets PermissionRequester fire the grant callback set in
     * showSavePermission; the spread copies the array into the Array<String> type it expects.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionRequester?.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppSessionCleaner.clean(true, true)
    }

    /**
     * Also the retry action of the loading view, so a retry repeats the same two calls in the same
     * order.
     */
    private fun loadUserData() {
        viewModel.setUserId(uid)
        viewModel.requestUserInfo(uid)
    }

    /**
     * Does nothing until the loading view exists, and changes it only while its no-network page is
     * showing.
     */
    private fun hideLoadingView() {
        loadingView?.apply {
            if (isNoNetworkShown()) {
                showContent()
            }
        }
    }

    /**
     * Listeners are attached once, on creation: retry reloads the user data, back closes the page.
     */
    private fun showLoadingView() {
        if (loadingView == null) {
            loadingView = PLoadingView.attachTo(this)
            loadingView?.setOnRetryClickListener { loadUserData() }
            loadingView?.setOnBackClickListener { finish() }
        }
        loadingView?.showNoNetwork()
    }

    /**
     * Inflated with no parent because the adapter attaches it as a footer.
     */
    private fun createFooterView(): View {
        if (footerView == null) {
            footerView = LayoutInflater.from(this).
                inflate(R.layout.layout_no_more_data_community, null, false)
            (footerView!!.findViewById<View>(R.id.tv_tips_msg_community) as
            TextView).text = getString(R.string.userpage_no_more_work_community)
        }
        return footerView!!
    }

    /**
     * Owners get settings and share buttons; visitors get a menu button that toggles the report
     * popup, which is made visible but starts fully transparent.
     */
    private fun initViews() {
        findViewById<View>(R.id.iv_userpage_back_community)!!.setOnClickListener { finish() }
        if (isSelf) {
            findViewById<View>(R.id.iv_userpage_set_community)!!.visibility = View.VISIBLE
            findViewById<View>(R.id.iv_userpage_share_community)!!.visibility = View.VISIBLE
            findViewById<View>(R.id.iv_userpage_set_community)!!.setOnClickListener {
                SettingActivity.start(this) }
            findViewById<View>(R.id.iv_userpage_share_community)!!.setOnClickListener {
                // The share button passes the uid to viewModel.setUserName.
                uid?.let { userId -> viewModel.setUserName(userId) } }
        } else {
            findViewById<View>(R.id.iv_userpage_menu_more)!!.visibility = View.VISIBLE
            findViewById<View>(R.id.tv_userpage_report_community)!!.visibility = View.VISIBLE
            findViewById<View>(R.id.tv_userpage_report_community)!!.alpha = 0f
            findViewById<View>(R.id.iv_userpage_menu_more)!!.setOnClickListener {
                findViewById<View>(R.id.tv_userpage_report_community)!!.toggleFade() }
            findViewById<View>(R.id.tv_userpage_report_community)!!.setOnClickListener {
                // Taps on the popup while it is not fully opaque are ignored, so a half-faded or
                // hidden popup cannot open the report screen.
                if (it.isFullyOpaque()) {
                    it.fadeOut()
                    uid?.let { userId -> ReportActivity.start(this, 1, userId) }
                }
            }
        }
        initRefreshLayout()
        val context = this
        // Inflated without a parent; the adapter adds its root as the list header below.
        headerBinding = DataBindingUtil.inflate(
            LayoutInflater.from(context), R.layout.layout_userpage_header_community, null, false)
        headerBinding?.apply {
            root.findViewById<TextView>(R.id.tv_userpage_name_community)!!.run {
                typeface = PathUtil.getTypeface()
                // For owners, the name and the avatar share one listener that opens
                // UserInfoActivity with the current user-info value; nothing opens before that
                // value has loaded.
                if (isSelf) {
                    View.OnClickListener {
                        viewModel.observeUserInfo(uid).value?.let { UserInfoActivity.
                            start(this@UserPageActivity, it) } }.let {
                        setOnClickListener(it)
                        root.findViewById<View>(R.id.iv_userpage_avatar_community)!!.setOnClickListener(it)
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_userpage_community)!!.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // setHeaderAndEmpty(true) keeps the profile header visible when the empty view from error
        // 100 is set.
        adapter = UserPageAdapter().also {
            it.addHeaderView(headerBinding!!.root)
            it.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
            it.setNotDoAnimationCount(2)
            it.setHeaderAndEmpty(true)
            // Takes the adapter itself, so clicks read the adapter's current list at tap time.
            it.onItemClickListener = UserWorkClickListener(it, this)
            it.bindToRecyclerView(findViewById(R.id.rv_userpage_community))
        }
        findViewById<RecyclerView>(R.id.rv_userpage_community)!!.addItemDecoration(TopSpacingDecoration())
    }

    /**
     * Pull-down refresh is off; only load-more remains, fired automatically near the end of the
     * list, and each trigger calls viewModel.refresh().
     */
    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout_userpage_community)!!.setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout_userpage_community)!!.setEnableAutoLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout_userpage_community)!!.setEnableOverScrollBounce(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout_userpage_community)!!.setEnableOverScrollDrag(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout_userpage_community)!!.setEnablePureScrollMode(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout_userpage_community)!!.setOnLoadMoreListener { viewModel.refresh() }
    }

    /**
     * Each call replaces the grant callback, so only the latest request's callback runs when
     * permission is granted.
     */
    private fun showSavePermission(callback: PermissionRequester.GrantCallback) {
        if (permissionRequester == null) {
            permissionRequester = PermissionRequester(this)
        }
        permissionRequester?.apply {
            setNotifyMessageResId(R.string.sdcard_permission_tips_framework)
            setGrantCallback(callback)
            requestPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        }
    }

    /**
     * Opens UserVideoActivity with the whole list and the tapped position; the call needs
     * activity.uid to be non-null and the adapter's data to be a java.util.ArrayList of
     * RecommendEntity.
     */
    private class UserWorkClickListener(
        private val pageAdapter: UserPageAdapter,
        private val activity: UserPageActivity
    ) : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            UserVideoActivity.start(
                activity, activity.uid!!,
                pageAdapter.data as
                        java.util.ArrayList<RecommendEntity>, position,
                activity.viewModel.getUserName()
            )
        }
    }

    companion object {
        private const val TAG = "UserPageActivity"
        private const val EXTRA_UID = "extra_uid"

        /**
         * A null or empty uid falls back to the current user's uid, so start(context) opens the
         * caller's own page.
         */
        fun start(context: Context, uid: String? = null) {
            context.startActivity(Intent(context, UserPageActivity::class.java).apply {
                putExtra(EXTRA_UID,
                    if (TextUtils.isEmpty(uid)) AccountHelper.getCurrentUid() else uid)
            })
        }
    }
}
