/*
 * Camera screen that reads an AsideEffectEntity and a restore flag from its launch intent, then
 * builds a view model and a UI fragment and routes work between them. Permission and gesture
 * events from the view model arrive through observers, and the activity turns them into permission
 * dialogs or fragment calls. Touch events go to the fragment first, and which fragment method runs
 * depends on whether the view model is recording. The activity is the CameraHost passed to the
 * view model factory: its overrides open the preview and album screens, show the restore dialog
 * and answer state queries. onCreate must assign the binding and view model before initUiFragment
 * and observeViewModel run, because the notNull delegates throw if they are read before
 * assignment.
 */
package com.renvozo.wide.videotool.ui.camera

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import com.renvozo.wide.framework.model.AsideEffectEntity
import com.renvozo.wide.videotool.ui.camera.entity.GestureEntity
import com.renvozo.wide.videotool.ui.camera.entity.PermissionEntity
import com.renvozo.wide.videotool.ui.camera.mvvm.CameraViewModel
import com.renvozo.wide.videotool.ui.preview.PreviewVideoActivity
import com.renvozo.wide.videotool.ui.videoalbum.VideoAlbumActivity
import java.lang.ref.WeakReference
import kotlin.properties.Delegates
import unnamed.ActivityUtils
import unnamed.AlertDialogBuilder
import unnamed.LogUtil
import unnamed.BaseActivity
import unnamed.CameraContract
import unnamed.CameraOptionHolder
import unnamed.CameraPermissionUtil
import unnamed.FocusCameraBinding
import unnamed.R
import unnamed.ToastUtils
import unnamed.identityHash

/**
 * 相机页面
 */
class CameraActivity : BaseActivity(), CameraContract.CameraHost {

    private var mBinding: FocusCameraBinding by Delegates.notNull()
    private var mViewModel: CameraContract.CameraView by Delegates.notNull()
    private var mAsideEntity: AsideEffectEntity by Delegates.notNull()
    /**
     * Taken from the launch intent and returned as is by isRecordingFlag.
     */
    private var fromRestoreCheck = false
    /**
     * True only when the activity is recreated from a saved bundle, and isPreviewReady reports it.
     */
    private var restored = false
    /**
     * Set when the intent holds no AsideEffectEntity, so onCreate can finish after its setup is
     * done.
     */
    private var invalidEntity = false
    /**
     * Found in initUiFragment. Every later use is null-safe, so touch and gesture handling goes on
     * without a fragment.
     */
    private var uiFragment: CameraContract.CameraPresenter? = null

    /**
     * Each read creates a new WeakReference.
     */
    override val activityRef: WeakReference<CameraActivity>
        get() = WeakReference(this@CameraActivity)

    override val lifecycle2: Lifecycle
        get() = lifecycle

    override val asideEffect: AsideEffectEntity
        get() = mAsideEntity

    /**
     * Falls back to a new empty list when there is no fragment, so callers never get null.
     */
    override val recordTimes: ArrayList<Long>
        get() = uiFragment?.getRecordStamps() ?: ArrayList()

