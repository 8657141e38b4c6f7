/*
 * Shows a recorded video in a player boxed to a 2.35 width-to-height ratio and drives it through
 * export and publish. onCreate reads the intent extras, hands them to PreviewVideoViewModel
 * together with the player container, and then sizes the player once the first layout pass has
 * run. The view model reports back through the PreviewContract.Callback2 methods; these swap the
 * export and publish fragments into one shared container and show or hide a loading dialog. A
 * playState LiveData sets the subtitle switch icon. The videoBroken flag, set by onClose, stops
 * later lifecycle calls from reaching the view model.
 */
package com.renvozo.wide.videotool.ui.preview

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcelable
import android.support.annotation.StringRes
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.renvozo.wide.framework.model.AsideEffectEntity
import com.renvozo.wide.framework.model.bean.VideoInfo
import com.renvozo.wide.videotool.model.RecordEntity
import com.renvozo.wide.videotool.ui.camera.CameraActivity
import com.renvozo.wide.videotool.ui.preview.mvvm.PreviewVideoViewModel
import unnamed.AlertDialogBuilder
import unnamed.BaseMVEditorActivity
import unnamed.DeviceUtils
import unnamed.ExportPreviewFragment
import unnamed.LoadingDonView
import unnamed.LogUtil
import unnamed.MVEditor
import unnamed.PermissionRequester
import unnamed.PreviewContract
import unnamed.PreviewOptionUtils
import unnamed.PublishPreviewFragment
import unnamed.R
import unnamed.StorageSpaceGuard
import unnamed.ToastUtil
import unnamed.ToastUtils

/**
 * 视频预览界面
 */
class PreviewVideoActivity : BaseMVEditorActivity(), View.OnClickListener, PreviewContract.Callback2 {

    /**
     * Created in initPlayer, so every method that touches it must run after onCreate has reached
     * that point.
     */
    private lateinit var mViewModel: PreviewVideoViewModel

    /**
     * 视频导出进度
     */
    private var mExportFragment: ExportPreviewFragment? = null
    /**
     * Built on the first showLoading call and reused after that; while it is showing,
     * onBackPressed ignores the back key.
     */
    private var mLoadingDialog: AlertDialogBuilder? = null

    /**
     * 申请权限帮助类
     */
    private var mHelper: PermissionRequester? = null

    /**
     * Never changed in this class, so setup always receives 0 as the mode.
     */
    private var mMode = 0
    /**
     * Used only when there is no video info: back then reopens CameraActivity before finishing.
     */
    private var isFromRestore: Boolean = false
    /**
     * Optional; when present, back and onClose both open FakePreviewActivity with it.
     */
    private var mVideoInfo : VideoInfo ?= null

    /**
     * Both lateinit fields are filled in parseIntent, which must run before initPlayer passes them
     * to setup.
     */
    private lateinit var mRecordEntities: ArrayList<RecordEntity>
    private lateinit var mAsideEffect: AsideEffectEntity
    private var fontRatio = 0f
    /**
     * Set to true only in onClose. From then on play, pause and release are skipped and
     * createPlayer returns null.
     */
    private var videoBroken = false
    /**
     * Both subtitle branches in the playState observer clear this flag and never set it again, so
     * the first state 2 or 3 is silent and only later changes show a tip.
     */
    private var mSubtitleEnabled = true

    /**
     * The order matters: parseIntent fills the fields that initPlayer hands to setup, and
     * initViews observes the view model that initPlayer creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_video_videotool)
        // 解析意图参数
        parseIntent()
        // 初始化播放器
        initPlayer()
        initViews()
    }

    /**
     * The three lifecycle overrides forward to the view model only while the video is not marked
     * broken.
     */
    override fun onResume() {
        super.onResume()
        if (!videoBroken) {
            mViewModel.play()
        }
    }

    override fun onPause() {
        super.onPause()
        if (!videoBroken) {
            mViewModel.pause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!videoBroken) {
            mViewModel.release()
        }
    }

    /**
     * Forwards results to the permission helper so that its grant callback can run the pending
     * export action.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (null != mHelper) {
            mHelper!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Supplies the player to the base editor activity, or null once the video is marked broken.
     */
    override fun createPlayer(): MVEditor? {
        return if (videoBroken) null else mViewModel.player
    }

