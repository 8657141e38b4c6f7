/*
 * Connects a camera controller, an audio player for a voice track, and a list of recorded clips
 * that is saved through CameraOptionHolder so a session can be restored. CameraLifeCycle passes
 * host lifecycle events to the controller. CameraCallback turns controller events into LiveData
 * for gestures, permissions and record state. Each successful recording adds a RecordEntity, and
 * restore data is saved only while that list and the host's record times have the same length. The
 * speed field sets the recording speed, and the player is given its reciprocal.
 */
package com.renvozo.wide.videotool.ui.camera.mvvm

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.Lifecycle
import android.databinding.ObservableField
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import com.renvozo.library.camera.MTCamera
import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder
import com.renvozo.wide.framework.model.MtLrcEntity
import com.renvozo.wide.videotool.component.filter.data.entity.ColorFilterEntity
import com.renvozo.wide.videotool.model.RecordEntity
import com.renvozo.wide.videotool.model.SpeedMode
import com.renvozo.wide.videotool.ui.camera.entity.CameraRestoreEntity
import com.renvozo.wide.videotool.ui.camera.entity.GestureEntity
import com.renvozo.wide.videotool.ui.camera.entity.PermissionEntity
import com.renvozo.wide.videotool.ui.camera.entity.RecordCode
import com.renvozo.wide.videotool.ui.camera.entity.RecordStateEntity
import java.io.File
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.LogUtil
import unnamed.AvPlayer
import io.reactivex.functions.BiConsumer
import unnamed.CameraContract
import unnamed.CameraController3
import unnamed.CameraControllerImpl
import unnamed.CameraOptionHolder
import unnamed.FileCheckerImpl
import io.reactivex.schedulers.Schedulers
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import unnamed.identityHash

