/*
 * Drives one legacy android.hardware.Camera device at a time through opening, surface and
 * preview-size setup, preview, autofocus, capture and closing, and reports each step through
 * inherited notify methods. Opening, closing, starting and stopping preview, and capture are
 * posted to a camera thread, while a static ConditionVariable makes each open wait until the
 * previously opened device has been released. Parameter changes are gathered in a SettingsBuilder
 * and written to the device and to the opened CameraProfile only on commit. Preview frames reach
 * listeners through three reusable buffers, installed only while a preview listener is registered
 * and guarded by callbackLock2.
 */
package unnamed;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.ConditionVariable;
import android.support.annotation.AnyThread;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCamera.CameraError;
import com.renvozo.library.camera.MTCamera.Facing;
import com.renvozo.library.camera.MTCamera.FlashMode;
import com.renvozo.library.camera.MTCamera.FocusMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera controller built on the legacy {@link Camera} API.
 */
public class CameraController2 extends BaseCamera {

    /**
     * Volatile because it is set and cleared on the camera thread but also read by main-thread
     * callers such as closeCamera, setPreviewDisplay and isOpened; null means no device is open,
     * and openCameraInternal refuses to open another while it is non-null.
     */
    private volatile android.hardware.Camera camera;

    /**
     * The surface last handed to the device; setPreviewDisplay compares against it so that passing
     * the same holder again does nothing.
     */
    private SurfaceHolder surfaceHolder;
    private SurfaceTexture surfaceTexture;

    /**
     * Preview can start only when both surfaceReady and previewSizeReady are true;
     * checkPreviewReady combines them, and previewPrepared keeps onPreviewPrepared from firing
     * more than once per preparation.
     */
    private boolean surfaceReady;
    private boolean previewSizeReady;
    private boolean previewPrepared;
    private boolean previewStarted;
    /**
     * True once preview buffers and the buffer callback are installed; startPreviewInternal reads
     * it to avoid adding a second set of buffers, and it is cleared whenever the callback is
     * detached.
     */
    private volatile boolean previewCallbackAdded;

    /**
     * Copied from the latest takePicture call on the camera thread; onBeforeTakePicture and
     * onAfterTakePicture both read it, so the ringer is only changed and restored under the same
     * setting.
     */
    private boolean shutterSilent;
    /**
     * Capture start time in milliseconds, used only to log how long the JPEG took to arrive.
     */
    private long pictureStartTime = 0;

    /**
     * Ringer mode saved before a capture so onAfterTakePicture can put it back once the picture is
     * done or has failed.
     */
    private int ringerMode;

    /**
     * True from startAutoFocus until resetFocusMode, cancelAutoFocusFlag or the error path clears
     * it; several callers read it to decide whether camera.cancelAutoFocus must be called.
     */
    private boolean autoFocusing;

    /**
     * Pending 3000 ms fallback that finishes an autofocus request when the device never calls
     * back; held so a newer request or the real callback can remove it from the main queue.
     */
    private Runnable autoFocusTimeout;

    private Context context;

    /**
     * Guards the preview listener set together with buffer installation, so startPreviewInternal
     * and stopPreviewInternal decide from a listener set that cannot change under them.
     */
    private final Object callbackLock2 = new Object();

    /**
     * A constant true, so every "!assertionsOff && ..." test is false and those AssertionError
     * throws are skipped.
     */
    private static final boolean assertionsOff = true;

    /**
     * Static, so it is shared by every instance; it starts open, openCamera waits on it and closes
     * it, and only onCameraClosed or onOpenCameraFailed opens it again, which allows one open at a
     * time across all controllers.
     */
    private static final ConditionVariable cameraClosed = new ConditionVariable(true);

    public CameraController2(Context context) {
        this.context = context;
        // Profiles are collected once here, so the profile list reflects the cameras present when
        // the controller was built.
        collectCameras();
    }

