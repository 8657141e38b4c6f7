/*
 * Drives the overlay controls of the camera recording screen. It inflates a data-bound layout,
 * wires click, touch and record-button callbacks, and forwards user actions to a host activity
 * captured in onAttach and to a CameraView supplied through setView. Record-state events from the
 * view are forwarded to the take-video progress bar. The bar's controller callbacks then set the
 * binding's mode (0 to 3), toggle the import button and stop or advance recording at the limit.
 * setView and the other binding users need mBinding, so they must run after onCreateView.
 */
package com.renvozo.wide.videotool.ui.camera

import android.Manifest
import android.arch.lifecycle.Observer
import android.content.Context
import android.databinding.DataBindingUtil
import android.graphics.Point
import android.graphics.RectF
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.renvozo.wide.videotool.component.filter.FilterLayout
import com.renvozo.wide.videotool.component.filter.data.entity.ColorFilterEntity
import com.renvozo.wide.videotool.model.SpeedMode
import com.renvozo.wide.videotool.ui.camera.entity.CameraRestoreEntity
import com.renvozo.wide.videotool.ui.camera.entity.RecordCode
import com.renvozo.wide.videotool.ui.camera.entity.RecordStateEntity
import com.renvozo.wide.videotool.ui.camera.widget.RecordButton
import com.renvozo.wide.videotool.ui.camera.widget.TakeVideoBarView
import java.util.concurrent.atomic.AtomicLong
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.fragment_camera_ui_videotool.*
import unnamed.CameraContract
import unnamed.CameraOptionHolder
import unnamed.CameraRecordBinding
import unnamed.LazyLoadFragment
import unnamed.LogUtil
import unnamed.PermissionRequester
import unnamed.R
import unnamed.StorageSpaceGuard
import unnamed.fadeIn
import unnamed.fadeOut
import unnamed.hideChildren
import unnamed.isFullyOpaque
import unnamed.isTouchInside
import unnamed.showChildren

/**
 * Serves at once as presenter for the camera host and view, as filter-layout callback and as
 * record-button listener, so many overrides here are called by those collaborators rather than by
 * the fragment.
 */
class CameraUIFragment : LazyLoadFragment(), View.OnClickListener, CameraContract.CameraPresenter, FilterLayout.Callback2, RecordButton.RecordListener {

    /**
     * Host activity, set only when the attached context implements CameraHost and cleared on
     * detach, so every use goes through a safe call.
     */
    private var listener: CameraContract.CameraHost? = null
    /**
     * Assigned in setView; until then, filter, focus, speed and record-time calls are silently
     * skipped.
     */
    private var viewModel: CameraContract.CameraView? = null
    /**
     * Created on the first storage request and kept so onRequestPermissionsResult can forward
     * results to it.
     */
    private var permissionHelper: PermissionRequester? = null
    /**
     * Delegates.notNull throws IllegalStateException if this is read before onCreateView assigns
     * it.
     */
    private var mBinding by Delegates.notNull<CameraRecordBinding>()
    /**
     * Uptime of the last accepted "next" action, used by onNextClicked as its own 560 ms debounce.
     */
    private val lastClickTime2 = AtomicLong()

    companion object {
        private const val TAG = "CameraUIFragment"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_camera_ui_videotool
    }

    /**
     * 数据绑定
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with attachToRoot false; the returned root is handed back for the framework to
        // attach.
        mBinding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)

        return mBinding.root
    }

    /**
     * The default filter comes from CameraOptionHolder when the host preview is ready, otherwise
     * from the host's asideEffect filter id. With no host, the filter layout keeps its own
     * default. The bar controller, view tags and click listeners are then bound.
     */
    override fun loadData() {
        LogUtil.debug(TAG, "initView ")

        val fl = fl_filter_camera_videotool
        fl.setCallback(this)

        val host = listener
        if (host != null) {
            if (host.isPreviewReady()) {
                fl.setDefaultFilterId(CameraOptionHolder.getCameraFilter())
            } else {
                fl.setDefaultFilterId(host.asideEffect.filterId)
            }
        }

        bindTakeVideoBar()
        setViewTags()
        bindClickListeners()
    }

    override fun onLazyLoad() {
        LogUtil.debug(TAG, "lazyLoad")
    }

    /**
     * 把context对象转换成对应Listener对象
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        LogUtil.debug(TAG, "onAttach context = [" + context + "]")
        // A context that does not implement CameraHost leaves listener null instead of failing.
        if (context is CameraContract.CameraHost) {
            listener = context
        }
    }

    /**
     * 解除Listener绑定
     */
    override fun onDetach() {
        super.onDetach()
        LogUtil.debug(TAG, "onDetach")

        listener = null
    }

