/*
 * Defines an abstract camera-controller base that logs each camera, recording, permission and
 * gesture callback from CameraCallbacks at debug level, and declares the lifecycle, recording,
 * filter and state operations that a concrete controller must supply. Its protected extension
 * helpers on MTCamera.b each build one component, pass it to the receiver's a, and return that
 * same instance so the subclass can keep a reference. The two-recorder helper also builds a mono
 * MTAudioProcessor that it passes to a but does not return. CameraControllerCallback is the
 * interface through which a controller reports events to its host.
 */
package unnamed

import android.os.Bundle
import android.support.annotation.IdRes
import com.renvozo.library.camera.MTCamera
import com.renvozo.library.camera.component.focusmanager.MTCameraFocusManager
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager
import com.renvozo.library.camera.component.videorecorder.MTAudioProcessor
import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder
import com.renvozo.wide.videotool.component.filter.data.entity.ColorFilterEntity
import com.renvozo.wide.videotool.ui.camera.controller.render.MTFilterRendererProxy
import java.io.File

abstract class CameraController3 : CameraCallbacks() {

    /**
     * Each callback override in this class only writes a debug line under the private TAG; a
     * subclass that overrides one and calls super keeps that line before adding its own handling.
     */
    override fun onPictureTaken(pictureInfo: MTCamera.m) {
        LogUtil.debug(TAG, "onTakePictureResult")
    }

    override fun onRecordStart() {
        LogUtil.debug(TAG, "onVideoRecordStart")
    }

    override fun onRecordFinished(videoFile: String, isMaxRecordTime: Boolean) {
        LogUtil.debug(TAG,
                "onVideoRecordSuccess videoFile = [$videoFile], isMaxRecordTime = [$isMaxRecordTime]")
    }

    override fun onRecordError(errorCode: MTVideoRecorder.ErrorCode) {
        LogUtil.debug(TAG, "onVideoRecordFailed errorCode = [$errorCode]")
    }

    override fun onSecurityProgramsChanged(securityPrograms: List<MTCamera.SecurityProgram>) {
        LogUtil.debug(TAG, "onCameraPermissionDenied securityPrograms = [$securityPrograms]")
    }

    override fun onCameraReady() {
        LogUtil.debug(TAG, "onCameraPermissionDeniedUnknow ")
    }

    override fun onRecordAudioDenied() {
        LogUtil.debug(TAG, "onAudioPermissionDenied ")
    }

    override fun onCameraOpened(cameraInfo: MTCamera.d) {
        LogUtil.debug(TAG, "onCameraStateCameraOpenSuccess cameraInfo=${cameraInfo.k()}")
    }

    override fun onAspectRatioChanged(currentRatio: MTCamera.AspectRatio) {
        LogUtil.debug(TAG, "onCameraStateAfterAspectRatioChanged currentRatio = [$currentRatio]")
    }

    override fun onCameraSwitched(cameraInfo: MTCamera.d) {
        LogUtil.debug(TAG, "onCameraStateAfterCameraStartPreview cameraInfo=${cameraInfo.k()}")
    }

    override fun onCameraClosed(cameraInfo: MTCamera.d) {
        LogUtil.debug(TAG, "onCameraStateAfterSwitchCamera cameraInfo = [${cameraInfo.c()}]")
    }

    override fun onGestureStart() {
        LogUtil.debug(TAG, "onGestureSingleTap ")
    }

    override fun onGestureScroll() {
        LogUtil.debug(TAG, "onGestureFlingToLeft ")
    }

    override fun onGestureDown() {
        LogUtil.debug(TAG, "onGestureFlingToRight ")
    }

    /**
     * Both record-time hooks are empty, so calling super from an override adds nothing and no
     * per-tick log line is written.
     */
    override fun onRecordTime(millisecondsUntilStart: Long) {}

    override fun onRecordTimeChanged(millisecondsUntilStart: Long) {}