    /**
     * The export fragment is created and given a bitmap only on the first call; later calls reuse
     * it without updating the bitmap. Committing with state loss allowed lets the swap go through
     * even after the state has been saved.
     */
    override fun onBitmapReady(bitmap: Bitmap?) {
        if (null == mExportFragment) {
            mExportFragment = ExportPreviewFragment.create()
            mExportFragment?.setPreviewBitmap(bitmap)
        }

        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.alpha_in_framework, 0)
                .replace(R.id.fl_export_frag_video_preview_videotool, mExportFragment!!, "ExportVideoFragment")
                .commitNowAllowingStateLoss()
    }

    /**
     * Requires a prior onBitmapReady call, because that call is the only place the export fragment
     * is created.
     */
    override fun onPublish() {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(0, R.anim.alpha_out_framework)
                .remove(mExportFragment!!)
                .commitNowAllowingStateLoss()
    }

    /**
     * Progress that arrives while the export fragment is absent or hidden is dropped.
     */
    override fun onProgress(total: Long, curr: Long) {
        if (null != mExportFragment && mExportFragment!!.isVisible) {
            mExportFragment!!.setExportProgress(total, curr)
        }
    }

    /**
     * Replaces whatever occupies the shared container, normally the export fragment, with a new
     * publish fragment that carries the view model's cover bitmap.
     */
    override fun showPublishFragment() {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.alpha_in_framework, 0)
                .replace(R.id.fl_export_frag_video_preview_videotool, PublishPreviewFragment.create().apply {
                    setCoverBitmap(mViewModel.getCoverBitmap())
                }, "PublishVideoFragment")
                .commitNowAllowingStateLoss()
    }

    /**
     * Posted to the UI thread so the view model can call this from any thread. The dialog cannot
     * be cancelled by the user.
     */
    override fun showLoading() {

        runOnUiThread {
            if (null == mLoadingDialog) {
                mLoadingDialog = AlertDialogBuilder.Builder(this@PreviewVideoActivity)
                        .setStyle(6)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setContent(LoadingDonView(this@PreviewVideoActivity, -0x1, 40f, 40f))
                        .build()
            }
            if (!mLoadingDialog!!.isShowing()) {
                mLoadingDialog?.show()
            }
        }
    }

    /**
     * Does nothing if showLoading never built the dialog.
     */
    override fun onComplete() {

        runOnUiThread { mLoadingDialog?.dismiss() }
    }

    /**
     * Returns early whenever isFastClick reports true. A null view throws at the !!.
     */
    override fun onClick(v: View?) {
        if (isFastClick()) {
            return
        }
        when (v!!.id) {
            R.id.iv_back_video_preview_videotool -> {
                // 点击返回按钮
                onBackPressed()
            }
            // Export runs only after the storage space check passes and both storage permissions
            // are granted.
            R.id.tv_export_video_preview_videotool -> {
                // 点击导出按钮
                withStoragePermission {
                    mViewModel.export(this)
                }
            }
            R.id.iv_subtitles_switch_video_preview_videotool -> {
                mViewModel.togglePlay()
            }
        }
    }

    /**
     * The broken flag is set before finish, so the onPause and onDestroy calls that follow skip
     * the view model.
     */
    override fun onClose() {
        videoBroken = true
        onError(R.string.video_has_been_broken_videotool)
        mVideoInfo?.let {
            FakePreviewActivity.start(this, null, mAsideEffect, it)
        }
        finish()
    }

    override fun onError(resId: Int) {
        runOnUiThread(ToastRunnable(resId))
    }

    /**
     * Checked in order: a showing loading dialog swallows the key; with neither fragment present
     * the activity navigates away itself; otherwise super handles the key.
     */
    override fun onBackPressed() {
        // 如果正在触发dialog,则无区分直接return
        if (mLoadingDialog != null && mLoadingDialog!!.isShowing()) {
            return
        }
        // 如果当前不在导出界面和发布界面,则返回到上一页
        if (!hasFragment(ExportPreviewFragment::class.java)
                && !hasFragment(PublishPreviewFragment::class.java)) {
            mVideoInfo?.let {
                FakePreviewActivity.start(this, null, mAsideEffect, it)
            }?: run {
                if (isFromRestore) {
                    CameraActivity.start(this@PreviewVideoActivity, mAsideEffect, true, false)
                    overridePendingTransition(R.anim.push_left_in_framework, R.anim.push_right_out_framework)
                }
            }
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Clears the restore state on every exit path, including back, onClose and the system
     * finishing the activity.
     */
    override fun finish() {
        super.finish()
        PreviewOptionUtils.clearRestoreState()
    }

    /**
     * 解析意图
     */
    private fun parseIntent() {
        // The aside effect is read with no null fallback, so startPreview must always put it. The
        // record list may be null when started with a null list, and an empty list is used then.
        mRecordEntities = intent.getParcelableArrayListExtra("key_record_entities") ?: ArrayList()
        // There is no fallback here, so a missing extra throws and the activity cannot start.
        // fontRatio defaults to 0.
        mAsideEffect = intent.getParcelableExtra("key_aside_effect")!!
        fontRatio = intent.getFloatExtra("key_font_ratio", 0f)
        isFromRestore = intent.getBooleanExtra("key_is_from_restore", false)

        LogUtil.debug("PreviewVideoActivity", "getArgs->mRecordEntities:"
                + mRecordEntities + " mAsideEffect:" + mAsideEffect + " "
                + "fontRatio：" + fontRatio + " isFromRestore:" + isFromRestore)

        // Stored under KEY_VIDEO_PATH and holds a VideoInfo; it stays null when the launcher
        // passed none.
        mVideoInfo = intent.getParcelableExtra("KEY_VIDEO_PATH")
    }

    /**
     * 初始化视频播放器
     */
    private fun initPlayer() {
        // 初始化viewModel
        mViewModel = ViewModelProviders.of(this, PreviewVideoViewModel.Factory(this, application))
                .get(PreviewVideoViewModel::class.java)
        val flPlayerContainer =
                this.findViewById<FrameLayout>(R.id.fl_player_container_video_preview_videotool)!!
        // The container is found before setup because the view model attaches its player to it.
        mViewModel.setup(flPlayerContainer, this, mRecordEntities,
                mAsideEffect, fontRatio, mMode)
        unregisterHandler()
    }

    /**
     * 初始化控件参数
     */
    private fun initViews() {
        // Stops here if onClose already fired during setup.
        if (videoBroken) return
        val rootView = this.findViewById<ConstraintLayout>(R.id.cl_root_video_preview_videotool)!!
        // Width and height are 0 until the first layout, so the sizing waits for that pass.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.
        OnGlobalLayoutListener {

            // Guards against repeated callbacks that arrive before the removal below takes effect.
            private var hasExed = false

            override fun onGlobalLayout() {
                if (hasExed) return
                hasExed = true
                val rootHeight = findViewById<ConstraintLayout>(R.id.cl_root_video_preview_videotool)!!.height
                val rootWidth = findViewById<ConstraintLayout>(R.id.cl_root_video_preview_videotool)!!.width
                LogUtil.debug("PreviewVideoActivity", "initViews called onGlobalLayout -> rootHeight" + rootHeight
                        + " rootWidth" + rootWidth)
                val playerHeight = layoutPlayer(rootWidth, rootHeight)

                // Subtitles are sized to the final player height, not to the root height.
                mViewModel.generateSubtitles(playerHeight)
                findViewById<ConstraintLayout>(R.id.cl_root_video_preview_videotool)!!
                        .viewTreeObserver
                        .removeOnGlobalLayoutListener(this)
            }

        })
        // States: 1 hides the subtitle switch, 2 shows the on icon, 3 shows the off icon; any
        // other value or null changes nothing.
        mViewModel.playState.observe(this, object : Observer<Int> {
            override fun onChanged(state: Int?) {
                onSubtitleState(state)
            }

            fun onSubtitleState(state: Int?) {
                if (null == state) return
                if (state == 1) {
                    val ivSwitch = findViewById<ImageView>(R.id
                            .iv_subtitles_switch_video_preview_videotool)!!
                    ivSwitch.visibility = View.GONE
                } else if (state == 2) {
                    // 预览界面打开字幕
                    if (mSubtitleEnabled) {
                        mSubtitleEnabled = false
                    } else {
                        showTip(R.string.subtitle_on_preview_videotool)
                    }
                    val ivSwitch = findViewById<ImageView>(R.id
                            .iv_subtitles_switch_video_preview_videotool)!!
                    ivSwitch.setImageResource(R.drawable.selector_subtitle_on_preview_videotool)

                } else if (state == 3) {
                    // 预览界面关闭字幕
                    if (mSubtitleEnabled) {
                        mSubtitleEnabled = false
                    } else {
                        showTip(R.string.subtitle_off_preview_videotool)
                    }
                    val ivSwitch = findViewById<ImageView>(R.id
                            .iv_subtitles_switch_video_preview_videotool)!!
                    ivSwitch.setImageResource(R.drawable.selector_subtitle_off_preview_videotool)
                }
            }
        })
        findViewById<ImageView>(R.id.iv_back_video_preview_videotool)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_export_video_preview_videotool)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_subtitles_switch_video_preview_videotool)!!.setOnClickListener(this)
    }

    /**
     * Fits a 2.35:1 player inside the root with centred margins. Example, if 46dp is 138 px: a
     * root of 2340×1080 gives a height of 804 and a width of 1889.4, which fits, so the margins
     * are 138 top and bottom and 225 left and right. With a root 1600 wide the width does not fit,
     * so the height becomes 1600/2.35 ≈ 680.85, the top and bottom margins are (1080−680.85)/2 →
     * 199 and the side margins are 0.
     */
    private fun layoutPlayer(rootWidth: Int, rootHeight: Int): Int {
        // 上下的间距
        val minSpacing = DeviceUtils.dpToPx(46f)
        // 播放器高度
        val playerHeight = rootHeight - minSpacing * 2
        // 播放器宽度
        val playerWidth = playerHeight * 2.35f
        // 上下间距
        val topBottomSpacing: Int
        // 左右间距
        val leftRightSpacing: Int
        if (playerWidth <= rootWidth) {
            topBottomSpacing = ((rootHeight - playerHeight) / 2f).toInt()
            leftRightSpacing = ((rootWidth - playerWidth) / 2f).toInt()
        } else {
            topBottomSpacing = ((rootHeight - rootWidth / 2.35f) / 2f).toInt()
            leftRightSpacing = 0
        }
        val params = findViewById<FrameLayout>(R.id.fl_player_container_video_preview_videotool)!!
                .layoutParams as ConstraintLayout.LayoutParams
        params.leftMargin = leftRightSpacing
        params.rightMargin = leftRightSpacing
        params.topMargin = topBottomSpacing
        params.bottomMargin = topBottomSpacing
        findViewById<FrameLayout>(R.id.fl_player_container_video_preview_videotool)!!.layoutParams = params
        // The result is derived from the truncated margins, so 1080 − 2×199 = 682, not 680.85.
        return rootHeight - topBottomSpacing * 2
    }

    /**
     * Builds a fixed-style toast on the UI thread, with a minimum size of 152×40dp and bold,
     * spaced 14sp text.
     */
    private fun showTip(@StringRes resId: Int) {
        runOnUiThread {
            val toastConfig = ToastUtil.ToastConfig()
            val resources = applicationContext.resources
            toastConfig.minWidth = DeviceUtils.dpToPx(applicationContext, 152f)
            toastConfig.minHeight = DeviceUtils.dpToPx(applicationContext, 40f)
            toastConfig.text = resources.getString(resId)
            toastConfig.textSize = 14f
            toastConfig.fakeBold = true
            toastConfig.letterSpacing = 1.8f
            ToastUtil.show(toastConfig)
        }
    }

    /**
     * Looks up the description field in the activity's view tree, so it must be attached when this
     * runs; otherwise the !! throws.
     */
    fun publishVideo() {
        val content = findViewById<EditText>(R.id.et_desc_publish_preview_videotool)!!
        mViewModel.publish(this, content.text.toString())
    }

    /**
     * The space check comes first, then the permission request; the action runs only from
     * onGranted. The helper is reused, but each call replaces its grant callback.
     */
    private fun withStoragePermission(action: () -> Unit) {
        StorageSpaceGuard.checkStorageSpace(this) {
            if (mHelper == null) {
                mHelper = PermissionRequester(this)
            }
            mHelper?.apply {
                setNotifyMessageResId(R.string.sdcard_permission_tips_framework)
                setGrantCallback(object : PermissionRequester.GrantCallback {
                    override fun onGranted() {
                        action()
                    }
                })
                requestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
    }

    /**
     * Wraps the resource id so that onError can post the toast to the UI thread.
     */
    private class ToastRunnable(@field:StringRes @param:StringRes
                                private val resId: Int) : Runnable {

        override fun run() {
            ToastUtils.show(resId)
        }
    }

    companion object {

        /**
         * Sends the arguments to FakePreviewActivity rather than to this activity.
         */
        fun startFakePreview(activity: Activity,
                             recordEntities: ArrayList<RecordEntity>,
                             asideEffect: AsideEffectEntity,
                             videoInfo: VideoInfo,
                             fontRatio: Float = 0.049242426f) {
            FakePreviewActivity.start(activity, recordEntities, asideEffect, videoInfo, fontRatio)

        }

        /**
         * 启动预览界面
         */
        fun startPreview(activity: Activity,
                         list: ArrayList<RecordEntity>?,
                         asideEffect: AsideEffectEntity,
                         info: VideoInfo?,
                         fontRatio: Float,
                         isFromRestore: Boolean = false) {

            // A null list is allowed here because parseIntent falls back to an empty list.
            val intent = Intent(activity, PreviewVideoActivity::class.java)
            intent.putParcelableArrayListExtra("key_record_entities", list)
            intent.putExtra("key_aside_effect", asideEffect)
            info?.let {
                // Cast to Parcelable so that putExtra picks the Parcelable overload; the extra is
                // left out when info is null.
                intent.putExtra("KEY_VIDEO_PATH", it as Parcelable)
            }
            intent.putExtra("key_font_ratio", fontRatio)
            intent.putExtra("key_is_from_restore", isFromRestore)

            activity.startActivity(intent)
        }
    }
}