class CameraViewModel(mCameraView: CameraContract.CameraHost, app: Application) : AndroidViewModel(app),
    CameraContract.CameraView {
    companion object

    /**
     * Ignores modelClass and always builds a CameraViewModel from the host and application it
     * holds, so it must only be asked for that class.
     */
    class Factory(private val cameraView: CameraContract.CameraHost, private val app: Application) :
        ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return CameraViewModel(cameraView, app) as T
        }
    }


    /**
     * Passes each host lifecycle event on to the controller. It is registered in init only when
     * the host activity is still reachable, and it is removed in onCleared. With no controller the
     * forwarded calls do nothing, but pause and destroy still act on the player.
     */
    inner class CameraLifeCycle : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onActivityStart() {
            LogUtil.debug("CameraViewModel", "onActivityStart ")
            cameraController?.onStart()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onActivityResume() {
            LogUtil.debug("CameraViewModel", "onActivityResume ")
            cameraController?.onResume()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onActivityPause() {
            LogUtil.debug("CameraViewModel", "onActivityPause ")
            cameraController?.onPause()
            // Pauses the voice track only if it is playing. onVideoRecordStart starts it again.
            player.takeIf { it.isPlaying }?.pause()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onActivityStop() {
            LogUtil.debug("CameraViewModel", "onActivityStop")
            cameraController?.onStop()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onActivityDestroy() {
            LogUtil.debug("CameraViewModel", "onActivityDestroy ")
            cameraController?.onDestroy()
            // The listener is detached before release so no progress callback reaches the subtitle
            // after destroy.
            player.run {
                setListener(null)
                release()
            }
        }
    }

    private inner class PlayerListener : AvPlayer.EmptyPlayerListener() {
        override fun onStart() {
            super.onStart()
            LogUtil.debug("CameraViewModel", "onPlayError ")
        }

        /**
         * Keeps the shown subtitle in step with playback. Progress callbacks are enabled only when
         * the current aside effect has subtitles.
         */
        override fun onProgress(id: Int, timeAt: Long) {
            super.onProgress(id, timeAt)
            updateSubtitle(timeAt)
        }
    }

    private val cameraView = mCameraView
    private val lifeCycle: CameraLifeCycle = CameraLifeCycle()
    private val cameraCallback = CameraCallback()
    private val lifecycle: Lifecycle = cameraView.lifecycle2
    /**
     * Replaced in the deferred restore path when the holder has a valid saved effect.
     * updateSubtitle reads the subtitles from it.
     */
    private var asideEffect = mCameraView.asideEffect
    private val playerListener = PlayerListener()

    // 订阅的数据
    private val permissionLiveData = MutableLiveData<PermissionEntity>()
    private val gestureLiveData = MutableLiveData<GestureEntity>()
    /**
     * Read when a recording starts and when a finished clip is mapped back to a SpeedMode. Starts
     * at SpeedMode.Normal.value.
     */
    private val speed: ObservableField<Float> = ObservableField(SpeedMode.Normal.value)
    private val subtitle: ObservableField<MtLrcEntity> = ObservableField()
    /**
     * The initializer also saves the back facing as the camera option, so each new instance resets
     * the stored facing until onCameraFacingChanged reports another one.
     */
    private var facing: MTCamera.Facing = MTCamera.Facing.BACK.also { CameraOptionHolder.saveCameraOptions(it) }
    private val recordStateLiveData = MutableLiveData<RecordStateEntity>()
    private val restoreLiveData = MutableLiveData<CameraRestoreEntity>()

    /**
     * -1 means no filter has been applied yet. Recorded clips store 0 in its place.
     */
    private var filterId: Int = -1
    /**
     * Clips in capture order. isLrcShown removes the last one, and saveRestoreState compares this
     * list's size with the host's record times.
     */
    private var records: ArrayList<RecordEntity> = ArrayList()
    private var cameraController: CameraController3? = null
    private val fileManager: CameraContract.FileChecker = run {
        FileCheckerImpl()
    }
    private val player: AvPlayer


    init {
        LogUtil.debug("CameraViewModel", " init ${this.identityHash()}")
        // The controller and the lifecycle observer exist only if the activity reference still
        // resolves. Otherwise every cameraController call in this class is skipped.
        cameraView.activityRef.get()?.let {
            cameraController = CameraControllerImpl(it, cameraCallback)
            lifecycle.addObserver(lifeCycle)
        }
        // Built before the restore step so the deferred callback can point it at a restored voice
        // file. Its initial volume is the reciprocal of the current speed value.
        player = AvPlayer.PlayerBuilder(app)
            .setSourcePath(asideEffect.voiceFilePath)
            .setVolume(speed.get().speedToScale())
            .setProgressEnabled(!asideEffect.subtitlesEmpty())
            .setFocusEnabled(true)
            .build().also {
                it.setListener(playerListener)
            }


        // 恢复之前的数据
        val restoreData = CameraOptionHolder.getRestoreData()
        if (restoreData.isValid()) {
            val block: () -> Unit = {
                records.run {
                    clear()
                    addAll(ArrayList(restoreData.recordArray))
                }
                restoreLiveData.value = restoreData
                LogUtil.debug(
                    "CameraViewModel",
                    " record=${restoreData.recordArray.size} section=${restoreData.sectionList.size}"
                )
            }
            // If the host is already recording or its preview is ready, the restore runs at once.
            // Otherwise it waits for the host's take callback. That callback first reloads a valid
            // saved aside effect, points the player at its voice file and selects its filter, then
            // copies the clips.
            takeIf { cameraView.isRecordingFlag() || cameraView.isPreviewReady() }?.let {
                block.invoke()
            } ?: run {
                cameraView.setOnTakeCallback {
                    CameraOptionHolder.getAsideEffect().takeIf { it.isValid() }?.also {
                        asideEffect = it
                        player.setDataSource(asideEffect.voiceFilePath)
                        player.setProgressEnabled(!asideEffect.subtitlesEmpty())
                        cameraView.setFilterIndex(it.filterId)
                    }
                    block.invoke()
                }
            }
        } else {
            // With nothing valid to restore, the current effect is saved so a later instance can
            // reload it.
            CameraOptionHolder.saveAsideEffect(asideEffect)
        }
        // Shows the subtitle that covers time zero, or clears it when none does.
        updateSubtitle(0)
    }

    override fun restoreState(state: Bundle?) {
        LogUtil.debug("CameraViewModel", "onCreate savedInstanceState = [$state]")
        cameraController?.apply {
            onRestoreState(state)
        }
    }

    override fun saveState(outState: Bundle) {
        LogUtil.debug("CameraViewModel", "onSaveInstanceState outState = [$outState]")
        cameraController?.onSaveState(outState)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        LogUtil.debug(
            "CameraViewModel",
            "onRequestPermissionsResult requestCode = [$requestCode], permissions = [$permissions], grantResults = [$grantResults]"
        )
        cameraController?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onReleaseResources() {
        cameraController?.releaseCamera()
    }

    /**
     * Returns the controller's permission-pending state, and false when there is no controller.
     */
    override fun isRecording(): Boolean = cameraController?.isPermissionPending() ?: false

    override fun observePermission(owner: LifecycleOwner, observer: Observer<PermissionEntity>) {
        permissionLiveData.observe(owner, observer)
    }

    override fun observeGesture(owner: LifecycleOwner, observer: Observer<GestureEntity>) {
        gestureLiveData.observe(owner, observer)
    }

    override fun observeRecordState(owner: LifecycleOwner, observer: Observer<RecordStateEntity>) {
        recordStateLiveData.observe(owner, observer)
    }

    override fun observeCameraRestore(owner: LifecycleOwner, observer: Observer<CameraRestoreEntity>) {
        restoreLiveData.observe(owner, observer)
    }

    override fun onCleared() {
        super.onCleared()
        LogUtil.debug("CameraViewModel", "onCleared ")
        lifecycle.removeObserver(lifeCycle)
    }

    override fun hideRecordView() {
        cameraController?.releaseCamera()
    }

    /**
     * True only when a controller exists, its camera is ready and it is not recording video.
     */
    override fun isFrontCamera(): Boolean = cameraController?.let { it.isCameraReady() && !it.isVideoRecording() }
        ?: false

    private var viewRect: RectF? = null
    private var fullSize: Point? = null
    /**
     * First stores the rectangle and size that convertRect later uses to crop recorded clips. Then
     * it starts recording at the current speed, falling back to Normal when the speed is null.
     * Nothing starts if a recording is already running.
     */
    override fun setFocusArea(viewRect: RectF, fullSize: Point) {
        this.viewRect = viewRect
        this.fullSize = fullSize
        cameraController?.let {
            if (it.isVideoRecording()) return
            it.startRecordVideo(0, speed.get() ?: SpeedMode.Normal.value)
        }
    }

    /**
     * Stops only a running recording. Success or failure then arrives through CameraCallback.
     */
    override fun refreshView() {
        cameraController?.let {
            if (it.isVideoRecording()) {
                it.stopRecordVideo()
            }
        }
    }

    override fun setColorFilter(filter: ColorFilterEntity) {
        LogUtil.debug("CameraViewModel", "applyFilter filter = [${filter.id} ${filter.nameCN} ] mFilterId=$filterId")
        // The first filter is applied because filterId starts at -1. A repeated id changes neither
        // the controller nor the saved option.
        if (filterId != filter.id) {
            filterId = filter.id
            cameraController?.applyColorFilter(filter)
            CameraOptionHolder.saveCameraOptions(filter = filterId)
        }
    }

    /**
     * Moves the player and the subtitle to the given time. It then saves restore data if the clip
     * and section counts match.
     */
    override fun setRecordTime(time: Long) {
        LogUtil.debug("CameraViewModel", "onSectionListChanged timeAt = [$time]")
        player.seekTo(time)
        updateSubtitle(time)
        saveRestoreState("onSectionChanged")
    }

    override fun setProgress(progress: Float) {
        // The player speed is the reciprocal, so a speed value of 2.0 plays the voice track at
        // 0.5.
        speed.set(progress)
        player.setSpeed(progress.speedToScale())
    }

    override fun getSpeedObservable(): ObservableField<Float> = speed

    override fun getFilterIndex(): Int = filterId

    override fun getLrcObservable(): ObservableField<MtLrcEntity> = subtitle

    /**
     * Empties the clip list and the holder's record files without saving restore data.
     */
    override fun stopPreview() {
        records.clear()
        CameraOptionHolder.clearRecordFiles()
    }


    override fun isLrcShown(): Boolean {
        // Removes the last clip and hands its path to the file checker on an io thread, with the
        // result logged on the main thread. It then saves the shortened list. An empty list is
        // left alone, and true is returned in both cases.
        records.run {
            if (isNotEmpty()) {
                val last = get(size - 1)
                remove(last)
                fileManager.checkFileExists(last.filePath)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(DeleteFileCallback)
                saveRestoreState("delete Last")
            }
        }
        return true
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter the clips that are
     * saved later.
     */
    override fun getRecordList(): ArrayList<RecordEntity> = records


    private fun saveRestoreState(from: String) {
        val list = cameraView.recordTimes
        LogUtil.debug(
            "CameraViewModel",
            "onSectionListChanged from=$from \nrecordSize=${records.size} sectionSize=${list.size}"
        )
        // Nothing is saved while the counts differ, for example 3 clips against 2 record times. An
        // empty list saves a default CameraRestoreEntity instead.
        if (records.size != list.size) return
        val restoreData = if (records.isEmpty()) CameraRestoreEntity() else CameraRestoreEntity(records, list)
        CameraOptionHolder.saveRestoreData(restoreData)
    }

    private inner class CameraCallback : CameraController3.CameraControllerCallback {
        override fun onGestureSingleTap() {
            gestureLiveData.value = GestureEntity.SINGLE_TAP
        }

        override fun onGestureFlingRightToLeft() {
            gestureLiveData.value = GestureEntity.FLING_RIGHT_TO_LEFT
        }

        override fun onGestureFlingLeftToRight() {
            gestureLiveData.value = GestureEntity.FLING_LEFT_TO_RIGHT
        }

        override fun onPermissionStateChanged(
            granted: Boolean,
            permissionList: List<MTCamera.SecurityProgram>?
        ) {
            permissionLiveData.value = PermissionEntity(granted, permissionList)
        }

        // region 录制事件
        override fun onVideoRecordStart() {
            // The existing entity is changed in place and set again so observers receive it.
            // Fields left by an earlier success or failure are reset here, and a fresh entity is
            // created on the first event. Starting the player here keeps the voice track running
            // with the recording.
            val value = recordStateLiveData.value
            if (value != null) {
                value.code = RecordCode.OnStart
                value.isMaxRecordTime = false
                value.recordedTime = 0
                recordStateLiveData.value = value
            } else {
                recordStateLiveData.value = RecordStateEntity(RecordCode.OnStart)
            }
            player.start()
        }

        override fun onVideoRecordProgress(recordedTime: Long) {
            // Only the code and recordedTime change, so other fields already on the reused entity
            // stay as they are.
            val value = recordStateLiveData.value
            if (value != null) {
                value.code = RecordCode.OnRecording
                value.recordedTime = recordedTime
                recordStateLiveData.value = value
            } else {
                recordStateLiveData.value = RecordStateEntity(RecordCode.OnRecording, recordedTime = recordedTime)
            }
        }

        override fun onVideoRecordSuccess(recordedFile: File, maxRecordTime: Boolean) {
            val value = recordStateLiveData.value
            if (value != null) {
                value.code = RecordCode.OnSuccess
                value.recordFile = recordedFile
                value.isMaxRecordTime = maxRecordTime
                value.recordedTime = 0
                recordStateLiveData.value = value
            } else {
                val restoreEntity =
                    RecordStateEntity(RecordCode.OnSuccess, recordFile = recordedFile, isMaxRecordTime = maxRecordTime)
                recordStateLiveData.value = restoreEntity
            }

            // A clip is added only when the controller reports a video size. Size fields b and c
            // are stored as the raw dimensions, rawEnd is -1, and an unset filter id of -1 is
            // stored as 0.
            cameraController?.getVideoSize()?.let { size ->
                val recordSuccess = RecordEntity(
                    recordedFile.absolutePath,
                    isFromRecord = true,
                    rawWidth = size.b,
                    rawHeight = size.c,
                    rotation = 0,
                    clipRect = convertRect(size),
                    rawStart = 0,
                    rawEnd = -1,
                    filterId = if (filterId == -1) 0 else filterId,
                    speedMode = speed.get()?.let {
                        // Matches the speed by exact float equality. A null speed, or any value
                        // other than Quick or Slow, becomes Normal.
                        if (it == SpeedMode.Quick.value) {
                            SpeedMode.Quick
                        } else if (it == SpeedMode.Slow.value) {
                            SpeedMode.Slow
                        } else {
                            SpeedMode.Normal
                        }
                    } ?: SpeedMode.Normal
                )
                records.add(recordSuccess)
                saveRestoreState("add One")
            }
            // Pausing on success or failure leaves the voice track at the point where recording
            // stopped.
            player.pause()

        }

        /**
         * Reuses the state entity in the same way as on success and stores the error code. No clip
         * is added to records.
         */
        override fun onVideoRecordFailed(errorCode: MTVideoRecorder.ErrorCode?) {
            val value = recordStateLiveData.value
            if (value != null) {
                value.code = RecordCode.OnFailed
                value.recordError = errorCode
                value.isMaxRecordTime = false
                value.recordedTime = 0
                recordStateLiveData.value = value
                LogUtil.debug("CameraViewModel", "onRecordFailed ${value.identityHash()}")
            } else {
                val restoreEntity =
                    RecordStateEntity(RecordCode.OnFailed, recordError = errorCode)
                recordStateLiveData.value = restoreEntity
            }
            player.pause()
        }

        // endregion

        override fun onCameraFacingChanged(facing: MTCamera.Facing) {
            // The outer property is set through the qualified this, and the new facing is saved as
            // a camera option.
            this@CameraViewModel.facing = facing
            CameraOptionHolder.saveCameraOptions(facing)
        }
    }


    /**
     * Only logs the outcome. A false result or an error does not put the removed clip back.
     */
    private object DeleteFileCallback : BiConsumer<Boolean, Throwable> {
        override fun accept(deleted: Boolean?, exception: Throwable?) {
            LogUtil.debug("CameraViewModel", "deleteLastRecordFile deleted = [$deleted], exception = [$exception]")
        }
    }


    // region 私有方法

    private fun Float?.speedToScale(): Float {
        return 1.0F.div(this ?: 1.0F)
    }

    /**
     * Crops the frame to the viewed width at a 2.35 aspect, centred. Example: view width 540, full
     * x 1080, b 720, c 1280 gives a width of 360 centred on 360 and 640, so the result is
     * Rect(180, 563, 540, 716). Without a stored view rect and size, the whole frame is used.
     */
    private fun convertRect(size: MTCamera.q): Rect {
        var r: Rect
        if (fullSize != null && viewRect != null) {
            val radio = (viewRect!!.width()!! / fullSize!!.x) * size.b
            // Integer halves, so an odd frame size loses half a pixel in the centre.
            val heightW = size.b / 2
            val heightH = (size.c / 2)
            val left = heightW - (radio / 2)
            val right = heightW + (radio / 2)
            val top = heightH - (radio / 2.35f / 2)
            val bottom = heightH + (radio / 2.35f / 2)
            r = Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
        } else {
            r = Rect(0, 0, size.b, size.c)
        }
        LogUtil.debug("CameraViewModel", "convertRect rect = [$r] size=$size")
        return r
    }

    private fun updateSubtitle(timeAt: Long) {
        // Subtitle times are scaled by 1000 before the comparison, and both ends are inclusive. An
        // entry from 1.5 to 3.0 matches a timeAt of 2000. When entries overlap, the first one
        // wins, and when nothing matches, the subtitle is set to null.
        val lrcEntity = asideEffect.subtitles?.firstOrNull {
            it.startTime * 1000f <= timeAt && timeAt <= it.endTime * 1000f
        }
        subtitle.set(lrcEntity)
    }


    // endregion
}