    /**
     * 启动录制
     */
    abstract fun startRecordVideo(
            orientation: Int = -1,
            recordSpeed: Float,
            recordAudioPitch: Float = 1.0f,
            maxDuration: Long = 20000L,
            recordAudio: Boolean = false,
            audioTrackOnly: Boolean = false,
            mutelyWhenPermissionDenied: Boolean = true,
            watermarkEnabled: Boolean = false,
            timeStamperEnabled: Boolean = false
    )

    /**
     * 停止录制
     */
    abstract fun stopRecordVideo()

    /**
     * 应用色彩滤镜
     */
    abstract fun applyColorFilter(colorFilter: ColorFilterEntity)

    /**
     * 返回当前相机输出分辨率
     *
     * @return 相机输出分辨率
     */
    abstract fun getVideoSize(): MTCamera.q

    /**
     * Takes the same three arguments as the platform permission-result callback, so a host can
     * pass them through unchanged.
     */
    abstract fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    )

    /**
     * The restore argument is nullable while the save argument is not, matching a first launch
     * that has no saved state.
     */
    abstract fun onRestoreState(savedInstanceState: Bundle?)

    abstract fun onSaveState(outState: Bundle)

    /**
     * These five methods carry the platform lifecycle names; an implementation is expected to be
     * called at the matching host lifecycle points.
     */
    abstract fun onStart()

    abstract fun onResume()

    abstract fun onPause()

    abstract fun onStop()

    abstract fun onDestroy()

    /**
     * Declared separately from onDestroy, so releasing the camera and destroying the controller
     * can be triggered independently.
     */
    abstract fun releaseCamera()

    abstract fun isVideoRecording(): Boolean

    abstract fun isCameraReady(): Boolean

    /**
     * Answers whether the controller still waits on, or was refused, camera permission;
     * notifyStateChanged is the push form of the same state.
     */
    abstract fun isPermissionPending(): Boolean

    abstract fun notifyStateChanged()

    /**
     * The focus view is focusWidth by focusHeight pixels and is located by focusViewId; preview
     * focus uses FOCUS_ONLY with false, and touch focus uses FOCUS_AND_METERING with true.
     */
    protected fun MTCamera.b.createFocusManager(
            @IdRes focusViewId: Int,
            focusWidth: Int,
            focusHeight: Int
    ): MTCameraFocusManager {
        val focusManager = MTCameraFocusManager.FocusManagerBuilder(focusWidth, focusHeight)
                .setFocusViewId(focusViewId)
                .setPreviewFocus(MTCameraFocusManager.Action.FOCUS_ONLY, false)
                .setTouchFocus(MTCameraFocusManager.Action.FOCUS_AND_METERING, true)
                .build()
        // The instance passed to a is the one returned, so later calls on the result act on that
        // same object.
        a(focusManager)
        return focusManager
    }

    protected fun MTCamera.b.createComponentWithConfig(config: ConfigurableComponent.Config?): ConfigurableComponent {
        // config may be null, and the second constructor argument is fixed to true for every
        // component made here.
        val component = ConfigurableComponent(config, true)
        a(component)
        return component
    }

    /**
     * Both the fps listener and the preview callback may be null; the preview scale is always
     * fixed at 1.0.
     */
    protected fun MTCamera.b.createPreviewManager(
            orientation: MTCameraPreviewManager.OrientationModeEnum,
            listener: MTCameraPreviewManager.FpsStatsListener?,
            callback: MTCameraPreviewManager.PreviewCallback?
    ): MTCameraPreviewManager {
        val previewManager = MTCameraPreviewManager.Builder()
                .setInputFpsCallback(listener)
                .setCallback(callback)
                .setOrientationMode(orientation)
                .setPreviewScale(1.0f)
                .build()
        a(previewManager)
        return previewManager
    }

    /**
     * 创建两种模式的录制器并由同一个集合管理，同时添加单声道音频处理
     */
    protected fun MTCamera.b.createVideoRecorderSet(
            audioCallback: MTAudioProcessor.OnPermissionDeniedListener?,
            recordCallback: MTVideoRecorder.RecordListenerAdapter?
    ): VideoRecorderSwitcher {
        // The primary recorder is built with type 1 and the secondary with type 0; both share one
        // recordCallback, so one listener receives the events of both.
        val primaryRecorder = createVideoRecorder(1, recordCallback)
        val secondaryRecorder = createVideoRecorder(0, recordCallback)
        val recorderSet = VideoRecorderSwitcher(primaryRecorder, secondaryRecorder)
        // Both recorders are passed to a before the switcher that wraps them.
        a(primaryRecorder)
        a(secondaryRecorder)
        a(recorderSet)
        // The switcher starts in mode 1, which selects the recorder path the caller uses by
        // default.
        recorderSet.setMode(1)
        // The audio processor is built with a mono input channel and audioCallback as its
        // permission listener; it is not returned, so callers keep no reference to it.
        a(MTAudioProcessor.AudioProcessorBuilder()
                .setPermissionListener(audioCallback)
                .setChannelConfig(MTAudioProcessor.ChannelConfig.CHANNEL_IN_MONO)
                .build())
        return recorderSet
    }

    /**
     * Unlike the other helpers this is not an extension on MTCamera.b and does not call a, so the
     * caller must hand the returned recorder on itself.
     */
    private fun createVideoRecorder(mode: Int, recordCallback: MTVideoRecorder.RecordListenerAdapter?): MTVideoRecorder {
        val recorder = MTVideoRecorder.RecorderBuilder()
                .setCallback(recordCallback)
                .setRecorderType(mode)
                .build()
        return recorder
    }

    /**
     * Each call builds a fresh proxy that is already enabled, so repeated calls give independent
     * proxies.
     */
    protected fun MTCamera.b.createFilterRendererProxy(): MTFilterRendererProxy {
        val proxy = MTFilterRendererProxy.Builder()
                .setEnabled(true)
                .build()
        a(proxy)
        return proxy
    }

    /**
     * Built enabled in the same way as the filter proxy; callers turn it on or off later through
     * isEffectEnabled.
     */
    protected fun MTCamera.b.createDarkCornerRendererProxy(): DarkCornerComponent {
        val proxy = DarkCornerComponent.Builder()
                .setEnabled(true)
                .build()
        a(proxy)
        return proxy
    }

    /**
     * 相机控制器回调
     */
    interface CameraControllerCallback {

        /**
         * 单击手势时回调
         */
        fun onGestureSingleTap()

        /**
         * 录制进度更新回调
         *
         * @param millisecondsUntilStart 现在录制到的进度
         */
        fun onVideoRecordProgress(millisecondsUntilStart: Long)

        /**
         * 前后置相机切换回调
         *
         * @param currFacing 当前相机方向
         */
        fun onCameraFacingChanged(currFacing: MTCamera.Facing)

        /**
         * 错误回调
         *
         * @param errorCode 错误码
         * @see MTVideoRecorder.ErrorCode
         */
        fun onVideoRecordFailed(errorCode: MTVideoRecorder.ErrorCode?)

        /**
         * 视频录制结束回调
         *
         * @param videoFile        视频文件
         * @param isMaxRecordTime 是否因为达到最大录制时间自动结束录制
         */
        fun onVideoRecordSuccess(videoFile: File, isMaxRecordTime: Boolean)

        /**
         * 相机权限变更
         *
         * @param waiting        是否正在等待用户授予权限，或者用户拒绝过权限
         * @param securityPrograms 权限变化回调中的权限集合 可能为空
         */
        fun onPermissionStateChanged(waiting: Boolean, securityPrograms: List<MTCamera.SecurityProgram>?)

        /**
         * 向左滑动手势时回调
         */
        fun onGestureFlingRightToLeft()

        /**
         * 向右滑动手势时回调
         */
        fun onGestureFlingLeftToRight()

        /**
         * 录制开始时回调
         */
        fun onVideoRecordStart()
    }

    companion object {
        /**
         * Private, so only this class's own log lines use this tag; a subclass logs under its own
         * tag.
         */
        private const val TAG = "CameraController"
    }

}