    private void collectCameras() {
        try {
            // Each legacy camera id is an index from 0 to getNumberOfCameras() - 1;
            // openCameraInternal later parses the string id back into that index.
            int cameraCount = android.hardware.Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; i++) {
                android.hardware.Camera.CameraInfo rawInfo = new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(i, rawInfo);
                CameraProfile info = new CameraProfile(i, rawInfo);
                addProfile(info);
                // With several cameras of the same facing, the last one enumerated wins; for
                // example ids 0 (BACK) and 2 (BACK) leave id 2 as the active profile.
                if (info.c() == Facing.FRONT) {
                    setStandbyProfile(info);
                } else if (info.c() == Facing.BACK) {
                    setActiveProfile(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Profiles added before the exception stay registered; only the remaining ids are
            // skipped.
            notifyError(CameraError.FAILED_TO_GET_CAMERA_INFO);
        }
    }

    private void startAutoFocus() {
        CameraLog.debug("BaseCamera", "Start auto focus.");
        // Marks an autofocus as running so later calls know to cancel it first; the flag is
        // cleared by resetFocusMode, cancelAutoFocusFlag or the setSizes error path.
        autoFocusing = true;
        notifyPictureStart();
    }

    private void cancelAutoFocusFlag() {
        CameraLog.debug("BaseCamera", "Cancel auto focus.");
        autoFocusing = false;
        notifyPictureEnd();
    }

    /**
     * Cancels a running autofocus on the device and clears the flag; with no autofocus running it
     * does nothing, so callers may call it freely.
     */
    private void cancelAutoFocusIfNeeded() {
        if (autoFocusing) {
            camera.cancelAutoFocus();
            cancelAutoFocusFlag();
        }
    }

    /**
     * Called from resetFocusMode whenever focus is not reported as failed, which includes the 3000
     * ms fallback and cameras without focus support.
     */
    private void onAutoFocusSuccess() {
        CameraLog.debug("BaseCamera", "Auto focus success.");
        notifyPictureTaken();
    }

    private void onAutoFocusFailed() {
        CameraLog.error("BaseCamera", "Failed to auto focus.");
        notifyPictureSaved();
    }

    @WorkerThread
    private void onCameraClosed() {
        CameraLog.debug("BaseCamera", "On camera closed.");
        // Fields are cleared after release so that openCameraInternal's camera != null check allows the
        // next open.
        camera = null;
        // The opened profile is reset before its reference is dropped, so the next open starts
        // from fresh values for that camera.
        openedProfile.reset();
        openedProfile = null;
        surfaceReady = false;
        previewSizeReady = false;
        previewPrepared = false;
        autoFocusing = false;
        surfaceHolder = null;
        surfaceTexture = null;
        // cameraClosed is opened last, after every field is cleared, so an openCamera waiting on
        // it cannot see a half-reset controller.
        notifyStarting();
        cameraClosed.open();
    }

    @WorkerThread
    private void onBeforeStartPreview() {
        CameraLog.debug("BaseCamera", "Before camera start preview.");
        // Clearing the flag first forces startPreviewInternal to install new buffers and the
        // callback instead of returning early.
        previewCallbackAdded = false;
        startPreviewInternal();
        notifyStopping();
    }

    @WorkerThread
    private void onAfterStartPreview() {
        CameraLog.debug("BaseCamera", "After camera start preview.");
        previewStarted = true;
        notifyStarted();
    }

    @WorkerThread
    private void onBeforeTakePicture() {
        CameraLog.debug("BaseCamera", "Before take picture.");
        // Any running autofocus is cancelled and its flag cleared before capture begins.
        cancelAutoFocusIfNeeded();
        // On older systems the shutter sound is muted by silencing the ringer.
        if (!shutterSilent && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
            AudioManager mgr = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (mgr != null) {
                try {
                    // The current mode is saved before it is changed; when it is already silent or
                    // vibrate it is left as is, and onAfterTakePicture then finds nothing to
                    // restore.
                    ringerMode = mgr.getRingerMode();
                    if (ringerMode != AudioManager.RINGER_MODE_SILENT && ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
                        mgr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs whether or not the ringer could be changed; failures of the audio service are only
        // printed.
        notifyPreviewStopped();
    }

    @WorkerThread
    private void onTakePictureFailed() {
        CameraLog.debug("BaseCamera", "On take picture failed.");
        // Paired with onAfterTakePicture in the takePicture failure path, so the ringer is still
        // restored when capture throws.
        notifyPreviewStarted();
    }

    @WorkerThread
    private void onAfterTakePicture() {
        CameraLog.debug("BaseCamera", "After take picture.");
        // Uses the same condition as onBeforeTakePicture, so the ringer is restored only in the
        // case where it may have been changed.
        if (!shutterSilent && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
            AudioManager mgr = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (mgr != null) {
                try {
                    // Restores only when the mode differs; for example NORMAL saved, SILENT set
                    // for capture, NORMAL written back here.
                    if (mgr.getRingerMode() != ringerMode)
                        mgr.setRingerMode(ringerMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        notifyPreviewResumed();
    }

    @WorkerThread
    private void onBeforeStopPreview() {
        CameraLog.debug("BaseCamera", "Before camera stop preview.");
        // The buffer callback is detached before the device stops, so no frame callback arrives
        // during or after the stop.
        camera.setPreviewCallbackWithBuffer(null);
        notifyClosing();
    }

    @WorkerThread
    private void onAfterStopPreview() {
        CameraLog.debug("BaseCamera", "After camera stop preview.");
        previewStarted = false;
        // Clearing the flag means the next startPreview installs buffers and the callback again.
        previewCallbackAdded = false;
        notifyClosed();
    }

    private void checkPreviewReady() {
        // Both readiness flags must be set; for example, a surface set before the preview size
        // only fires onPreviewPrepared later, when commit applies the size.
        if (previewSizeReady && surfaceReady && !previewPrepared) {
            onPreviewPrepared();
            previewPrepared = true;
        }
    }

    private void onPreviewPrepared() {
        CameraLog.debug("BaseCamera", "Camera is prepared to start preview.");
        notifyReleased();
    }

    /**
     * Runs on the main thread from either the device's autofocus callback or the 3000 ms fallback,
     * reports success or failure, clears autoFocusing, and in its finally block puts back the
     * focus mode that was active before setSizes switched to AUTO.
     */
    private void resetFocusMode(final FocusMode currentFocusMode, boolean success) {
        try {
            if (camera == null) {
                return;
            }
            // A failure is reported only when the profile supports focus; for a camera without
            // focus support the request counts as a success.
            if (!success && openedProfile.isFocusSupported())
                onAutoFocusFailed();
            else
                onAutoFocusSuccess();
            autoFocusing = false;
            camera.cancelAutoFocus();
        } catch (Exception e2) {
            autoFocusing = false;
            e2.printStackTrace();
        } finally {
            // When the earlier mode was already AUTO nothing was switched, so there is nothing to
            // restore.
            if (currentFocusMode != FocusMode.AUTO) {
                // Reading parameters also refreshes openedProfile, so the restored mode is written
                // over the device's current values.
                Camera.Parameters parameters = getCameraParameters();
                if (parameters != null) {
                    parameters.setFocusMode(currentFocusMode.toString());
                    if (applyParameters(parameters)) {
                        CameraLog.debug("BaseCamera", "Resume to " + currentFocusMode + " mode and clear areas.");
                    } else {
                        CameraLog.error("BaseCamera", "Failed to resume to " + currentFocusMode + " mode.");
                    }
                } else {
                    CameraLog.error("BaseCamera", "Failed to reset camera parameters in focus callback,parameters is null.");
                }
            }
        }
    }

    @WorkerThread
    private void onCameraOpened(@NonNull String cameraId, @NonNull android.hardware.Camera camera) {
        CameraLog.debug("BaseCamera", "Camera has been opened success.");
        // The opened profile was already set by openCameraInternal before this call, so listeners
        // receive the profile of the device just opened.
        notifyCameraOpened(openedProfile);
    }

    /**
     * Writes the parameters to the device and reports success; it returns false, without throwing,
     * when no device is open, when parameters is null, or when the device rejects them.
     */
    private boolean applyParameters(Camera.Parameters parameters) {
        if (camera != null && parameters != null) {
            try {
                camera.setParameters(parameters);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @WorkerThread
    private void onPreviewFrame2(byte[] data) {
        // Runs for each filled buffer; PreviewFrameCallback returns the buffer to the camera only
        // after this call returns.
        dispatchPreviewFrame(data);
    }
    @WorkerThread
    private void onOpenCameraFailed(@NonNull CameraError error) {
        CameraLog.warn("BaseCamera", "Failed to open camera.");
        try {
            // A device may be half open here, for example when Camera.open succeeded but reading
            // its parameters failed, so it is released before the reference is dropped.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Opening the condition lets the next openCamera proceed instead of timing out behind a
        // failed attempt.
        cameraClosed.open();
        notifyCameraError(error);
        notifyError(error);
    }

    @WorkerThread
    private void onJpegPictureTaken(@NonNull byte[] data) {
        CameraLog.debug("BaseCamera", "On JPEG picture taken.");
        // openedProfile is copied to a local so the null check and its later use see the same
        // object even if the camera is closed meanwhile.
        CameraProfile info = openedProfile;
        if (info != null) {
            if (!assertionsOff && info.p() == null) {
                throw new AssertionError("Preview ratio must not be null on jpeg picture taken.");
            }
            // Elapsed time runs from just before camera.takePicture to the arrival of the JPEG
            // bytes.
            CameraLog.debug("BaseCamera", "It takes " + (System.currentTimeMillis() - pictureStartTime) + "ms to take picture(" + info.l() + ").");
            // The raw JPEG bytes are put in field a of a new MTCamera.m and handed to
            // notifyPreviewStateChanged.
            MTCamera.m pictureData = new MTCamera.m();
            pictureData.a = data;
            notifyPreviewStateChanged(pictureData);
        } else {
            CameraLog.error("BaseCamera", "Opened camera info must not be null on jpeg picture taken.");
        }
    }

    /**
     * Collects requested parameter changes from setter calls, each of which is ignored when no
     * device is open; commit then writes them in one setParameters call and, only on success,
     * copies them into openedProfile and notifies listeners.
     */
    public class SettingsBuilder implements ParamsBuilder {

        /**
         * null, or -1 for the int fields, means "not requested", and applyToCamera skips such
         * fields.
         */
        private FlashMode flashMode = null;
        private FocusMode focusMode = null;
        private MTCamera.p previewSize = null;
        private MTCamera.n pictureSize = null;
        private int zoom = -1;
        private int[] previewFpsRange = null;
        private Integer exposureCompensation = null;
        /**
         * When false, commit updates the profile's flash mode without telling flash listeners;
         * closeCamera uses this for its internal flash-off.
         */
        private boolean forceFlash;
        private Boolean videoStabilization = null;
        private Boolean meiosOis = null;
        private int[] fallbackFpsRange = null;
        private int beautyLevel = -1;

        private SettingsBuilder() {
        }

        /**
         * Starts from the device's current parameters, which also refreshes openedProfile,
         * overlays only the requested fields plus fixed JPEG quality, recording hint and
         * antibanding choices, and writes everything back with applyParameters.
         */
        private boolean applyToCamera() {
            Camera.Parameters parameters = getCameraParameters();
            if (parameters != null) {
                if (flashMode != null) {
                    parameters.setFlashMode(flashMode.toString());
                }
                if (focusMode != null) {
                    parameters.setFocusMode(focusMode.toString());
                }
                if (pictureSize != null) {
                    parameters.setPictureSize(pictureSize.b, pictureSize.c);
                    // Setting a picture size also fixes the picture format to JPEG, the format
                    // onJpegPictureTaken expects.
                    parameters.setPictureFormat(ImageFormat.JPEG);
                }
                if (previewSize != null) {
                    parameters.setPreviewSize(previewSize.b, previewSize.c);
                }
                if (zoom != -1) {
                    parameters.setZoom(zoom);
                }
                if (previewFpsRange != null) {
                    // The array must have at least two entries; index 0 is the minimum and index 1
                    // the maximum, in the units the legacy API uses for fps ranges.
                    parameters.setPreviewFpsRange(previewFpsRange[0], previewFpsRange[1]);
                }
                if (exposureCompensation != null) {
                    parameters.setExposureCompensation(exposureCompensation);
                }
                if (meiosOis != null) {
                    // A vendor-specific key written as 1 or 0; only setVideoStabilization fills
                    // this field, and only on matching devices.
                    parameters.set("meitu-ois-onoff", meiosOis ? 1 : 0);
                }
                // Applied after previewFpsRange, so when set with exactly two entries it overrides
                // that range.
                if (fallbackFpsRange != null && fallbackFpsRange.length == 2) {
                    parameters.setPreviewFpsRange(fallbackFpsRange[0], fallbackFpsRange[1]);
                }
                if (beautyLevel != -1) {
                    // Another vendor-specific key; setExposureCompensation stores its value in
                    // beautyLevel.
                    parameters.set("face-beauty", beautyLevel);
                }

                if (videoStabilization != null) {
                    parameters.setVideoStabilization(videoStabilization);
                }
                // Written on every commit, even when only one unrelated field was requested.
                parameters.setJpegQuality(95);
                parameters.setRecordingHint(false);

                // Prefer automatic antibanding, else fall back to 50Hz.
                String curAntibanding = parameters.getAntibanding();
                // For example, a device on 60Hz that supports "auto" is switched to auto; one
                // supporting only 50Hz and 60Hz goes to 50Hz; one supporting neither keeps its
                // setting.
                if (!Camera.Parameters.ANTIBANDING_AUTO.equals(curAntibanding)) {
                    List<String> supportAntibanding = parameters.getSupportedAntibanding();
                    if (supportAntibanding != null && supportAntibanding.size() > 0) {
                        if (supportAntibanding.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
                            parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
                        } else if (supportAntibanding.contains(Camera.Parameters.ANTIBANDING_50HZ)) {
                            parameters.setAntibanding(Camera.Parameters.ANTIBANDING_50HZ);
                        }
                    }
                }

                return applyParameters(parameters);
            }
            return false;
        }

        /**
         * Records a flash change only when the opened profile lists the mode as supported and it
         * differs from the profile's current mode, so requesting the mode already in use makes
         * commit neither apply nor announce it.
         */
        private ParamsBuilder setFlashModeInternal(FlashMode flash, boolean force) {
            if (camera == null) {
                CameraLog.error("BaseCamera", "You must open camera before set flash mode.");
                return this;
            }
            CameraProfile info = openedProfile;
            if (!assertionsOff && info == null) {
                throw new AssertionError("Opened camera info must not be null on set flash mode.");
            }
            if (!CameraUtils.containsItem(flash, info.getSupportedFlashModes())) {
                CameraLog.warn("BaseCamera", "Flash mode [" + flash + "] is not supported.");
                return this;
            }
            FlashMode oldFlashMode = info.i();
            if (oldFlashMode == null || !oldFlashMode.equals(flash)) {
                this.flashMode = flash;
                this.forceFlash = force;
            }
            return this;
        }

        @Override
        public ParamsBuilder setPictureSize(MTCamera.n pictureSize) {
            if (camera == null) {
                CameraLog.error("BaseCamera", "You must open camera before set picture size.");
                return this;
            }
            if (pictureSize == null) {
                CameraLog.error("BaseCamera", "Picture size must not be null.");
                return this;
            }
            CameraProfile info = openedProfile;
            // Because assertionsOff is true this branch is always taken and the throw below is not
            // reached.
            if (assertionsOff || info != null) {
                MTCamera.q oldSize = info.l();
                if (oldSize == null || !oldSize.equals(pictureSize)) {
                    this.pictureSize = pictureSize;
                }
                return this;
            }
            throw new AssertionError("Opened camera info must not be null on set picture size");
        }

        @Override
        public ParamsBuilder setFlashMode(FlashMode flash) {
            // Public flash changes always pass force as true, so commit announces them to
            // listeners.
            return setFlashModeInternal(flash, true);
        }

        @Override
        public ParamsBuilder setFocusMode(FocusMode mode) {
            // An unsupported mode is ignored with a warning, and a running autofocus is cancelled
            // before the new mode is recorded.
            if (camera == null) {
                CameraLog.error("BaseCamera", "You must open camera before set focus mode.");
                return this;
            }
            CameraProfile info = openedProfile;
            if (!assertionsOff && info == null) {
                throw new AssertionError("Opened camera info must not be null on set focus mode.");
            }
            if (!CameraUtils.containsItem(mode, info.getSupportedFocusModes())) {
                CameraLog.warn("BaseCamera", "Focus mode [" + mode + "] is not supported.");
                return this;
            }

            // Cancelling first keeps a pending autofocus result from later restoring an older
            // focus mode over the one being set here.
            if (autoFocusing) {
                camera.cancelAutoFocus();
                cancelAutoFocusFlag();
            }

            // As with flash, a mode equal to the profile's current one is not recorded, so commit
            // sends no focus notification for it.
            FocusMode oldFocusMode = info.j();
            if (oldFocusMode == null || !oldFocusMode.equals(mode)) {
                this.focusMode = mode;
            }
            return this;
        }

        @Override
        public ParamsBuilder setPreviewSize(MTCamera.p previewSize) {
            // A null size is checked before the open check, so it is reported even when no device
            // is open.
            if (previewSize == null) {
                CameraLog.error("BaseCamera", "Preview size must not be null on set preview size.");
                return this;
            }
            if (camera == null) {
                CameraLog.error("BaseCamera", "You must open camera before set preview size.");
                return this;
            }
            CameraProfile info = openedProfile;
            // As in setPictureSize, this branch is always taken because assertionsOff is true.
            if (assertionsOff || info != null) {
                // Compares with the profile's current preview size; only a different size is
                // recorded, and only then does commit set previewSizeReady.
                MTCamera.q oldSize = info.k();
                if (oldSize == null || !oldSize.equals(previewSize)) {
                    this.previewSize = previewSize;
                }
                return this;
            }
            throw new AssertionError("Opened camera info must not be null on set preview size.");
        }

        @Override
        public ParamsBuilder setZoom(int zoom) {
            if (camera == null) {
                CameraLog.error("BaseCamera", "You must open camera before set zoom.");
                return this;
            }
            CameraProfile info = openedProfile;
            if (!assertionsOff && info == null) {
                throw new AssertionError("Opened camera info must not be null on set zoom");
            }
            // The value is stored without a range check; -1 is the "not requested" marker, so a
            // zoom of -1 can never be applied.
            this.zoom = zoom;
            return this;
        }

        @Override
        public ParamsBuilder setFpsRange(int[] range) {
            if (camera == null) {
                CameraLog.error("BaseCamera", "You must open camera before setPreviewFps.");
                return this;
            }
            // The array is stored as given; applyToCamera reads entries 0 and 1, so a shorter
            // array fails there and commit reports a parameter error.
            this.previewFpsRange = range;
            return this;
        }

        @Override
        public ParamsBuilder setExposureCompensation(int compensation) {
            if (camera == null) {
                CameraLog.error("BaseCamera", "You must open camera before setMeiosBeautyLevel.");
                return this;
            }
            // The value is stored in beautyLevel rather than exposureCompensation, and only when
            // Build.MANUFACTURER matches the fixed string case-insensitively and the value is at
            // least 0; otherwise nothing is recorded.
            if ("Meitu".equalsIgnoreCase(Build.MANUFACTURER)) {
                if (compensation >= 0)
                    this.beautyLevel = compensation;
            }
            return this;
        }

        @Override
        public boolean commit() {
            // All pending fields are written together, so one value the device rejects makes the
            // whole commit fail and none of them reach the profile.
            boolean success = applyToCamera();
            CameraProfile info = openedProfile;
            if (success) {
                if (info != null) {
                    if (flashMode != null) {
                        info.setFlashMode(flashMode);
                        // When forceFlash is false, as when closeCamera switches the flash off
                        // internally, the profile still changes but no listener is notified.
                        if (forceFlash)
                            notifyFlashModeChanged(flashMode);
                        CameraLog.debug("BaseCamera", "Set flash mode: " + flashMode);
                    }
                    if (focusMode != null) {
                        info.setFocusMode(focusMode);
                        notifyFocusModeChanged(focusMode);
                        CameraLog.debug("BaseCamera", "Set focus mode: " + focusMode);
                    }
                    if (previewSize != null) {
                        info.setPreviewSize(previewSize);
                        // An applied preview size is what marks the size as ready, and it may
                        // complete preview preparation if a surface is already set.
                        previewSizeReady = true;
                        checkPreviewReady();
                        notifyPreviewSizeChanged(previewSize);
                        CameraLog.debug("BaseCamera", "Set preview size: " + previewSize);
                    }
                    if (pictureSize != null) {
                        info.setPictureSize(pictureSize);
                        notifyPictureSizeChanged(pictureSize);
                        CameraLog.debug("BaseCamera", "Set picture size: " + pictureSize);
                    }
                    if (zoom != -1) {
                        // The zoom value is recorded in the profile through setDisplayRotation.
                        info.setDisplayRotation(zoom);
                        CameraLog.debug("BaseCamera", "Set zoom value: " + zoom);
                    }
                    if (previewFpsRange != null) {
                        info.setFpsRange(previewFpsRange);
                        // The profile stores the range whatever its length; only the log line
                        // checks that two entries exist.
                        if (previewFpsRange.length > 1) {
                            CameraLog.debug("BaseCamera", "Set preview fps: " + previewFpsRange[0] + "-" + previewFpsRange[1]);
                        } else {
                            CameraLog.debug("BaseCamera", "Set preview fps error params.");
                        }
                    }
                    if (exposureCompensation != null) {
                        CameraLog.debug("BaseCamera", "Set exposure value: " + exposureCompensation);
                        info.setExposureCompensation(exposureCompensation);
                    }
                    // Stabilization is only logged here; the profile is not updated with it.
                    if (videoStabilization != null) {
                        CameraLog.debug("BaseCamera", "Set video stabilization: " + videoStabilization);
                    }
                }
            } else {
                if (flashMode != null) {
                    CameraLog.error("BaseCamera", "Failed to set flash mode: " + flashMode);
                }
                if (focusMode != null) {
                    CameraLog.error("BaseCamera", "Failed to set focus mode: " + focusMode);
                }
                if (previewSize != null) {
                    CameraLog.error("BaseCamera", "Failed to set preview size: " + previewSize);
                }
                if (pictureSize != null) {
                    CameraLog.error("BaseCamera", "Failed to set picture size: " + pictureSize);
                }
                if (zoom != -1) {
                    CameraLog.error("BaseCamera", "Failed to set zoom value: " + zoom);
                }
                if (previewFpsRange != null) {
                    CameraLog.error("BaseCamera", "Failed to set preview fps: " + previewFpsRange[0] + "-" + previewFpsRange[1]);
                }
                if (exposureCompensation != null) {
                    CameraLog.error("BaseCamera", "Failed to set exposure value: " + exposureCompensation);
                }
                if (videoStabilization != null) {
                    CameraLog.error("BaseCamera", "Failed Set video stabilization: " + videoStabilization);
                }
                // A single error is sent for the whole failed commit, after each requested field
                // has been logged.
                notifyError(CameraError.INIT_CAMERA_PARAMETERS_ERROR);
            }
            return success;
        }

        @Override
        public ParamsBuilder setVideoStabilization(boolean enabled) {
            if (camera == null) {
                CameraLog.error("BaseCamera", "You must open camera before setMeiosOisEnabled.");
                return this;
            }

            CameraProfile info = openedProfile;
            if (!assertionsOff && info == null) {
                throw new AssertionError("Opened camera info must not be null on setMeiosOisEnabled");
            }

            // Despite the method name, this fills meiosOis, only when Build.MANUFACTURER matches
            // the fixed string and the opened camera's c() is not BACK.
            if ("Meitu".equalsIgnoreCase(Build.MANUFACTURER)) {
                if (info.c() == Facing.BACK) {
                    return this;
                }
                this.meiosOis = enabled;
            }
            return this;
        }

        @Override
        public ParamsBuilder setFaceDetection(boolean enabled) {
            if (camera == null) {
                CameraLog.error("BaseCamera", "You must open camera before set video stabilization value.");
                return this;
            }
            // The flag is recorded only if the opened camera supports video stabilization.
            // openedProfile is not null-checked here.
            if (openedProfile.r()) {
                this.videoStabilization = enabled;
            }
            return this;
        }
    }

    @Override
    public ParamsBuilder getParamsBuilder() {
        // Each call returns a new builder with nothing requested, so changes never leak between
        // builders.
        return newSettingsBuilder();
    }

    /**
     * Fetches the device's current parameters and refreshes openedProfile from them as a side
     * effect; returns null when no device is open or reading fails.
     */
    @Nullable
    public Camera.Parameters getCameraParameters() {
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                openedProfile.updateParameters(parameters);
                return parameters;
            } catch (Exception e) {
                e.printStackTrace();
                CameraLog.error("BaseCamera", "Failed to get camera parameters for " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * The builder is an inner class, so it reads this controller's current camera and
     * openedProfile when its setters and commit run.
     */
    public SettingsBuilder newSettingsBuilder() {
        return new SettingsBuilder();
    }

    @Override
    public void setDisplayOrientation(int displayOrientation) {
        if (camera == null) {
            CameraLog.error("BaseCamera", "You must open camera before set display orientation.");
            return;
        }
        CameraProfile info = openedProfile;
        if (!assertionsOff && info == null) {
            throw new AssertionError("Opened camera info must not be null on set display orientation.");
        }
        try {
            // The profile is updated only after the device accepts the orientation, since an
            // exception skips the profile update.
            camera.setDisplayOrientation(displayOrientation);
            info.setSensorOrientation(displayOrientation);
        } catch (Exception e) {
            e.printStackTrace();
            CameraLog.error("BaseCamera", e.getMessage());
        }
    }

    @Override
    public void takePicture(final int rotation, final boolean focus, final boolean shutterSilent) {
        // Preview must be running; the capture itself happens later on the camera thread, where
        // the ringer handling, rotation and takePicture run in that order.
        if (!previewStarted) {
            CameraLog.error("BaseCamera", "You must start preview before take picture.");
            return;
        }
        postToCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stored before onBeforeTakePicture so the before and after hooks read the
                    // same setting for this capture.
                    CameraController2.this.shutterSilent = shutterSilent;
                    onBeforeTakePicture();
                    runOnMainAndWait();

                    Camera.Parameters parameters = getCameraParameters();
                    if (parameters != null) {
                        // The rotation is stored in openedProfile even when applying the parameters
                        // fails afterwards.
                        parameters.setRotation(rotation);
                        openedProfile.setJpegRotation(rotation);
                        if (applyParameters(parameters)) {
                            CameraLog.debug("BaseCamera", "Set picture rotation: " + rotation);
                        } else {
                            CameraLog.error("BaseCamera", "Failed to set picture rotation before take picture.");
                        }
                    } else {
                        CameraLog.error("BaseCamera", "Failed to set picture rotation for camera parameters is null.");
                    }
                    pictureStartTime = System.currentTimeMillis();
                    // A ShutterListener is passed only when shutterSilent is true, otherwise no
                    // shutter callback is registered; the JPEG always goes to
                    // PictureTakenCallback.
                    camera.takePicture(shutterSilent ? new ShutterListener() : null, null, new PictureTakenCallback());
                } catch (Exception e) {
                    e.printStackTrace();
                    CameraLog.error("BaseCamera", "Failed to take picture: " + e.getMessage());
                    // On failure both hooks run, so the preview-state notification and the ringer
                    // restore happen even though no picture arrives.
                    onTakePictureFailed();
                    onAfterTakePicture();
                }
            }
        });
    }

    @Override
    public void closeCamera() {
        if (camera == null) {
            CameraLog.error("BaseCamera", "You must open camera before close it.");
            return;
        }
        // Autofocus is cancelled and flash switched off synchronously on the calling thread,
        // before the release is queued.
        if (autoFocusing) {
            camera.cancelAutoFocus();
            cancelAutoFocusFlag();
        }
        if (CameraUtils.containsItem(FlashMode.OFF, openedProfile.getSupportedFlashModes())) {
            // force is false, so the profile records OFF without notifying flash listeners; this
            // runs only when OFF is a supported mode.
            newSettingsBuilder().setFlashModeInternal(FlashMode.OFF, false).commit();
        }
        postToCameraThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the camera thread because another queued task may already have
                // cleared the camera.
                if (camera == null) return;
                try {
                    camera.release();
                    // onCameraClosed runs only after release succeeds; when release throws, only
                    // CLOSE_CAMERA_ERROR is sent and cameraClosed stays closed.
                    onCameraClosed();
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError(CameraError.CLOSE_CAMERA_ERROR);
                }
            }
        });
    }

    @Override
    public void startPreview() {
        // The three checks are tried in order and each only logs, so a caller gets no error
        // callback for these precondition failures.
        if (camera == null) {
            CameraLog.error("BaseCamera", "You must open camera before start preview.");
        } else if (!surfaceReady) {
            CameraLog.error("BaseCamera", "You must set surface before start preview.");
        } else if (!previewSizeReady) {
            CameraLog.error("BaseCamera", "You must set preview size before start preview.");
        } else {
            postToCameraThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Buffers and the frame callback are set up before camera.startPreview so
                        // the first frames can already be delivered.
                        onBeforeStartPreview();
                        camera.startPreview();
                        runOnMainAndWait();
                        CameraLog.debug("BaseCamera", "Start preview.");
                        // previewStarted becomes true only after startPreview and the main-thread
                        // wait both succeed.
                        onAfterStartPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                        CameraLog.error("BaseCamera", "Failed to start preview.");
                        notifyError(CameraError.START_PREVIEW_ERROR);
                    }
                }
            });
        }
    }

    @Override
    public void stopPreview() {
        // Checked on the calling thread; previewStarted is cleared only later, on the camera
        // thread, in onAfterStopPreview.
        if (!previewStarted) {
            CameraLog.error("BaseCamera", "You must start preview before stop preview.");
        } else {
            postToCameraThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The callback is detached and the main-thread wait finishes before the
                        // device is stopped.
                        onBeforeStopPreview();
                        runOnMainAndWait();
                        camera.stopPreview();
                        CameraLog.debug("BaseCamera", "Stop preview.");
                        onAfterStopPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                        CameraLog.error("BaseCamera", "Failed to stop preview: " + e.getMessage());
                        notifyError(CameraError.STOP_PREVIEW_ERROR);
                    }
                }
            });
        }
    }

    class ShutterListener implements android.hardware.Camera.ShutterCallback {

        private ShutterListener() {
        }

        @Override
        public void onShutter() {
            // Fired when the shutter callback arrives, which happens only for captures where
            // shutterSilent was true.
            notifyFocusChanged();
        }
    }

    class PictureTakenCallback implements android.hardware.Camera.PictureCallback {

        private PictureTakenCallback() {
        }

        @Override
        public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
            // The JPEG is delivered before onAfterTakePicture restores the ringer and reports the
            // preview as resumed.
            onJpegPictureTaken(data);
            onAfterTakePicture();
        }
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void startPreviewInternal() {
        // Runs under callbackLock2 so the listener count cannot change between the check and the
        // installation of buffers or removal of the callback.
        synchronized (callbackLock2) {
            long startTime = System.currentTimeMillis();
            boolean hasOnPreviewCallback = hasPreviewCallbacks();
            CameraLog.debug("BaseCamera", "tryOpenPreviewCallbackWithBuffer hasOnPreviewFrameListener:" + hasOnPreviewCallback + " mIsAddOnPreviewCallback:" + previewCallbackAdded);
            if (hasOnPreviewCallback) {
                // Returning early keeps a second set of buffers from being queued while the first
                // set is still in use.
                if (previewCallbackAdded) {
                    CameraLog.debug("BaseCamera", "tryOpenPreviewCallbackWithBuffer mIsAddOnPreviewCallback was true");
                    return;
                }
                Camera.Parameters params = getCameraParameters();
                if (params != null) {
                    CameraLog.debug("BaseCamera", "addOnPreviewFrameListener");
                    // Uses the preview size stored in the opened profile, so a size committed
                    // through SettingsBuilder must already be in place.
                    MTCamera.q previewSize = openedProfile.k();
                    int previewWidth = previewSize.b;
                    int previewHeight = previewSize.c;
                    int pixelFormat = params.getPreviewFormat();
                    PixelFormat pixelInfo = new PixelFormat();
                    PixelFormat.getPixelFormatInfo(pixelFormat, pixelInfo);
                    // Example: a 1280x720 preview in a format reporting 12 bits per pixel needs
                    // 1280 * 720 * 12 / 8 = 1,382,400 bytes per buffer.
                    int bufferSize = previewWidth * previewHeight * pixelInfo.bitsPerPixel / 8;
                    // Three buffers let the camera fill one while listeners still hold others;
                    // PreviewFrameCallback hands each one back after use.
                    camera.addCallbackBuffer(new byte[bufferSize]);
                    camera.addCallbackBuffer(new byte[bufferSize]);
                    camera.addCallbackBuffer(new byte[bufferSize]);
                    camera.setPreviewCallbackWithBuffer(new PreviewFrameCallback());
                    previewCallbackAdded = true;
                } else {
                    CameraLog.error("BaseCamera", "Failed to set preview buffer and listener for camera parameters is null.");
                }
                long costTime = System.currentTimeMillis() - startTime;
                CameraLog.debug("BaseCamera", "tryOpenPreviewCallbackWithBuffer cost time:" + costTime);
            } else {
                CameraLog.debug("BaseCamera", "it's not need to set preview buffer , hasOnPreviewFrameListener is null");
                // With no listeners the callback is detached so the camera does not fill buffers
                // nobody reads.
                camera.setPreviewCallbackWithBuffer(null);
                previewCallbackAdded = false;
            }
        }
    }

    @Override
    public void stopPreviewInternal() {
        synchronized (callbackLock2) {
            boolean hasOnPreviewFrameListener = hasPreviewCallbacks();
            // The callback is kept while any listener remains, so removing one of several
            // listeners does not stop frames for the others.
            if (!hasOnPreviewFrameListener) {
                CameraLog.debug("BaseCamera", "tryClosePreviewCallbackWithBuffer");
                camera.setPreviewCallbackWithBuffer(null);
                previewCallbackAdded = false;
            } else {
                CameraLog.debug("BaseCamera", "tryClosePreviewCallbackWithBuffer failed, it also has other preview frame listeners");
            }
        }
    }

    @Override
    public void addPreviewCallback(CameraController.PreviewFrameCallback listener) {
        // Adding under callbackLock2 keeps the listener set from changing while
        // startPreviewInternal is deciding whether to install buffers.
        synchronized (callbackLock2) {
            CameraLog.debug("BaseCamera", "addOnPreviewFrameListener");
            super.addPreviewCallback(listener);
        }
    }

    @Override
    public boolean removePreviewCallback(CameraController.PreviewFrameCallback listener) {
        synchronized (callbackLock2) {
            CameraLog.debug("BaseCamera", "removeOnPreviewFrameListener");
            return super.removePreviewCallback(listener);
        }
    }

    class PreviewFrameCallback implements android.hardware.Camera.PreviewCallback {

        private PreviewFrameCallback() {
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The buffer is handed back to the camera only after listeners return, so a listener
            // must copy the bytes if it keeps them.
            onPreviewFrame2(data);
            camera.addCallbackBuffer(data);
        }
    }

    /**
     * Triggers auto focus and metering on the given areas, switching to AUTO focus mode
     * while focusing and restoring the previous focus mode afterwards.
     *
     * @param recognizeAreas the focus areas, or null/empty to clear them
     * @param meteringAreas the metering areas, or null/empty to clear them
     */
    @Override
    @AnyThread
    public void setSizes(List<MTCamera.Area> recognizeAreas,
                                              @Nullable List<MTCamera.Area> meteringAreas) {
        // Preview must be running, a profile must be open, the camera must support focus or
        // metering, and a current focus mode must be known; each failed check only logs and
        // returns.
        if (!previewStarted) {
            CameraLog.error("BaseCamera", "You must start preview before trigger focus.");
            return;
        }
        if (openedProfile == null) {
            CameraLog.error("BaseCamera", "Opened camera info must not be null on auto focus.");
            return;
        }
        if (!openedProfile.isFocusSupported() && !openedProfile.isMeteringSupported()) {
            CameraLog.warn("BaseCamera", "Camera device don't support focus or metering.");
            return;
        }
        // The mode in use before the request is captured here so resetFocusMode can restore it
        // after AUTO is used for the trigger.
        final FocusMode currentFocusMode = openedProfile.j();
        if (currentFocusMode == null) {
            CameraLog.warn("BaseCamera", "Failed to auto focus for current focus mode is null.");
            return;
        }
        try {
            // A running autofocus is cancelled first, so only the newest request reports its
            // outcome.
            cancelAutoFocusIfNeeded();

            Camera.Parameters parameters = getCameraParameters();

            if (parameters == null) {
                CameraLog.error("BaseCamera", "Failed to trigger auto focus for camera parameters is null.");
                return;
            }

            // Areas are only written for features the profile supports; each area's r and w are
            // passed to the legacy Camera.Area constructor.
            if (openedProfile.isFocusSupported()) {
                if (recognizeAreas != null && !recognizeAreas.isEmpty()) {
                    List<android.hardware.Camera.Area> areas = new ArrayList<>();
                    for (MTCamera.Area recognizeArea : recognizeAreas) {
                        areas.add(new android.hardware.Camera.Area(recognizeArea.r, recognizeArea.w));
                    }
                    parameters.setFocusAreas(areas);
                } else {
                    parameters.setFocusAreas(null);
                }
            }

            if (openedProfile.isMeteringSupported()) {
                if (meteringAreas != null && !meteringAreas.isEmpty()) {
                    List<android.hardware.Camera.Area> areas = new ArrayList<>();
                    for (MTCamera.Area recognizeArea : meteringAreas) {
                        areas.add(new android.hardware.Camera.Area(recognizeArea.r, recognizeArea.w));
                    }
                    parameters.setMeteringAreas(areas);
                } else {
                    parameters.setMeteringAreas(null);
                }
            }

            List<FocusMode> supportFocusModes = openedProfile.getSupportedFocusModes();
            // Modes other than AUTO are switched to AUTO for the trigger when the camera supports
            // AUTO; if it does not, the current mode stays and autofocus is still started.
            if (currentFocusMode != FocusMode.AUTO && CameraUtils.containsItem(FocusMode.AUTO, supportFocusModes)) {
                CameraLog.debug("BaseCamera", "Switch to AUTO mode to trigger focus.");
                parameters.setFocusMode(FocusMode.AUTO.toString());
            }

            if (applyParameters(parameters)) {
                startAutoFocus();
                // A fallback left over from an earlier request is removed so only one is pending.
                if (autoFocusTimeout != null) {
                    removeFromMain(autoFocusTimeout);
                    autoFocusTimeout = null;
                }
                autoFocusTimeout = new Runnable() {
                    @Override
                    public void run() {
                        CameraLog.debug("BaseCamera", "Execute custom autoFocus callback.");
                        resetFocusMode(currentFocusMode, true);
                    }
                };
                // If the device has not called back within 3000 ms, the fallback finishes the
                // request as a success and restores the focus mode.
                postToMainDelayed(autoFocusTimeout, 3000);
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        // The real callback removes the pending fallback before restoring the
                        // focus mode.
                        if (autoFocusTimeout != null) {
                            removeFromMain(autoFocusTimeout);
                            autoFocusTimeout = null;
                        }
                        resetFocusMode(currentFocusMode, success);
                    }
                });
            } else {
                CameraLog.error("BaseCamera", "Failed to trigger auto focus for unable to apply camera parameters.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                CameraLog.error("BaseCamera", "Failed to trigger auto focus: " + e.getMessage());
                notifyError(CameraError.TRIGGER_AUTO_FOCUS_ERROR);
                // The focus failure is reported only when autofocus had already been started when
                // the exception was thrown.
                postToMainDelayed(autoFocusTimeout, 3000);
                if (autoFocusing) {
                    onAutoFocusFailed();
                    autoFocusing = false;
                    camera.cancelAutoFocus();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @MainThread
    @Override
    public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        if (camera == null) {
            CameraLog.error("BaseCamera", "You must open camera before set surface.");
            return;
        }
        // A new non-null holder is attached; the same holder again is ignored, and null clears the
        // surface so startPreview refuses until another surface is set.
        if (surfaceHolder != null && surfaceHolder != this.surfaceHolder) {
            try {
                CameraLog.debug("BaseCamera", "Set camera preview surface.");
                camera.setPreviewDisplay(surfaceHolder);
                this.surfaceHolder = surfaceHolder;
                // Readiness is set only after the device accepts the holder, since an exception
                // skips these lines and sends SET_SURFACE_ERROR.
                surfaceReady = true;
                checkPreviewReady();
            } catch (Exception e) {
                e.printStackTrace();
                CameraLog.error("BaseCamera", "Failed to set preview surface holder.");
                notifyError(CameraError.SET_SURFACE_ERROR);
            }
        } else if (surfaceHolder == null) {
            this.surfaceHolder = null;
            surfaceReady = false;
            // Clearing previewPrepared lets the next surface trigger onPreviewPrepared again.
            previewPrepared = false;
        }
    }

    @Override
    public void setPreviewTexture(SurfaceTexture surface) {
        if (camera == null) {
            CameraLog.error("BaseCamera", "You must open camera before set surface.");
            return;
        }
        // Follows the same rules as setPreviewDisplay but for a SurfaceTexture; both share
        // surfaceReady, so either kind of surface satisfies startPreview.
        if (surface != null && surface != this.surfaceTexture) {
            try {
                CameraLog.debug("BaseCamera", "Set camera preview surface.");
                camera.setPreviewTexture(surface);
                this.surfaceTexture = surface;
                surfaceReady = true;
                checkPreviewReady();
            } catch (Exception e) {
                e.printStackTrace();
                CameraLog.error("BaseCamera", "Failed to set preview surface texture.");
                notifyError(CameraError.SET_SURFACE_ERROR);
            }
        } else if (surface == null) {
            CameraLog.debug("BaseCamera", "Clear camera preview surface.");
            this.surfaceTexture = null;
            surfaceReady = false;
            previewPrepared = false;
        }
    }

    @MainThread
    @Override
    public void openCamera(final String id, final long timeout) {
        // The wait happens on the camera thread so the caller is not blocked; timeout is the
        // longest wait, in milliseconds, for the previous camera to close.
        postToCameraThread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                // Wait for the previously opened camera to be closed.
                boolean success = cameraClosed.block(timeout);
                // On timeout, onOpenCameraFailed opens the condition again, so a later open is not
                // blocked by this attempt.
                if (!success) {
                    CameraLog.error("BaseCamera", "Open camera timeout.");
                    onOpenCameraFailed(CameraError.OPEN_CAMERA_TIMEOUT);
                    return;
                }
                // Closing the condition makes any later open wait until this camera is closed or
                // its open fails.
                cameraClosed.close();
                long costTime = System.currentTimeMillis() - startTime;
                // Any measurable wait is logged as a warning; an immediate pass through the
                // condition measures 0 ms and logs nothing.
                if (costTime > 0) {
                    CameraLog.warn("BaseCamera", "It takes " + costTime + "ms to close previous camera.");
                }
                openCameraInternal(id);
            }
        });
    }

    @MainThread
    @Override
    public void openCameraInternal(final String cameraId) {
        // Posts another task, so the open runs after work already queued on the camera thread.
        postToCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only one device may be open; the call logs and returns without sending a
                    // failure.
                    if (camera != null) {
                        CameraLog.error("BaseCamera", "You must close current camera before open a new camera.");
                        return;
                    }
                    // A null or empty id is only logged; no error callback is sent and
                    // cameraClosed is left closed.
                    if (TextUtils.isEmpty(cameraId)) {
                        CameraLog.error("BaseCamera", "Camera id must not be null or empty on open camera.");
                    } else {
                        previewPrepared = false;
                        // The id must be a decimal camera index such as "0"; a non-numeric id
                        // throws NumberFormatException, which the catch below reports as
                        // OPEN_CAMERA_ERROR.
                        camera = Camera.open(Integer.parseInt(cameraId));
                        // The profile is set before reading parameters because getCameraParameters
                        // refreshes openedProfile.
                        openedProfile = findProfile(cameraId);
                        Camera.Parameters parameters = getCameraParameters();
                        if (camera != null && parameters != null) {
                            openedProfile.updateParameters(parameters);
                            onCameraOpened(cameraId, camera);
                        } else {
                            CameraLog.error("BaseCamera", "Failed to open camera for camera parameters is null.");
                            onOpenCameraFailed(CameraError.OPEN_CAMERA_ERROR);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CameraLog.error("BaseCamera", "Failed to open camera for " + e.getMessage());
                    onOpenCameraFailed(CameraError.OPEN_CAMERA_ERROR);
                }
            }
        });
    }

    @Override
    public boolean isOpened() {
        // True from a successful Camera.open until onCameraClosed or onOpenCameraFailed clears the
        // field.
        return camera != null;
    }
}