    override fun onFilterSnapped(layout: FilterLayout, entity: ColorFilterEntity) {
        // The snapped filter entity goes to the view; before setView it is dropped.
        viewModel?.setColorFilter(entity)
    }

    override fun onPause() {
        super.onPause()

        // Any ongoing take is stopped whenever the fragment pauses.
        record_btn_camera_videotool.stopRecord()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Before the first storage request permissionHelper is null and the results are ignored.
        permissionHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onClick(view: View) {
        // Views that are hidden or mid-fade, and so not fully opaque, ignore clicks.
        if (!view.isFullyOpaque()) return
        //删除按钮不受此限制
        if (isClickThrottled() && view.id != R.id.iv_delete_camera_videotool) {
            return
        }
        when (view.id) {
            R.id.iv_back_camera_videotool -> {
                tvb_progress_camera_videotool.cancelDeleting()
                listener?.resetState()
            }
            R.id.iv_import_camera_videotool -> {
                tvb_progress_camera_videotool.cancelDeleting()

                // Import runs in a chain: permission grant, then a storage-space check, then the
                // host call with the text-size ratio; if a step does not pass, the later steps
                // never run.
                requestStoragePermission(object : PermissionRequester.GrantCallback {
                    override fun onGranted() {
                        checkStorageSpace {
                            listener?.setFilterAlpha(computeTextSizeRatio())
                        }
                    }
                })
            }

            R.id.iv_filter_camera_videotool -> {
                fl_filter_camera_videotool.fadeIn()
            }

            R.id.iv_speed_camera_videotool -> {
                // Fully opaque counts as shown; any other alpha, including mid-fade, opens the
                // panel.
                ll_speed_layout_camera_videotool.let {
                    if (it.isFullyOpaque()) {
                        hideSpeedLayout()
                    } else {
                        showSpeedLayout()
                    }
                }
            }
            R.id.iv_switch_camera_videotool -> {
                viewModel?.hideRecordView()
            }
            R.id.tv_speed_x1_camera_videotool -> {
                setSpeedMode(SpeedMode.Normal)
            }
            R.id.tv_speed_x3_camera_videotool -> {
                setSpeedMode(SpeedMode.Quick)
            }
            R.id.tv_speed_dot2_camera_videotool -> {
                setSpeedMode(SpeedMode.Slow)
            }
            R.id.iv_delete_camera_videotool -> {
                tvb_progress_camera_videotool.deleteLastSection()
            }
            R.id.tv_next_camera_videotool -> {
                onNextClicked()
            }
            // Bottom-bar clicks are accepted but do nothing.
            R.id.fl_bottombar_camera_videotool -> {}
            else -> return
        }
    }

    /**
     * While recording, sends the mask rectangle and root size to the view, then hides the root's
     * children. When recording stops, refreshes the view, shows the children and sets mode 3 again
     * if the bar is full.
     */
    override fun setRecordingState(recording: Boolean) {
        mBinding.mirrored = recording
        if (recording) {
            viewModel?.setFocusArea(getMaskRect(), getPreviewSize())
            bindingRootGroup?.hideChildren()
        } else {
            viewModel?.refreshView()
            bindingRootGroup?.showChildren()
            if (isMaxReached) {
                mBinding.mode = 3
            }
        }
    }

    override val canSwitchCamera: Boolean
        get() {
            // True only for the front camera while the bar is not full; false when no view is set.
            return viewModel?.isFrontCamera() == true && !isMaxReached
        }

    override val isMaxReached: Boolean
        get() {
            return tvb_progress_camera_videotool.isMaxReached
        }


    /**
     * Ignored unless resumed. Example: accepted taps at uptime 1000 and 1400 give d=400, so the
     * second is skipped; a tap at 1600 gives d=600 and passes. Since lastClickTime2 starts at 0,
     * the first tap passes once uptime exceeds 560 ms.
     */
    override fun onNextClicked() {
        if (!isResumed) return

        //点击下一步的时候如果处于删除状态，立即结束删除状态
        tvb_progress_camera_videotool.cancelDeleting()
        val d = SystemClock.uptimeMillis() - lastClickTime2.get()
        LogUtil.debug(TAG, "onNextButtonClick diff=$d")
        if (d > 560L) {
            lastClickTime2.set(SystemClock.uptimeMillis())
            listener?.setSpeedRate(computeTextSizeRatio())
        }
    }

    /**
     * 检查存储空间
     */
    override fun checkStorageSpace(action: () -> Unit) {
        // Without an activity the action never runs.
        val activity = activity
        if (activity != null) {
            StorageSpaceGuard.checkStorageSpace(activity, action)
        }
    }

    /**
     * The speed panel closes even while recording; only the filter scroll is blocked.
     */
    override fun onFilterPrevious() {
        hideSpeedLayout()
        //是否正在录制
        if (isRecordButtonRecording) {
            return
        }
        fl_filter_camera_videotool.scrollToPrevious()
    }

    override fun onFilterNext() {
        hideSpeedLayout()
        //是否正在录制
        if (isRecordButtonRecording) {
            return
        }
        fl_filter_camera_videotool.scrollToNext()
    }

    /**
     * The position is passed to locateToFilterId as a filter id.
     */
    override fun setFilterIndex(position: Int) {
        fl_filter_camera_videotool.locateToFilterId(position)
    }

    override fun hideFilters() {
        fl_filter_camera_videotool.fadeOut()
    }

    /**
     * 绑定CameraContract.CameraView并观察数据
     */
    override fun setView(viewModel: CameraContract.CameraView) {
        // The view is stored first so the observers below and later calls use it; the binding
        // receives its speed and lyric observables.
        this.viewModel = viewModel
        this.viewModel?.let {
            //倍速模式
            mBinding.scale = it.getSpeedObservable()
            //唱词
            mBinding.lrc = it.getLrcObservable()
        }

        //录制状态改变的监听
        this.viewModel?.observeRecordState(this, Observer<RecordStateEntity> {
            if (it != null) {
                when (it.code) {
                    RecordCode.OnStart -> {
                        tvb_progress_camera_videotool.startSection()
                    }
                    RecordCode.OnRecording -> {
                        val recordedTime = it.recordedTime
                        if (recordedTime != null) {
                            val videoDuration = recordedTime.toLong()
                            tvb_progress_camera_videotool.onTimeTick(videoDuration)
                        }
                    }
                    RecordCode.OnSuccess -> {
                        LogUtil.debug(TAG, "onViewModelCreated recordSuccess isMaxRecordTime=" + it.isMaxRecordTime)
                        tvb_progress_camera_videotool.stopCurrentSection(it.isMaxRecordTime, true)
                    }
                    RecordCode.OnFailed -> {
                        LogUtil.debug(TAG, "onViewModelCreated recordFailed=" + it.isMaxRecordTime)
                        tvb_progress_camera_videotool.stopCurrentSection(it.isMaxRecordTime, false)
                    }
                }
            }
        })

        //继续拍摄
        this.viewModel?.observeCameraRestore(this, Observer<CameraRestoreEntity> { range ->
            if (range != null) {
                val recordedSectionList = range.sectionList
                tvb_progress_camera_videotool.setSelectionList(recordedSectionList)
            }
        })
    }


    /**
     * Has side effects: cancels delete mode and stops an active take. Returns true only when a
     * take was stopped.
     */
    override fun isRecording(): Boolean {
        //是否正在录制
        tvb_progress_camera_videotool.cancelDeleting()
        return if (isRecordButtonRecording) {
            record_btn_camera_videotool.stopRecord()
            true
        } else false
    }

    /**
     * The progress bar's section list serves as the record stamps.
     */
    override fun getRecordStamps(): ArrayList<Long> {
        return tvb_progress_camera_videotool.selectionList
    }

    /**
     * Acts only on ACTION_DOWN. Returns true, and closes the panel, when the speed panel is open
     * and the touch falls outside it.
     */
    override fun onTouchDown(event: MotionEvent?): Boolean {
        event ?: return false
        if (event.action != MotionEvent.ACTION_DOWN) return false

        //倍速调节布局是否展开？
        val showSpeedLayout = ll_speed_layout_camera_videotool.isFullyOpaque()

        //触摸点不在倍速调节VIEW上且布局已展开
        val pressSpeedBtn = !ll_speed_layout_camera_videotool.isTouchInside(event) && showSpeedLayout

        if (pressSpeedBtn) {
            hideSpeedLayout()
        }
        return pressSpeedBtn
    }

    /**
     * Acts only on ACTION_DOWN, and ignores touches on the filter button. Closes the open filter
     * list when the touch is outside the filter layout or lands on the next, record or delete
     * button. Example: a touch on the record button inside the layout makes the inner AND false
     * and its negation true, so the list fades out and true is returned.
     */
    override fun onTouchMove(event: MotionEvent?): Boolean {
        event ?: return false
        if (event.action != MotionEvent.ACTION_DOWN) return false

        //点击区在滤镜按钮上，不用判断，让它自己处理
        if (iv_filter_camera_videotool.isTouchInside(event)) {
            return false
        }

        //滤镜布局是否展开？
        val showFilter = fl_filter_camera_videotool.getRecyclerView().isFullyOpaque()

        //触摸点在滤镜VIEW上，且不在“下一步”、录制、删除按钮上时不收起
        val pressFilterBtn = !(fl_filter_camera_videotool.isTouchInside(event) &&
                //触摸点是否在”下一步“按钮上
                !tv_next_camera_videotool.isTouchInside(event) &&
                //触摸点是否在录制按钮上
                !record_btn_camera_videotool.isTouchInside(event) &&
                //触摸点是否在删除按钮上
                !iv_delete_camera_videotool.isTouchInside(event)) && showFilter


        if (pressFilterBtn) {
            fl_filter_camera_videotool.fadeOut()
        }
        return pressFilterBtn
    }

    override fun onTouchUp(event: MotionEvent?): Boolean {
        event ?: return false

        // Reports only whether the up event lands on the back button.
        return iv_back_camera_videotool.isTouchInside(event)
    }

    private fun setSpeedMode(mode: SpeedMode) {
        // The speed mode's value is sent as progress before the panel closes.
        viewModel?.setProgress(mode.value)
        hideSpeedLayout()
    }

    /**
     * 获取遮罩显示区域在父布局中的矩形
     */
    private fun getMaskRect(): RectF {
        // Offsets the mask's display rectangle by the mask view's position. Example: a view at
        // left 0, top 100 with displayRect (0, 50, 1080, 1970) gives RectF(0, 150, 1080, 2070).
        val displayRect = rmv_mask_camera_videotool.displayRect
        val maskView = rmv_mask_camera_videotool
        val maskLeft = maskView.left + displayRect.left
        val maskTop = maskView.top + displayRect.top
        val maskRight = displayRect.width() + maskLeft
        val maskBottom = displayRect.height() + maskTop
        return RectF(maskLeft, maskTop, maskRight, maskBottom)
    }

    /**
     * 获取根布局的宽高
     */
    private fun getPreviewSize(): Point {
        return Point(mBinding.root.width, mBinding.root.height)
    }

    /**
     * 歌词字号与遮罩显示区域高度的比例，高度无效时为0
     */
    private fun computeTextSizeRatio(): Float {
        // Example: textSize 48 px over a display height of 1920 gives 0.025. A height of zero or
        // less returns 0 and avoids dividing by it.
        val displayHeight = rmv_mask_camera_videotool.displayRect.height()
        return if (displayHeight > 0) {
            val textView1 = tv_lrccn_camera_videotool
            (textView1.textSize / displayHeight)
        } else 0f

    }

    private fun bindClickListeners() {
        iv_back_camera_videotool.setOnClickListener(this)
        iv_import_camera_videotool.setOnClickListener(this)
        iv_filter_camera_videotool.setOnClickListener(this)
        iv_speed_camera_videotool.setOnClickListener(this)
        iv_switch_camera_videotool.setOnClickListener(this)
        tv_speed_x1_camera_videotool.setOnClickListener(this)
        tv_speed_x3_camera_videotool.setOnClickListener(this)
        tv_speed_dot2_camera_videotool.setOnClickListener(this)
        iv_delete_camera_videotool.setOnClickListener(this)
        // The record button reports through RecordListener rather than click callbacks.
        record_btn_camera_videotool.setRecordListener(this)
        tv_next_camera_videotool.setOnClickListener(this)
        //底栏空白处也设置点击监听
        fl_bottombar_camera_videotool.setOnClickListener(this)
    }

    private fun bindTakeVideoBar() {
        // Each override calls the no-op super before its own work.
        tvb_progress_camera_videotool.setITakeController(object : TakeVideoBarView.NoOpTakeController() {

            override fun onMaxReached() {
                super.onMaxReached()
                LogUtil.debug(TAG, "takedOver")
                //拍摄满了
                record_btn_camera_videotool.stopRecord()
            }

            override fun onDeleteStateChanged(state: Int) {
                super.onDeleteStateChanged(state)
                LogUtil.debug(TAG, "deleteStateChange state = [$state]")
                // State 2 switches to the deleting drawable; every other state uses the normal
                // delete drawable.
                if (state == 2) {
                    iv_delete_camera_videotool.setImageResource(R.drawable.selector_deleting_camera_videotool)
                } else {
                    iv_delete_camera_videotool.setImageResource(R.drawable.selector_delete_camera_videotool)
                }

            }

            // Mode 0 means no section is selected and 1 means sections below the minimum. Mode 2
            // means the minimum is met, and 3 means the bar is full.
            override fun onLeastLimitChanged(matchLeastLimit: Boolean) {
                super.onLeastLimitChanged(matchLeastLimit)
                LogUtil.debug(TAG, "onLeastLimitStateChanged match = [$matchLeastLimit]")
                //默认状态
                if (!matchLeastLimit) {
                    //是否空选？
                    if (!tvb_progress_camera_videotool.isSelectionEmpty) {
                        //选中了
                        mBinding.mode = 1
                    } else {
                        mBinding.mode = 0
                    }
                } else if (isMaxReached) { // 满了
                    mBinding.mode = 3
                } else {
                    //有效范围
                    mBinding.mode = 2
                }
            }

            override fun onSectionCountChanged(num: Int, isMaxRecordTime: Boolean) {
                super.onSectionCountChanged(num, isMaxRecordTime)
                // Every section-count change pushes the bar's current duration to the view.
                tvb_progress_camera_videotool.let { viewModel?.setRecordTime(it.currentVideoDuration) }
                //段数改变回调
                if (num > 0) {
                    //导入按钮不可用

                    iv_import_camera_videotool.isEnabled = false
                    //如果录制满了
                    if (isMaxReached) {
                        mBinding.mode = 3
                        //录满时延迟进入下一步
                        if (isMaxRecordTime) {
                            val recordBtn = record_btn_camera_videotool
                            // Runs onNextClicked 500 ms later on the record button's handler,
                            // where the isResumed check and the 560 ms debounce still apply.
                            recordBtn.postDelayed(Runnable { onNextClicked() }, 500L)
                        }
                        //超过最小拍摄数？
                    } else if (tvb_progress_camera_videotool.isLeastLimitReached) {
                        mBinding.mode = 2
                    } else {
                        //低于最小拍摄数
                        mBinding.mode = 1
                    }

                } else {
                    //删减到0
                    //导入按钮可用
                    iv_import_camera_videotool.isEnabled = true
                    mBinding.mode = 0
                }

                // Refreshed after every count change, once the mode is set.
                record_btn_camera_videotool.refresh()
            }

            override fun canDeleteSection(): Boolean {
                // Only the last clip is removed, and deletion is always allowed.
                viewModel?.isLrcShown()
                return true
            }

        })

    }

    private fun setViewTags() {
        iv_back_camera_videotool.setTag(R.id.viewgroup_animation_tag_key, true)
        iv_import_camera_videotool.setTag(R.id.viewgroup_animation_tag_key, true)
        iv_filter_camera_videotool.setTag(R.id.viewgroup_animation_tag_key, true)
        iv_speed_camera_videotool.setTag(R.id.viewgroup_animation_tag_key, true)
        iv_switch_camera_videotool.setTag(R.id.viewgroup_animation_tag_key, true)
        tv_next_camera_videotool.setTag(R.id.viewgroup_animation_tag_key, true)
        iv_delete_camera_videotool.setTag(R.id.viewgroup_animation_tag_key, true)
        iv_delete_camera_videotool.setTag(R.id.id_for_record_state, "1,2,3")
        tv_next_camera_videotool.setTag(R.id.id_for_record_state, "2")
    }

    private fun requestStoragePermission(callback: PermissionRequester.GrantCallback) {
        if (permissionHelper == null) {
            permissionHelper = PermissionRequester(this)
        }

        if (permissionHelper != null) {
            // The message and callback are set again on every request, so the latest callback
            // replaces any earlier one.
            permissionHelper!!.setNotifyMessageResId(R.string.sdcard_permission_tips_framework)
            permissionHelper!!.setGrantCallback(callback)
            permissionHelper!!.requestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    private fun hideSpeedLayout() {
        // Visibility is set to GONE in the callback handed to the 150 ms fadeOut.
        ll_speed_layout_camera_videotool.fadeOut(150L) {
            ll_speed_layout_camera_videotool.visibility = View.GONE
        }
    }

    private fun showSpeedLayout() {
        // Made VISIBLE before the fade-in starts.
        ll_speed_layout_camera_videotool.visibility = View.VISIBLE
        ll_speed_layout_camera_videotool.fadeIn(150L)
    }

    /**
     * 获取根布局
     */
    private val bindingRootGroup: ViewGroup?
        get() {
            // Null when the root is not a ViewGroup, and then setRecordingState skips hiding and
            // showing children.
            val root = mBinding.root
            return if (root is ViewGroup) root else null
        }

    /**
     * 录制按钮是否正在录制
     */
    private val isRecordButtonRecording: Boolean
        get() = record_btn_camera_videotool.isRecording
}
