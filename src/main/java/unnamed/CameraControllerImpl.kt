/*
 * Implements the camera controller for a host Activity. The constructor builds a camera through
 * one MTCamera.b object with its callbacks, preview manager, focus view, a two-recorder switcher,
 * a gesture callback and five renderer proxies chained in a fixed order, then builds mCamera and
 * the permission helper. Lifecycle, state-save and permission-result calls are forwarded to
 * mCamera. Recording builds RecordParams from CameraOptionHolder and the call arguments, and
 * applyColorFilter resets and re-applies the effect proxies. The flags permissionPending and
 * permissionDenied, together with the last security-program list, are pushed to
 * mControllerCallback by notifyStateChanged. Each callback override calls super for its log line,
 * then forwards to mControllerCallback.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.SurfaceTexture
import android.os.Bundle
import com.renvozo.library.camera.MTCamera
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager
import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder
import com.renvozo.wide.videotool.R
import com.renvozo.wide.videotool.component.filter.data.entity.ColorFilterEntity
import com.renvozo.wide.videotool.ui.camera.controller.render.MTFilterRendererProxy
import java.io.File
import kotlin.properties.Delegates

/**
 * Silences the restricted-API lint check for the whole class.
 */
@SuppressLint("RestrictedApi")
class CameraControllerImpl(
        activity: Activity,
        private val mControllerCallback: CameraController3.CameraControllerCallback

) : CameraController3() {

    /**
     * Reading a Delegates.notNull property before it is assigned throws IllegalStateException; all
     * of these are set in init, and mCamera is set only after every component is built.
     */
    private var mCamera: MTCamera by Delegates.notNull()
    private var mPreviewManager: MTCameraPreviewManager by Delegates.notNull()
    private var mVideoRecorderSet: VideoRecorderSwitcher by Delegates.notNull()

    /**
     * 滤镜proxy
     */
    private var mColorProxy: MTFilterRendererProxy by Delegates.notNull()
    private var mDarkCornerProxy: DarkCornerComponent by Delegates.notNull()
    /**
     * Sharpen, smoothing and grain each get a separate proxy, so applyColorFilter can clear and
     * set them independently.
     */
    private var mSharpenProxy: MTFilterRendererProxy by Delegates.notNull()
    private var mLambencyProxy: MTFilterRendererProxy by Delegates.notNull()
    private var mNoiseProxy: MTFilterRendererProxy by Delegates.notNull()

    /**
     * Assigned last in init; its callback sets permissionDenied and notifies the host.
     */
    private var mPermissionUtil: CameraPermissionUtil by Delegates.notNull()

    /**
     * 权限集合
     */
    private var securityPrograms: List<MTCamera.SecurityProgram>? = null

    /**
     * 是否等待权限赋予
     * 向用户申请过权限 或者 权限被拒时，为true
     */
    private var permissionPending: Boolean = false

    /**
     * 拒绝过权限申请
     */
    private var permissionDenied: Boolean = false

    /**
     * Nothing in this class reassigns it, and the orientation parameter of startRecordVideo goes
     * only into RecordParams.
     */
    private var orientation: Int = 0


    /**
     * Every create call below acts on cameraConfig, so all of them must run before
     * cameraConfig.a() builds mCamera.
     */
    init {
        val cameraConfig = MTCamera.b(activity, SurfaceTexture::class.java, R.id.mtcl_preview_camera_videotool)
        cameraConfig.a(ControllerCallback())
        cameraConfig.d(AppConfigure.isAlphaChannelEnabled)
        cameraConfig.a(PictureCallback())
        cameraConfig.a(SecurityCallback())
        cameraConfig.a(CameraCallback())
        cameraConfig.a(true)
        cameraConfig.d(AppConfigure.isAlphaChannelEnabled)
        cameraConfig.e(true)
        cameraConfig.b(false)
        cameraConfig.c(false)


        // The preview manager uses automatic orientation, has no fps listener, and gets a
        // PreviewCallback.
        mPreviewManager = cameraConfig.createPreviewManager(MTCameraPreviewManager.OrientationModeEnum.ORIENTATION_AUTO,
                null, PreviewCallback())

        // The focus view is square; for example, 50 dp at a density of 3.0 gives 150 px on each
        // side.
        val focusViewSize = DimenUtil.dpToPx(50f).toInt()
        cameraConfig.createFocusManager(R.id.fv_preview_camera_videotool, focusViewSize, focusViewSize)
        // A null config is passed; the returned component is not kept.
        cameraConfig.createComponentWithConfig(null)

        // Only the switcher is kept; the mono audio processor built inside the helper is not
        // referenced here.
        mVideoRecorderSet = cameraConfig.createVideoRecorderSet(AudioCallback(), VideoRecorderCallback())

        cameraConfig.a(GestureCallback())


        //滤镜
        mColorProxy = cameraConfig.createFilterRendererProxy()
        // The dark-corner proxy is a DarkCornerComponent, so the chain below takes its
        // rendererProxy rather than a renderer.
        mDarkCornerProxy = cameraConfig.createDarkCornerRendererProxy()
        mSharpenProxy = cameraConfig.createFilterRendererProxy()
        mLambencyProxy = cameraConfig.createFilterRendererProxy()
        mNoiseProxy = cameraConfig.createFilterRendererProxy()

        // 预览与侦测使用同一组处理器
        val processors = arrayListOf(
                mSharpenProxy.renderer,
                mLambencyProxy.renderer,
                mDarkCornerProxy.rendererProxy,
                mColorProxy.renderer,
                mNoiseProxy.renderer
        ).toTypedArray()
        // One array serves preview and detection, in the order sharpen, smoothing, dark corner,
        // colour, grain; changing this order changes the rendering chain in both.
        mPreviewManager.setProcessors(*processors)
        mPreviewManager.setDetectionProcessors(*processors)

        // mCamera is assigned only here, so no method that uses mCamera may run before the
        // constructor finishes.
        mCamera = cameraConfig.a()
        // granted false sets permissionDenied, granted true clears it, and either result pushes
        // the combined state to the host.
        mPermissionUtil = CameraPermissionUtil(activity) { granted ->
            permissionDenied = !granted
            notifyStateChanged()
        }

    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        mCamera.a(savedInstanceState)
    }

    /**
     * The requestPermission result is only logged; mCamera.c() runs whether permission was granted
     * or not.
     */
    override fun onStart() {
        val granded = mPermissionUtil.requestPermission()
        LogUtil.debug(TAG, "onStart granded=$granded")
        mCamera.c()
    }

    override fun onResume() {
        mCamera.d()
    }

    override fun onPause() {
        mCamera.e()
    }

    override fun onStop() {
        mCamera.f()
    }

    override fun onDestroy() {
        mCamera.g()
    }

    override fun onSaveState(outState: Bundle) {
        mCamera.b(outState)
    }

    /**
     * The permission helper receives the result first so permissionDenied is updated, and then
     * mCamera gets the same arguments.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        mPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mCamera.a(requestCode, permissions, grantResults)
    }

    override fun isVideoRecording(): Boolean {
        return mVideoRecorderSet.isRecording
    }

    override fun isCameraReady(): Boolean {
        return mCamera.i()
    }

    /**
     * An override cannot redeclare defaults, so callers that omit arguments get the base values,
     * for example orientation -1, maxDuration 20000 and recordAudio false.
     */
    override fun startRecordVideo(
            orientation: Int,
            recordSpeed: Float,
            recordAudioPitch: Float,
            maxDuration: Long,
            recordAudio: Boolean,
            audioTrackOnly: Boolean,
            mutelyWhenPermissionDenied: Boolean,
            watermarkEnabled: Boolean,
            timeStamperEnabled: Boolean
    ) {
        val recordParams = MTVideoRecorder.RecordParams(
                CameraOptionHolder.getRecordDir()
        )
        // A new file name is requested on every start, so consecutive recordings go to separate
        // files in the record directory.
        recordParams.setVideoName(CameraOptionHolder.newFileName())
        recordParams.setOrientation(orientation)
        recordParams.setRecordSpeed(recordSpeed)
        // With watermarkEnabled false, null is passed, so no watermark is set.
        recordParams.setWatermark(if (watermarkEnabled) CameraOptionHolder.watermark else null) // 添加水印
        recordParams.setRecordAudioPitch(recordAudioPitch)//录音速率
        recordParams.setRecordAudio(recordAudio)
        recordParams.setMaxDuration(maxDuration)
        recordParams.setAudioTrackOnly(audioTrackOnly)
        recordParams.setMutelyWhenPermissionDenied(mutelyWhenPermissionDenied)
        // The time stamp is given the crop rectangle from CameraOptionHolder, or null when
        // disabled.
        recordParams.setTimeStamper(if (timeStamperEnabled) CameraOptionHolder.getCropRect() else null) // 添加时间戳
        // Mode 1 is forced before every start, so any other mode set on the switcher earlier does
        // not carry into a new recording.
        mVideoRecorderSet.setMode(1)
        mVideoRecorderSet.startRecord(recordParams)
    }

    override fun stopRecordVideo() {
        mVideoRecorderSet.stopRecord()
    }


    override fun applyColorFilter(colorFilter: ColorFilterEntity) {
        // The colour proxy receives plistPath, while the effect entries below receive
        // plistForCamera.
        mColorProxy.applyFilter(
                colorFilter.id,
                0,
                colorFilter.plistPath,
                colorFilter.resourcePath
        )
        // An entity with id 0 switches the dark-corner effect off; any other id switches it on.
        mDarkCornerProxy.isEffectEnabled = colorFilter.id != 0

        // The three effect proxies are cleared first, so an effect missing from the new entity
        // does not persist from the previous filter.
        mSharpenProxy.clearFilter()
        mLambencyProxy.clearFilter()
        mNoiseProxy.clearFilter()
        val effectArr = colorFilter.effectArr
        // A null effectArr leaves all three effect proxies cleared.
        if (effectArr != null) {
            for (effectFilterEntity in effectArr) {
                // Only levels 0, 1 and 3 are handled; any other level is skipped, and two entries
                // with the same level call applyFilter on one proxy in array order.
                when (effectFilterEntity.level) {
                    //锐化
                    0 -> mSharpenProxy.applyFilter(
                            effectFilterEntity.id,
                            0,
                            effectFilterEntity.plistForCamera,
                            effectFilterEntity.resourcePath
                    )
                    //磨皮
                    1 -> mLambencyProxy.applyFilter(
                            effectFilterEntity.id,
                            0,
                            effectFilterEntity.plistForCamera,
                            effectFilterEntity.resourcePath
                    )
                    //颗粒
                    3 -> mNoiseProxy.applyFilter(
                            effectFilterEntity.id,
                            0,
                            effectFilterEntity.plistForCamera,
                            effectFilterEntity.resourcePath
                    )
                }
            }
        }

    }

    override fun getVideoSize(): MTCamera.q {
        return mVideoRecorderSet.videoSize
    }

    /**
     * Runs mCamera.h(), which is separate from the g() call made by onDestroy.
     */
    override fun releaseCamera() {
        mCamera.h()
    }

    /**
     * Always full screen; both offsets follow the orientation property, which stays 0 in this
     * class.
     */
    override fun onPreviewParamsChanged(previewParams: MTCamera.o) {
        previewParams.aspectRatio = MTCamera.AspectRatio.FULL_SCREEN
        previewParams.textureAlign = 0
        previewParams.displayOffsetY = orientation
        previewParams.textureOffsetY = orientation
    }

    /**
     * Stores the list for later notifications and marks permission as pending before telling the
     * host.
     */
    override fun onSecurityProgramsChanged(securityPrograms: List<MTCamera.SecurityProgram>) {
        super.onSecurityProgramsChanged(securityPrograms)
        this.securityPrograms = securityPrograms
        permissionPending = true
        notifyStateChanged()
    }


    /**
     * Clears pending only if it was set, so an open with nothing pending sends no notification.
     */
    override fun onCameraOpened(cameraInfo: MTCamera.d) {
        super.onCameraOpened(cameraInfo)
        if (permissionPending) {
            permissionPending = false
            notifyStateChanged()
        }
    }

    /**
     * The value of cameraInfo.c() is reported to the host as the current facing.
     */
    override fun onCameraClosed(cameraInfo: MTCamera.d) {
        super.onCameraClosed(cameraInfo)
        val facing = cameraInfo.c()
        mControllerCallback.onCameraFacingChanged(facing)
    }

    /**
     * Sets pending like a security-program change but leaves securityPrograms as it was, so the
     * host receives the last stored list, or null if none has arrived yet.
     */
    override fun onCameraReady() {
        super.onCameraReady()
        permissionPending = true
        notifyStateChanged()
    }

    /**
     * Either flag is enough; for example, pending false and denied true still returns true.
     */
    override fun isPermissionPending(): Boolean {
        return permissionPending || permissionDenied
    }

    override fun notifyStateChanged() {
        val permissionWaiting = isPermissionPending()
        // securityPrograms is null until the first security-program change arrives.
        this.mControllerCallback.onPermissionStateChanged(permissionWaiting, securityPrograms)
    }

    /**
     * The three gesture callbacks map start to single tap, scroll to a right-to-left fling, and
     * down to a left-to-right fling.
     */
    override fun onGestureStart() {
        super.onGestureStart()
        mControllerCallback.onGestureSingleTap()
    }

    override fun onGestureScroll() {
        super.onGestureScroll()
        mControllerCallback.onGestureFlingRightToLeft()
    }

    override fun onGestureDown() {
        super.onGestureDown()
        mControllerCallback.onGestureFlingLeftToRight()
    }

    override fun onRecordStart() {
        super.onRecordStart()
        mControllerCallback.onVideoRecordStart()
    }

    /**
     * Only onRecordTime is forwarded as progress; onRecordTimeChanged keeps the empty base
     * behaviour.
     */
    override fun onRecordTime(millisecondsUntilStart: Long) {
        super.onRecordTime(millisecondsUntilStart)
        mControllerCallback.onVideoRecordProgress(millisecondsUntilStart)
    }

    override fun onRecordFinished(videoFile: String, isMaxRecordTime: Boolean) {
        super.onRecordFinished(videoFile, isMaxRecordTime)
        // The reported path string is wrapped in a File before it reaches the host.
        mControllerCallback.onVideoRecordSuccess(File(videoFile), isMaxRecordTime)
    }

    override fun onRecordError(errorCode: MTVideoRecorder.ErrorCode) {
        super.onRecordError(errorCode)
        mControllerCallback.onVideoRecordFailed(errorCode)
    }

    companion object {
        private const val TAG = "CameraControllerImpl"
    }

}