    override fun isRecordingFlag(): Boolean {
        return fromRestoreCheck
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restored = savedInstanceState != null
        val intent = intent
        // A missing extra gives null, which fails the is check below and leads to the default
        // entity.
        val asideEntity = intent.getParcelableExtra<Parcelable>("key_for_aside_entity")
        if (asideEntity is AsideEffectEntity) {
            mAsideEntity = asideEntity
        } else {
            mAsideEntity = AsideEffectEntity()
            invalidEntity = true
        }
        fromRestoreCheck = intent.getBooleanExtra("key_for_from_restore_check", false)
        LogUtil.debug("CameraActivity", "onCreate AsideEntity.filterId=" + mAsideEntity.filterId + " mFromRestore=" + fromRestoreCheck)
        // finish() does not return from onCreate, so the layout and view model below are still set
        // up.
        if (!mAsideEntity.isValid()) {
            ToastUtils.show(R.string.system_error_framenwork)
            finish()
        }
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_camera_videotool)
        // The view model is scoped to this activity and is created through a factory that receives
        // this activity as its host.
        mViewModel = ViewModelProviders.of(this, CameraViewModel.Factory(this, application)).get(CameraViewModel::class.java)
        LogUtil.debug("CameraActivity", "onCreate ViewModel = [" + mViewModel.identityHash() + "]")
        initUiFragment()
        observeViewModel()
        // Receives null on a fresh launch.
        mViewModel.restoreState(savedInstanceState)
        if (invalidEntity) {
            ToastUtils.show(R.string.system_error_framenwork)
            finish()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10010 is the request code that setFilterAlpha passes when it opens the album. The filter
        // is read again from CameraOptionHolder whatever the resultCode is.
        if (requestCode == 10010) {
            val filterId = CameraOptionHolder.getCameraFilter()
            setFilterIndex(filterId)
            LogUtil.debug("CameraActivity", "onActivityResult filterId=$filterId")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written into the same bundle that restoreState reads in onCreate.
        mViewModel.saveState(outState)
    }

    override fun isPreviewReady(): Boolean {
        return restored
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mViewModel.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onBackPressed() {
        if (isDestroyed) {
            return
        }
        // A back press during recording is ignored.
        if (uiFragment != null && uiFragment!!.isRecording()) {
            return
        }
        // When clips are already recorded, leaving needs confirmation. The positive action stops
        // the preview and calls the superclass directly, so it skips the checks in this override.
        if (mViewModel.getRecordList().size > 0) {
            AlertDialogBuilder.Builder(this)
                .setType(5)
                .setCornerRadius(R.dimen.dimens_8dp_framework)
                .setStyle(R.style.DonStyle)
                .setMessage(R.string.video_not_empty_tips_camera_videotool)
                .setCancelable(false)
                .setDimAmount(0.5f)
                .setPositiveAction(Runnable {
                    mViewModel.stopPreview()
                    super@CameraActivity.onBackPressed()
                })
                .create()
                .show()
            return
        }
        super@CameraActivity.onBackPressed()
    }

    /**
     * The dialog cannot be cancelled or dismissed by touching outside it. Negative clears the
     * recorded files, and positive runs the supplied action.
     */
    override fun setOnTakeCallback(action: () -> Unit) {
        ActivityUtils.recordPage(this, "restore_camera_data")
        AlertDialogBuilder.Builder(this)
            .setDimAmount(0.5f)
            .setType(5)
            .setStyle(R.style.DonStyle)
            .setTag("restore_camera_data")
            .setMessage(R.string.restore_camera_record_tips_framework)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setNegativeAction(Runnable { CameraOptionHolder.clearRecordFiles() })
            .setPositiveAction(Runnable { action() })
            .create()
            .show()
    }

    override fun setFilterIndex(index: Int) {
        // Forwards only a change. For example, if the view model is already at filter 3, a request
        // for 3 does nothing.
        if (mViewModel.getFilterIndex() != index) {
            uiFragment?.setFilterIndex(index)
        }
    }

    override fun resetState() {
        // Uses the back-press rules, so recording and recorded clips block or confirm the reset.
        onBackPressed()
    }

    override fun setSpeedRate(fontRatio: Float) {
        LogUtil.debug("CameraActivity", "gotoPreviewVideoActivity fontRaito = [$fontRatio]")
        // Opens the preview with the current record list and entity, and passes the float through
        // as the last argument.
        PreviewVideoActivity.startPreview(this, mViewModel.getRecordList(), mAsideEntity, null, fontRatio)
    }

    override fun setFilterAlpha(fontRatio: Float) {
        LogUtil.debug("CameraActivity", "gotoVideoAlbumActivity fontRaito = [$fontRatio]")
        // The result comes back through onActivityResult with request code 10010.
        VideoAlbumActivity.launch(this@CameraActivity, mAsideEntity, fontRatio, 10010)
    }

    fun initUiFragment() {
        // The layout must hold a CameraUIFragment at this id, or the non-null cast throws.
        uiFragment = supportFragmentManager.findFragmentById(R.id.fragment_camera_ui_videotool) as CameraUIFragment
        uiFragment?.setView(mViewModel)
    }

    fun observeViewModel() {
        // A null or non-denied entity closes any permission dialog.
        mViewModel.observePermission(this, Observer<PermissionEntity> { entity ->
            if (entity != null && entity.denied) {
                CameraPermissionUtil.showPermissionDialog(this@CameraActivity, entity.securityPrograms)
            } else {
                CameraPermissionUtil.dismissPermissionDialog(this@CameraActivity)
            }
        })
        // A swipe from left to right selects the previous filter, a swipe from right to left
        // selects the next one, and a single tap hides the filters. A null entity is ignored.
        mViewModel.observeGesture(this, Observer<GestureEntity> { entity ->
            if (entity != null) {
                when (entity) {
                    GestureEntity.FLING_LEFT_TO_RIGHT -> uiFragment?.onFilterPrevious()
                    GestureEntity.FLING_RIGHT_TO_LEFT -> uiFragment?.onFilterNext()
                    GestureEntity.SINGLE_TAP -> uiFragment?.hideFilters()
                }
            }
        })
    }


    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (isFinishing) {
            return super.dispatchTouchEvent(ev)
        }
        // While recording, if the fragment's onTouchUp claims the event, it is dispatched
        // normally. Otherwise resources are released and the event is consumed, which also happens
        // when there is no fragment.
        if (mViewModel.isRecording()) {
            if (uiFragment?.onTouchUp(ev) == true) {
                return super.dispatchTouchEvent(ev)
            } else {
                mViewModel.onReleaseResources()
                return true
            }
        } else {
            // When not recording, an event claimed by onTouchDown is consumed, and every other
            // path ends in normal dispatch.
            if (uiFragment?.onTouchDown(ev) == true) {
                return true
            } else {
                if (uiFragment?.onTouchMove(ev) == true) {
                    return super.dispatchTouchEvent(ev)
                }
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun finish() {
        super.finish()
        // Every finish, including the ones in onCreate, slides out to the right.
        overridePendingTransition(0, R.anim.push_right_out_framework)
    }

    companion object {

        /**
         * The entity and the flag go under the keys that onCreate reads. isRestoreRecord becomes
         * fromRestoreCheck, and animation defaults to a slide in from the right.
         */
        fun start(activity: Activity, entity: AsideEffectEntity, isRestoreRecord: Boolean = false, animation: Boolean = true) {
            val intent = Intent(activity, CameraActivity::class.java)
            intent.putExtra("key_for_aside_entity", entity)
            intent.putExtra("key_for_from_restore_check", isRestoreRecord)
            activity.startActivity(intent)
            if (animation)
                activity.overridePendingTransition(R.anim.push_right_in_framework, 0)
        }
    }
}
