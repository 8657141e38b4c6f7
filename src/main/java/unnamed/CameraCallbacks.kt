/*
 * Turns the camera library's listener classes into one set of abstract hooks. Each inner class
 * extends a library callback or listener and forwards into the enclosing instance's protected
 * methods. A subclass implements the hooks and hands instances of these inner classes to the
 * camera. Being inner, every adapter holds the outer instance. The camera callbacks call super
 * before the hook, while the gesture and preview-params overrides call the hook first and then
 * return the base class's result.
 */
package unnamed

import android.view.MotionEvent
import com.renvozo.library.camera.MTCamera
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager
import com.renvozo.library.camera.component.videorecorder.MTAudioProcessor
import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder

abstract class CameraCallbacks {

    protected abstract fun onCameraOpened(cameraInfo: MTCamera.d)

    protected abstract fun onCameraReady()

    protected abstract fun onCameraSwitched(cameraInfo: MTCamera.d)

    protected abstract fun onCameraClosed(cameraInfo: MTCamera.d)

    protected abstract fun onAspectRatioChanged(ratio: MTCamera.AspectRatio)

    protected abstract fun onPreviewParamsChanged(params: MTCamera.o)

    protected abstract fun onSecurityProgramsChanged(programs: List<MTCamera.SecurityProgram>)


    protected abstract fun onRecordStart()

    protected abstract fun onRecordTime(time: Long)

    protected abstract fun onRecordTimeChanged(time: Long)

    protected abstract fun onRecordFinished(videoFile: String, completed: Boolean)

    protected abstract fun onRecordError(errorCode: MTVideoRecorder.ErrorCode)


    protected abstract fun onPictureTaken(pictureInfo: MTCamera.m)


    protected abstract fun onRecordAudioDenied()


    protected abstract fun onGestureStart()

    protected abstract fun onGestureDown()

    protected abstract fun onGestureScroll()


    /**
     * Adds nothing to the library's preview callback; it exists only as an inner instance.
     */
    internal inner class PreviewCallback : MTCameraPreviewManager.PreviewCallback()

    internal inner class ControllerCallback : MTCamera.c() {

        // Both flags are ignored; the facing always comes from the saved camera options, BACK by
        // default.
        override fun a(exportMode: Boolean, fixedPairCamera: Boolean): MTCamera.Facing {
            val default = CameraOptionHolder.getCameraFacing()
            LogUtil.debug("CameraController", "configDefaultCamera called facing=$default")
            return default
        }

        // pictureSize is unused; the size comes only from PreviewSizeUtil and may be null.
        override fun a(cameraInfo: MTCamera.d, pictureSize: MTCamera.n?): MTCamera.p? {
            LogUtil.debug("CameraController", "configPreviewSize called")
            return PreviewSizeUtil.resolvePreviewSize(cameraInfo.g())
        }

        override fun a(previewParams: MTCamera.o): MTCamera.o {
            LogUtil.debug("CameraController", "configPreviewParams called")
            // The hook sees the params before the base class returns them; whatever the hook
            // changes in the object is what gets returned.
            this@CameraCallbacks.onPreviewParamsChanged(previewParams)
            return super.a(previewParams)
        }
    }

    internal inner class GestureCallback : MTCamera.i() {

        override fun a(e1: MotionEvent?, e2: MotionEvent?, flag: Boolean) {
            this@CameraCallbacks.onGestureStart()
            // The hook runs before the base handling, so the subclass is told even if the base
            // class ignores the event.
            super.a(e1, e2, flag)
        }


        override fun a(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            this@CameraCallbacks.onGestureDown()
            // The return value, which decides whether the event counts as handled, is left to the
            // base class.
            return super.a(e1, e2, distanceX, distanceY)
        }

        override fun b(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            this@CameraCallbacks.onGestureScroll()
            return super.b(e1, e2, distanceX, distanceY)
        }
    }

    internal inner class CameraCallback : MTCamera.g() {
        override fun a(camera: MTCamera, cameraInfo: MTCamera.d) {
            super.a(camera, cameraInfo)
            this@CameraCallbacks.onCameraOpened(cameraInfo)
        }


        override fun b(currentRatio: MTCamera.AspectRatio) {
            super.b(currentRatio)
            this@CameraCallbacks.onAspectRatioChanged(currentRatio)
        }

        override fun d(camera: MTCamera, cameraInfo: MTCamera.d) {
            super.d(camera, cameraInfo)
            // When cameraInfo.r() holds, camera.b(true) is called before the subclass hears of the
            // switch.
            if (cameraInfo.r()) {
                camera.b(true)
            }
            this@CameraCallbacks.onCameraSwitched(cameraInfo)
        }


        override fun h(camera: MTCamera, cameraInfo: MTCamera.d) {
            super.h(camera, cameraInfo)
            this@CameraCallbacks.onCameraClosed(cameraInfo)
        }
    }

    internal inner class SecurityCallback : MTCamera.f() {
        override fun a(securityPrograms: List<MTCamera.SecurityProgram>) {
            this@CameraCallbacks.onSecurityProgramsChanged(securityPrograms)
        }

        /**
         * The no-argument a() is the one that maps to onCameraReady; the list overload maps to
         * onSecurityProgramsChanged.
         */
        override fun a() {
            this@CameraCallbacks.onCameraReady()
        }
    }

    /**
     * onProgress and onRecordTime both report duration and map to separate hooks; keep them apart
     * when changing either.
     */
    internal inner class VideoRecorderCallback : MTVideoRecorder.RecordListenerAdapter() {
        override fun onStart() {
            this@CameraCallbacks.onRecordStart()
        }

        override fun onProgress(videoDuration: Long) {
            // The library's onProgress lands in the hook named onRecordTime, and its onRecordTime
            // lands in onRecordTimeChanged below.
            this@CameraCallbacks.onRecordTime(videoDuration)
        }

        override fun onRecordTime(videoDurationMillis: Long) {
            this@CameraCallbacks.onRecordTimeChanged(videoDurationMillis)
        }

        override fun onStop(videoFile: String, completed: Boolean) {
            // completed is passed through unchanged, so the subclass decides what to do with a
            // partial file.
            this@CameraCallbacks.onRecordFinished(videoFile, completed)
        }

        override fun onError(errorCode: MTVideoRecorder.ErrorCode) {
            this@CameraCallbacks.onRecordError(errorCode)
        }
    }


    internal inner class PictureCallback : MTCamera.l() {
        override fun a(camera: MTCamera, cameraInfo: MTCamera.d, pictureInfo: MTCamera.m) {
            // Only the picture info reaches the hook; the camera and camera info are dropped.
            this@CameraCallbacks.onPictureTaken(pictureInfo)
        }
    }

    internal inner class AudioCallback : MTAudioProcessor.OnPermissionDeniedListener {
        override fun onPermissionDenied() {
            // Denial of audio recording, not of the camera, ends here.
            this@CameraCallbacks.onRecordAudioDenied()
        }
    }
}
