package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.CallSuper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.XmlRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.state.StateCamera;
import com.renvozo.library.camera.util.MTGestureDetector;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives controller callbacks such as onCameraStarting, onCameraOpened, onCameraStarted,
 * onCameraStopping and onCameraClosed, plus the host calls. The flag fields are shared between
 * those callbacks and runnables posted to mainHandler.
 */
public class CameraImpl extends CameraEventAdapter {

    private static final boolean assertionsDisabled = true;
    /**
     * Fallback order for focus: the first mode in this array that the opened camera supports is
     * used when the configured mode is missing or unsupported. Both getFocusMode and a(FocusMode)
     * walk it front to back.
     */
    private static final MTCamera.FocusMode[] focusModes;

    /**
     * Static, so every instance shares it. The first constructor fills it and later ones see it
     * non-empty. It holds the candidate ratios for the full-screen nearest-ratio search in
     * afterAspectRatioChanged.
     */
    private static List<MTCamera.AspectRatio> aspectRatios;
    private MTCamera.p lastPreviewSize;
    private CameraImpl.OrientationUpdater orientationUpdater;
    /**
     * Set in onCameraOpened and cleared in the next onCameraStarted after the frame check is
     * scheduled, so that check is sent once per open. hasOpenedCamera returns this flag, and it
     * decides whether resumePreviewFrame registers the frame callback or calls n().
     */
    private boolean cameraOpened;
    private MTCameraLayout cameraLayout;
    private SurfaceHolder surfaceHolder;
    /**
     * Supplies context, activity and view lookup. Every lifecycle path dereferences it, so it must
     * be non-null from construction on.
     */
    private CameraContainer host;
    private MTCamera.o previewParams;
    private CameraProfile cameraInfo;
    private StateCamera controller;
    private MTCamera.c cameraConfig;
    private final MTCamera.b config;
    /**
     * Cache for loadSecurityPrograms. It is filled only while empty, so the resource is parsed at
     * most once unless loading returned nothing.
     */
    private List<MTCamera.SecurityProgram> securityPrograms;
    private CameraImpl.MainHandler mainHandler;
    private SurfaceTexture surfaceTexture;
    private MTGestureDetector extraGestureDetector;
    private boolean fpsEnabled;
    private boolean fpsLogEnabled;
    /**
     * View id of the MTCameraLayout, looked up through host in a(Bundle) for activity hosts or in
     * a(View, Bundle) otherwise.
     */
    private int cameraLayoutId;
    /**
     * True from onCameraOpened until the next onCameraStarting. j() and k() require it in addition
     * to the controller state.
     */
    private boolean cameraReady;
    /**
     * Device rotation bucket (0, 90, 180 or 270) taken from orientationUpdater at the moment
     * takePictureWithMirror captures. It is later copied into pictureData.g, so the picture math
     * uses the rotation at capture time, not at delivery time.
     */
    private int lastOrientation;
    /**
     * Set by every preview frame and cleared in onCameraStopping. The delayed message 0 reads it
     * to decide whether frames ever arrived.
     */
    private final AtomicBoolean frameReceived;
    /**
     * Set when a runtime permission grant opens the camera from IDLE. While set, c() does not open
     * a second time, and f() clears it.
     */
    private final AtomicBoolean openPending;
    /**
     * True from the start of a camera switch in h() until onSwitchCameraFinish or f(). While true,
     * onCameraClosed closes the camera and onCameraStarting opens otherCameraId.
     */
    private final AtomicBoolean switchingCamera;
    /**
     * True from switchAspectRatio until afterAspectRatioChanged or f(). While true, onCameraClosed
     * commits new sizes and restarts preview, and the cover is hidden after 50 ms instead of 0.
     */
    private final AtomicBoolean aspectRatioSwitching;
    private final AtomicBoolean aspectRatioBusy;
    /**
     * Starts true. The first frame flips it to false so onFirstFrameAvailable is posted once per
     * preview, and onCameraClosed sets it back to true for the next one.
     */
    private final AtomicBoolean firstFrameCallbackPending;
    /**
     * Gate toggled through c(boolean). When false, frames are still forwarded but no first-frame
     * work is posted.
     */
    private final AtomicBoolean firstFrameEnabled;
    /**
     * Becomes true only inside onFirstFrameAvailable while preview is active. It is cleared on
     * open, stop, close and after a same-size ratio switch, and h() requires it before switching
     * cameras.
     */
    private final AtomicBoolean firstFrameAvailable;
    private final AtomicBoolean captureBusy;
    /**
     * Starts true. e() clears it so refreshPreviewCover shows nothing while paused;
     * onCameraStarting and onCameraClosed set it again.
     */
    private final AtomicBoolean previewRunning;
    @XmlRes
    private int securityProgramsResId;
    private boolean highlightScreen;
    private boolean keepCoverOnSwitch;
    /**
     * True while an open started in onHostCreate is in flight. It is cleared by onCameraOpened or
     * onCameraError, and c() skips opening while it is set.
     */
    private boolean openingCamera;
    /**
     * Latest display rect pushed by the layout. Its height over width is the real screen ratio
     * used for FULL_SCREEN.
     */
    private Rect displayRect;
    /**
     * Chosen per capture in takePictureWithMirror; q() restarts preview only when it is true.
     */
    private boolean restartAfterCapture;
    /**
     * Id of the camera to open next during a switch. h() picks it and onCameraStarting consumes
     * it.
     */
    private String otherCameraId;
    private boolean autoCorrectOrientation;
    /**
     * Must be set through setFeatureDispatcher before onHostCreate, setupLayout, c(), f() or g()
     * run, since they call it without a null check.
     */
    private CameraFeatureDispatcher features;


    static {
        // Order is significant because the first supported entry wins.
        focusModes = new MTCamera.FocusMode[]{
                MTCamera.FocusMode.CONTINUOUS_PICTURE,
                MTCamera.FocusMode.AUTO,
                MTCamera.FocusMode.FIXED
        };

        aspectRatios = new ArrayList<>();
    }


    /**
     * Copies every setting out of config. config.d becomes host and is used at once for the
     * orientation listener's context, so it must not be null here.
     */
    public CameraImpl(StateCamera controller, MTCamera.b config) {
        super(controller);
        this.config = config;
        this.previewParams = new MTCamera.o();
        this.securityPrograms = new ArrayList();
        this.frameReceived = new AtomicBoolean(false);
        this.openPending = new AtomicBoolean(false);
        this.switchingCamera = new AtomicBoolean(false);
        this.aspectRatioSwitching = new AtomicBoolean(false);
        this.aspectRatioBusy = new AtomicBoolean(false);
        // Starts true so the very first frame after construction triggers onFirstFrameAvailable.
        this.firstFrameCallbackPending = new AtomicBoolean(true);
        this.firstFrameEnabled = new AtomicBoolean(true);
        this.firstFrameAvailable = new AtomicBoolean(false);
        this.captureBusy = new AtomicBoolean(false);
        // Starts true so refreshPreviewCover shows the cover on the first start before any pause.
        this.previewRunning = new AtomicBoolean(true);
        this.keepCoverOnSwitch = true;
        this.openingCamera = false;
        this.displayRect = new Rect();
        this.autoCorrectOrientation = false;
        this.host = config.d;
        this.controller = controller;
        this.cameraLayoutId = config.b;
        this.cameraConfig = config.a;
        // Listener that buckets device rotation. d() enables it and e() disables it.
        this.orientationUpdater = new CameraImpl.OrientationUpdater(this.host.getContext2());
        // Handler bound to the main looper; it holds this object only weakly.
        this.mainHandler = new CameraImpl.MainHandler(this);
        this.fpsEnabled = config.f;
        this.fpsLogEnabled = config.g;
        this.extraGestureDetector = config.r;
        this.securityProgramsResId = config.c;
        this.highlightScreen = config.s;
        this.keepCoverOnSwitch = config.t;
        this.autoCorrectOrientation = config.u;
        // Filled once per process. Insertion order decides ties in the nearest-ratio search,
        // because that loop only replaces on a strictly smaller difference, so an earlier entry
        // such as 18:9 wins an exact tie against a later one.
        if (aspectRatios.isEmpty()) {
            aspectRatios.add(MTCamera.AspectRatio.RATIO_18_9);
            aspectRatios.add(MTCamera.AspectRatio.RATIO_16_9);
            aspectRatios.add(MTCamera.AspectRatio.RATIO_4_3);
            aspectRatios.add(MTCamera.AspectRatio.RATIO_1_1);
            aspectRatios.add(MTCamera.AspectRatio.RATIO_9_16);
        }

    }

    /**
     * Does nothing until a camera profile exists (before onCameraOpened) or while no activity is
     * attached. Otherwise it computes the display orientation from the profile and activity and
     * pushes it to the controller. It runs on open and on every orientation change.
     */
    private void applyCameraRotation() {
        Activity activity = this.host.getActivity2();
        CameraProfile cameraInfo = this.cameraInfo;
        if (activity != null && cameraInfo != null) {
            int rotation = CameraUtils.getDisplayOrientation(cameraInfo, this.host.getActivity2());
            this.controller.setDisplayOrientation(rotation);
        }

    }

    /**
     * Copies the activity's Configuration.orientation (portrait or landscape) into both the
     * profile and the layout so they agree. It needs the activity, the profile and the layout all
     * present.
     */
    private void applyLayoutOrientation() {
        Activity activity = this.host.getActivity2();
        if (activity != null) {
            Configuration config = activity.getResources().getConfiguration();
            CameraProfile cameraInfo = this.cameraInfo;
            MTCameraLayout cameraLayout = this.cameraLayout;
            if (config != null && cameraInfo != null && cameraLayout != null) {
                cameraInfo.setActivityOrientation(config.orientation);
                cameraLayout.setActivityOrientation(config.orientation);
            }

        }
    }

    private int getExposureCompensation() {
        return this.cameraConfig.b();
    }

    private boolean isVideoStabilizationEnabled() {
        return this.cameraConfig.c();
    }

    private int[] getFpsRange() {
        return this.cameraConfig.a();
    }

    /**
     * Runs only when k() holds (controller opened and cameraReady). It hands previewParams.a() to
     * cameraConfig and adopts the result through updatePreviewParams, which starts
     * onPreviewParamsChanged when the result differs.
     */
    private void initPreviewParams() {
        if (this.k()) {
            MTCamera.o params = this.cameraConfig.a(this.previewParams.a());
            Logger3.debug("MTCameraImpl", "Initialize preview params: " + params);
            this.updatePreviewParams(params);
        }
    }

    /**
     * Pushes the current previewParams into the layout and returns whether the layout's display
     * area changed. Callers use true to call updateCover. Without a layout it returns false, which
     * also keeps callers from touching a null layout.
     */
    private boolean updateDisplayRect() {
        Logger3.debug("MTCameraImpl", "Update display rect: " + this.previewParams);
        if (this.cameraLayout != null) {
            this.cameraLayout.setPreviewParams(this.previewParams);
            return this.cameraLayout.updateDisplayArea();
        }
        return false;
    }

    /**
     * Needs cameraInfo set whenever a layout exists, because the layout is given cameraInfo.k() as
     * its preview size before refreshing its display area.
     */
    private void updateSurfaceRect() {
        if (this.cameraLayout != null) {
            Logger3.debug("MTCameraImpl", "Update surface rect.");
            this.cameraLayout.setPreviewSize(this.cameraInfo.k());
            this.cameraLayout.refreshDisplayArea();
        }
    }

    /**
     * True only when cameraConfig yields a non-null picture size that differs from the profile's
     * current l(). A null result counts as unchanged.
     */
    private boolean isPictureSizeChanged() {
        if (!assertionsDisabled && this.cameraInfo == null) {
            throw new AssertionError("Camera info must not be null on config picture size.");
        } else {
            MTCamera.n newPicSize = this.cameraConfig.a(this.cameraInfo);
            return newPicSize != null && !newPicSize.equals(this.cameraInfo.l());
        }
    }

    /**
     * Derives the picture size first, then the preview size for it. A null preview size falls back
     * to 640x480, so with the fallback a change is reported whenever the profile's current k() is
     * not 640x480. This uses the same rule as getNewPreviewSize, which keeps switchAspectRatio and
     * onCameraClosed in agreement.
     */
    private boolean isPreviewSizeChanged() {
        if (!assertionsDisabled && this.cameraInfo == null) {
            throw new AssertionError("Camera info must not be null on config preview size.");
        } else {
            MTCamera.n newPicSize = this.cameraConfig.a(this.cameraInfo);
            MTCamera.p newPreviewSize = this.cameraConfig.a(this.cameraInfo, newPicSize);
            if (newPreviewSize == null) {
                newPreviewSize = new MTCamera.p(640, 480);
            }

            if (!newPreviewSize.equals(this.cameraInfo.k())) {
                Logger3.debug("MTCameraImpl", "Preview size changed from " + this.cameraInfo.k() + " to " + newPreviewSize);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns null when cameraConfig gives nothing or the same size as the profile's l(), so
     * builders downstream receive null for an unchanged size.
     */
    @Nullable
    private MTCamera.n findNewPictureSize() {
        MTCamera.n newPicSize = this.cameraConfig.a(this.cameraInfo);
        return newPicSize != null && !newPicSize.equals(this.cameraInfo.l()) ? newPicSize : null;
    }

    /**
     * Posts to the main looper. Even a delay of 0 defers hiding the cover until a later turn of
     * the message loop.
     */
    private void delayedHidePreviewCover(long delayInMillis) {
        this.mainHandler.postDelayed(new Runnable() {
            public void run() {
                CameraImpl.this.hidePreviewCover();
            }
        }, delayInMillis);
    }

    /**
     * Only logs; nothing is corrected. Each ratio is field b over field c. For example, a
     * 4000x3000 picture gives 1.333 and a 1920x1080 preview gives 1.778, a difference of 0.444,
     * which is above 0.05, so an error is logged.
     */
    private void checkRatioMismatch(MTCamera.d cameraInfo) {
        if (cameraInfo != null) {
            MTCamera.q picSize = cameraInfo.l();
            MTCamera.q previewSize = cameraInfo.k();
            if (picSize != null && previewSize != null) {
                float picRatio = (float) picSize.b / (float) picSize.c;
                float previewRatio = (float) previewSize.b / (float) previewSize.c;
                if (Math.abs(picRatio - previewRatio) > 0.05F) {
                    Logger3.error("MTCameraImpl", "Picture size ratio [" + picSize + ", " + picRatio + "] must equal to preview size ratio [" + previewSize + ", " + previewRatio + "].");
                }
            }

        }
    }

    /**
     * A change of aspect ratio takes the full switchAspectRatio path. Otherwise only the layout's
     * display area and cover are refreshed and aspectRatioBusy is cleared at once.
     */
    private void onPreviewParamsChanged(@NonNull MTCamera.o newParams, @NonNull MTCamera.o oldParams) {
        Logger3.debug("MTCameraImpl", "On preview params changed:\nNewParams: " + newParams + "\nOldParams: " + oldParams);
        if (!newParams.aspectRatio.equals(oldParams.aspectRatio)) {
            Logger3.debug("MTCameraImpl", "Aspect ratio changed from " + oldParams.aspectRatio + " to " + newParams.aspectRatio);
            this.switchAspectRatio(newParams.aspectRatio, oldParams.aspectRatio);
        } else {
            if (this.updateDisplayRect() && this.cameraLayout != null) {
                this.cameraLayout.updateCover();
            }
            Logger3.debug("MTCameraImpl", "Aspect ratio no changed.");
            this.aspectRatioBusy.set(false);
        }

    }

    /**
     * A null layout is ignored and the previous field is kept. Registering this object as the
     * layout callback is what routes display-rect and gesture events back here.
     */
    private void setCameraLayout(MTCameraLayout cameraLayout) {
        if (cameraLayout != null) {
            cameraLayout.setCameraLayoutCallback(this);
            cameraLayout.setEnableAutoCorrectPreviewOrientation(this.autoCorrectOrientation);
            this.cameraLayout = cameraLayout;
        }
    }

    /**
     * Null or equal params change nothing but still clear aspectRatioBusy, so the busy flag cannot
     * outlive a no-op request. oldParams is taken before the field is overwritten so the change
     * handler can compare old and new.
     */
    private boolean updatePreviewParams(MTCamera.o newParams) {
        if (newParams != null && !this.previewParams.equals(newParams)) {
            MTCamera.o oldParams = this.previewParams.a();
            this.previewParams = newParams;
            this.onPreviewParamsChanged(this.previewParams, oldParams);
            return true;
        } else {
            this.aspectRatioBusy.set(false);
            return false;
        }
    }

    /**
     * Returns null when there is no profile or the configured mode is unsupported, and the builder
     * in onCameraOpened then receives null.
     */
    @Nullable
    private MTCamera.FlashMode getFlashMode() {
        MTCamera.FlashMode flashMode = this.cameraConfig.b(this.cameraInfo);
        return this.isFlashModeSupported(flashMode) ? flashMode : null;
    }

    /**
     * Uses the configured mode if the camera supports it, otherwise the first supported entry of
     * focusModes. For example, with no configured mode and supported modes {FIXED, AUTO}, the loop
     * checks CONTINUOUS_PICTURE (no), then AUTO (yes) and returns AUTO. It returns null when none
     * match.
     */
    @Nullable
    private MTCamera.FocusMode getFocusMode() {
        CameraProfile cameraInfo = this.cameraInfo;
        MTCamera.FocusMode focusMode = this.cameraConfig.c(cameraInfo);
        if (focusMode != null && this.isFocusModeSupported(focusMode)) {
            return focusMode;
        } else {
            MTCamera.FocusMode[] modes = CameraImpl.focusModes;
            int count = modes.length;
            for (int index = 0; index < count; ++index) {
                MTCamera.FocusMode focus = modes[index];
                if (this.isFocusModeSupported(focus)) {
                    return focus;
                }
            }

            return null;
        }
    }

    /**
     * Active is treated as back and standby as front. cameraConfig chooses a facing from
     * (hasFront, hasBack); when it returns null, front is preferred, then back. If the chosen
     * facing is not available, it falls back to the standby id, then the active id, then null. For
     * example, facing BACK with hasBack false and hasFront true returns the standby id.
     */
    @Nullable
    private String getCameraId() {
        boolean hasBack = this.controller.hasActiveCamera();
        boolean hasFront = this.controller.hasStandbyCamera();
        MTCamera.Facing facing = this.cameraConfig.a(hasFront, hasBack);
        if (facing == null) {
            if (hasFront) {
                facing = MTCamera.Facing.FRONT;
            } else if (hasBack) {
                facing = MTCamera.Facing.BACK;
            }
        }

        if (facing != MTCamera.Facing.FRONT || !hasFront) {
            if (facing != MTCamera.Facing.BACK || !hasBack) {
                return hasFront ? this.controller.getStandbyCameraId() : (hasBack ? this.controller.getActiveCameraId() : null);
            } else {
                return this.controller.getActiveCameraId();
            }
        } else {
            return this.controller.getStandbyCameraId();
        }
    }

    /**
     * A null or empty id opens nothing. 5000 ms is the open timeout handed to the controller.
     */
    private void openCamera() {
        String cameraId = this.getCameraId();
        if (!TextUtils.isEmpty(cameraId)) {
            this.controller.openCamera(cameraId, 5000L);
        }
    }

    /**
     * A non-empty list is reported as doubtful programs; an empty one means nothing to blame, and
     * the denial callback fires. It is reached from open errors, permission denial and
     * FAILED_TO_GET_CAMERA_INFO.
     */
    private void checkSecurityPrograms() {
        List<MTCamera.SecurityProgram> securityPrograms = this.loadSecurityPrograms();
        if (!securityPrograms.isEmpty()) {
            this.showDoubtfulSecurityPrograms(this.securityPrograms);
        } else {
            this.onSecurityDenied();
        }

    }

    /**
     * Loads only while the cache is empty and a context exists. A null context or a null loader
     * result leaves the list empty, which sends checkSecurityPrograms to onSecurityDenied.
     */
    private List<MTCamera.SecurityProgram> loadSecurityPrograms() {
        Context context = this.host.getContext2();
        if (this.securityPrograms.isEmpty() && context != null) {
            SecurityProgramLoader securityProgramLoader = new SecurityProgramLoader(context);
            List securityPrograms;
            if (this.securityProgramsResId != 0) {
                securityPrograms = securityProgramLoader.load(this.securityProgramsResId);
                if (securityPrograms != null) {
                    this.securityPrograms.addAll(securityPrograms);
                }
            } else {
                securityPrograms = securityProgramLoader.load(ResourceIds.IntegerIds.mtcamera_security_programs);
                if (securityPrograms != null) {
                    this.securityPrograms.addAll(securityPrograms);
                }
            }
        }

        return this.securityPrograms;
    }

    /**
     * Only ever shows the cover and never hides it. While switching cameras, the cover also needs
     * keepCoverOnSwitch. After e() clears previewRunning, nothing is shown until a start or close
     * sets it again.
     */
    private void refreshPreviewCover() {
        boolean needShow;
        if (this.switchingCamera.get()) {
            needShow = this.previewRunning.get() && this.keepCoverOnSwitch;
        } else {
            needShow = this.previewRunning.get();
        }

        if (needShow) {
            this.showPreviewCover();
        }
    }

    /**
     * Registers this object for frames only while the open flag is still set; otherwise it tries
     * to drop frame delivery through n().
     */
    private void resumePreviewFrame() {
        if (this.hasOpenedCamera()) {
            this.controller.addPreviewCallback((CameraController.PreviewFrameCallback) this);
        } else {
            this.n();
        }
    }

    /**
     * Message 0 is handled by MainHandler after 3500 ms. onCameraClosing removes it so it cannot
     * fire against a closed camera.
     */
    private void sendDelayedFrameCheck() {
        this.mainHandler.sendEmptyMessageDelayed(0, 3500L);
    }

    /**
     * 0 is PackageManager.PERMISSION_GRANTED. A null context counts as no permission.
     */
    private boolean hasCameraPermission() {
        Context context = this.host.getContext2();
        return context != null && ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") == 0;
    }

    /**
     * Returns null when the derived preview size equals the profile's current k(), so commits
     * leave the size unchanged. It applies the same 640x480 fallback as isPreviewSizeChanged.
     */
    @Nullable
    private MTCamera.p getNewPreviewSize(MTCamera.n newPicSize) {
        MTCamera.p newPreviewSize = this.cameraConfig.a(this.cameraInfo, newPicSize);
        if (newPreviewSize == null) {
            newPreviewSize = new MTCamera.p(640, 480);
        }

        if (!newPreviewSize.equals(this.cameraInfo.k())) {
            return newPreviewSize;
        } else {
            return null;
        }
    }

    protected void onPreviewFrameDisabled() {
    }

    @MainThread
    protected void onPreviewReady() {
    }

    /**
     * Runs on the main looper through a post from onPreviewFrame, or directly from l(). It stops
     * when preview is no longer active. Otherwise it marks the first frame and finishes the ratio
     * step, with a 50 ms cover delay during a ratio switch and 0 otherwise.
     */
    protected void onFirstFrameAvailable() {
        Logger3.debug("MTCameraImpl", "On first frame available.");
        if (!this.controller.isPreviewActive()) {
            Logger3.error("MTCameraImpl", "Current camera state is not allow to set flash mode.");
        } else {
            this.firstFrameAvailable.set(true);
            if (this.aspectRatioSwitching.get()) {
                this.afterAspectRatioChanged(this.cameraInfo.p(), 50);
            } else {
                this.afterAspectRatioChanged(this.cameraInfo.p(), 0);
            }

        }
    }

    protected void showPreviewCover() {
        Logger3.debug("MTCameraImpl", "onShowPreviewCover() called");
        if (this.cameraLayout != null) {
            this.cameraLayout.showCover();
        }

    }

    protected void hidePreviewCover() {
        Logger3.debug("MTCameraImpl", "onHidePreviewCover() called");
        if (this.cameraLayout != null) {
            this.cameraLayout.hideCover();
        }

    }

    /** The features that get the host's lifecycle and the camera's events. */
    public void setFeatureDispatcher(CameraFeatureDispatcher features) {
        this.features = features;
        // Attaches the controller at once, so the dispatcher must be non-null.
        features.attach(this.controller);
    }

    protected CameraContainer getHost() {
        return this.host;
    }

    /**
     * A SurfaceHolder takes priority over a SurfaceTexture. Nothing is set while the controller
     * rejects surfaces, which is why onCameraOpened calls this again once the camera is open.
     */
    protected void applySurface() {
        if (this.controller.canSetSurface()) {
            if (this.surfaceHolder != null) {
                this.controller.setPreviewDisplay(this.surfaceHolder);
            } else if (this.surfaceTexture != null) {
                this.controller.setPreviewTexture(this.surfaceTexture);
            }
        }

    }

    /**
     * Callers first store the destroyed surface and then call this, which nulls the field and
     * detaches it from the controller when allowed. Only one of holder or texture is cleared per
     * call, holder first.
     */
    protected void releaseSurface() {
        if (this.surfaceHolder != null) {
            this.surfaceHolder = null;
            if (this.controller.canSetSurface()) {
                this.controller.setPreviewDisplay((SurfaceHolder) null);
            }
        } else if (this.surfaceTexture != null) {
            this.surfaceTexture = null;
            if (this.controller.canSetSurface()) {
                this.controller.setPreviewTexture((SurfaceTexture) null);
            }
        }

    }

    /**
     * Applies only when the controller reports canOpen. It pushes the current previewParams ratio
     * into the profile so size selection uses it.
     */
    protected void applyAspectRatio() {
        if (this.controller.canOpen()) {
            if (!assertionsDisabled && this.cameraInfo == null) {
                throw new AssertionError("Camera info must not be null on config aspect ratio.");
            } else {
                this.cameraInfo.setAspectRatio(this.previewParams.aspectRatio);
            }
        }
    }

    @Nullable
    public MTCamera.d getCameraInfo() {
        return this.cameraInfo;
    }

    /**
     * Refuses while b() reports any capture, switch or transition in progress.
     */
    public boolean canTakePicture() {
        return !this.b() && this.controller.canCapture();
    }

    public boolean isFirstFrameAvailable() {
        return this.firstFrameAvailable.get();
    }

    /**
     * The frame callback is registered before the controller starts, so the first frame is not
     * missed.
     */
    public void startPreview() {
        this.resumePreviewFrame();
        this.controller.startPreview();
    }

    public void stopPreview() {
        this.controller.stopPreview();
    }

    @CallSuper
    protected void onCameraPermissionGranted() {
        Logger3.debug("MTCameraImpl", "Camera permission has been granted at runtime.");
        Logger3.debug("MTCameraImpl", "Open camera on permission granted.");
        StateCamera.CameraState cameraState = this.controller.getState();
        if (cameraState == StateCamera.CameraState.IDLE) {
            this.openPending.set(true);
            this.openCamera();
        }

    }

    @Override
    public Handler a() {
        return this.controller.getCameraHandler();
    }

    /**
     * Finds the CAMERA entry (the last one if repeated) and opens only on API 23+ when its result
     * is 0 (granted). For example, permissions [STORAGE, CAMERA] with results [-1, 0] give index
     * 1, which is granted, so the camera opens.
     */
    @Override
    public void a(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int index = -1;

        for (int i = 0; i < permissions.length; ++i) {
            if (permissions[i].equals("android.permission.CAMERA")) {
                index = i;
            }
        }

        if (index != -1 && grantResults.length > 0 && Build.VERSION.SDK_INT >= 23 && grantResults[index] == 0) {
            this.onCameraPermissionGranted();
        }

    }

    /**
     * Features get onCreate before the open. openingCamera is set so that c() right after does not
     * open the camera again.
     */
    @CallSuper
    @MainThread
    protected void onHostCreate(CameraContainer host, @Nullable Bundle savedInstanceState) {
        this.features.onCreate(host, savedInstanceState);
        if (this.hasCameraPermission()) {
            Logger3.debug("MTCameraImpl", "Open camera onCreate");
            this.openingCamera = true;
            this.openCamera();
        } else {
            Logger3.error("MTCameraImpl", "Failed to open camera on start due to camera permission denied at runtime.");
        }

    }

    /**
     * Before any camera is open, the layout gets default params from cameraConfig so its display
     * area and cover are sized early. Features get onViewCreated last, with the layout fully set.
     */
    protected void setupLayout(@NonNull CameraContainer host, @NonNull MTCameraLayout layout, Bundle savedInstanceState) {
        layout.setFpsEnabled(this.fpsEnabled);
        layout.setFpsLogEnabled(this.fpsLogEnabled);
        layout.setExtraGestureDetector(this.extraGestureDetector);
        MTCamera.o defaultParams = this.cameraConfig.a(this.previewParams.a());
        layout.setPreviewParams(defaultParams);
        if (layout.updateDisplayArea()) {
            layout.updateCover();
        }
        this.features.onViewCreated(host, layout, savedInstanceState);

    }

    /**
     * During a camera switch with a target id, this opens the other camera; otherwise it turns off
     * layout animation until onCameraStarted. In every case it resets cameraReady and
     * previewRunning and shows the cover.
     */
    @Override
    public void onCameraStarting(CameraController controller) {
        if (this.switchingCamera.get() && !TextUtils.isEmpty(this.otherCameraId)) {
            Logger3.debug("MTCameraImpl", "Open the other one camera.");
            this.controller.openCamera(this.otherCameraId, 5000L);
        } else if (this.cameraLayout != null) {
            this.cameraLayout.setAnimEnabled(false);
        } else {
            Logger3.warn("MTCameraImpl", "onCameraClosed mCameraLayout is null");
        }

        this.cameraReady = false;
        this.previewRunning.set(true);
        this.refreshPreviewCover();
    }

    /**
     * Order matters: the profile is stored first because every following step reads it, and the
     * surface is applied before parameters are committed. Supported sizes are saved per facing,
     * and the first-frame and capture flags are reset before cameraCallback hears of the open.
     */
    @Override
    public void onCameraOpened(CameraController controller, @NonNull CameraProfile cameraInfo) {
        Logger3.debug("MTCameraImpl", "onCameraOpenSuccess");
        this.cameraReady = true;
        this.openingCamera = false;
        this.cameraInfo = cameraInfo;
        this.cameraOpened = true;
        this.initPreviewParams();
        this.applyAspectRatio();
        this.applyCameraRotation();
        this.applyLayoutOrientation();
        this.applySurface();
        MTCamera.n picSize = this.findNewPictureSize();
        MTCamera.p previewSize = this.getNewPreviewSize(picSize);
        MTCamera.FlashMode flashMode = this.getFlashMode();
        MTCamera.FocusMode focusMode = this.getFocusMode();
        int[] fpsRange = this.getFpsRange();
        boolean videoStabilizationAutoEnabled = this.isVideoStabilizationEnabled();
        int exposure = this.getExposureCompensation();
        // All settings go out in one commit. The size arguments are null when they match the
        // profile's current sizes.
        this.controller.getParamsBuilder().setPictureSize(picSize).setPreviewSize(previewSize).setFlashMode(flashMode).setFocusMode(focusMode).setFpsRange(fpsRange).setVideoStabilization(videoStabilizationAutoEnabled).setExposureCompensation(exposure).commit();
        if (this.cameraLayout != null) {
            this.cameraLayout.setCameraOpened(true);
            this.updateSurfaceRect();
        } else {
            Logger3.warn("MTCameraImpl", "mCameraLayout is null");
        }

        Context context = this.host.getContext2();
        if (context != null) {
            // The facing value cameraInfo.c() is the key under which the size lists are saved.
            CameraPrefs.saveSupportedPictureSizes(context, cameraInfo.c(), cameraInfo.h());
            CameraPrefs.saveSupportedPreviewSizes(context, cameraInfo.c(), cameraInfo.g());
        }

        this.firstFrameAvailable.set(false);
        this.captureBusy.set(false);
        config.cameraCallback.a(this, cameraInfo);
    }

    @Override
    public void onCameraError(CameraController controller, @NonNull MTCamera.CameraError error) {
        // Cleared so a later c() can retry the open.
        this.openingCamera = false;
        switch (error) {
            // Both listed errors fall through into the security check; every other error is
            // ignored here.
            case OPEN_CAMERA_ERROR:
            case CAMERA_PERMISSION_DENIED:
                this.checkSecurityPrograms();
            default:
        }
    }

    @Override
    public void a(SurfaceTexture surfaceTexture) {
        Logger3.debug("MTCameraImpl", "onSurfaceChanged() called with: surface = [" + surfaceTexture + "]");
        this.surfaceTexture = surfaceTexture;
        this.applySurface();
    }

    @Override
    public void a(@Nullable Bundle savedInstanceState) {
        Logger3.debug("MTCameraImpl", "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        if (this.host.getActivity2() != null && this.highlightScreen) {
            Logger3.debug("MTCameraImpl", "Highlight screen.");
            Activity activity = this.host.getActivity2();
            Window window = activity.getWindow();
            if (Settings.System.getInt(this.host.getActivity2().getContentResolver(), "screen_brightness_mode", 0) == 1) {
                final WindowManager.LayoutParams params = window.getAttributes();
                params.screenBrightness = 0.7F;
                window.setAttributes(params);
            }
        }

        // Opening starts before the layout is found, so an activity host's layout is wired while
        // the open is in flight.
        this.onHostCreate(this.host, savedInstanceState);
        if (this.host.isActivityContainer()) {
            MTCameraLayout cameraLayout = (MTCameraLayout) this.host.findViewById2(this.cameraLayoutId);
            this.setCameraLayout(cameraLayout);//这个很关键，连接容器和控制器
            this.setupLayout(this.host, cameraLayout, savedInstanceState);
        }

    }

    @Override
    public void a(SurfaceHolder surfaceHolder) {
        Logger3.debug("MTCameraImpl", "onSurfaceChanged() called with: surface = [" + surfaceHolder + "]");
        this.surfaceHolder = surfaceHolder;
        this.applySurface();
    }

    @Override
    public void a(View view, @Nullable Bundle savedInstanceState) {
        MTCameraLayout cameraLayout = (MTCameraLayout) this.host.findViewById2(this.cameraLayoutId);
        this.setCameraLayout(cameraLayout);
        this.setupLayout(this.host, cameraLayout, savedInstanceState);

    }

    /**
     * Notifies the ratio change and hides the cover only when preview is active and a frame has
     * been seen, then clears both ratio flags. For FULL_SCREEN with no cached nearest ratio and a
     * known display rect, it takes height over width; for example, 1080 wide by 1920 tall gives
     * 1.7778. Exact matches to 16:9 or 18:9 win; otherwise the list entry with the smallest
     * absolute difference wins. The result is cached on the enum constant, so later calls skip the
     * search.
     */
    protected void afterAspectRatioChanged(@NonNull MTCamera.AspectRatio aspectRatio, int delay) {
        config.cameraCallback.b(aspectRatio);
        if (this.i() && this.isFirstFrameAvailable()) {
            this.delayedHidePreviewCover((long) delay);
        }

        this.aspectRatioSwitching.set(false);
        this.aspectRatioBusy.set(false);
        if (aspectRatio == MTCamera.AspectRatio.FULL_SCREEN && aspectRatio.getFullScreenNearestAspectRatio() == null && this.displayRect != null && this.displayRect.width() > 0) {
            Logger3.debug("MTCameraImpl", "afterAspectRatioChanged,AspectRatio is full screen,calc nearest real ratio");
            float realRatio = (float) this.displayRect.height() / (float) this.displayRect.width();
            MTCamera.AspectRatio nearestRatio = null;
            if (realRatio == MTCamera.AspectRatio.RATIO_16_9.value()) {
                nearestRatio = MTCamera.AspectRatio.RATIO_16_9;
            } else if (realRatio == MTCamera.AspectRatio.RATIO_18_9.value()) {
                nearestRatio = MTCamera.AspectRatio.RATIO_18_9;
            }

            if (nearestRatio == null) {
                float minSub = Float.MAX_VALUE;
                Iterator<MTCamera.AspectRatio> iterator = aspectRatios.iterator();

                while (iterator.hasNext()) {
                    MTCamera.AspectRatio ratio = iterator.next();
                    if (Math.abs(ratio.value() - realRatio) < minSub) {
                        minSub = Math.abs(ratio.value() - realRatio);
                        nearestRatio = ratio;
                    }
                }
            }

            Logger3.debug("MTCameraImpl", "calc nearest real ratio is " + nearestRatio);
            aspectRatio.setFullScreenNearestAspectRatio(nearestRatio);
        }

        Logger3.debug("MTCameraImpl", "----------------------- Switch Aspect Ratio Finish ------------------------");
    }

    /**
     * Only when k() holds. It updates the display area, sets the switching flag, pushes the ratio
     * into the profile, and measures size changes before the cover is shown. The posted runnable
     * stops preview when sizes changed, and onCameraClosed then commits the new sizes and
     * restarts. When sizes are unchanged it refreshes the surface rect if needed and resets
     * first-frame state.
     */
    protected void switchAspectRatio(@NonNull final MTCamera.AspectRatio aspectRatio, @NonNull MTCamera.AspectRatio oldAspectRatio) {
        if (this.k()) {
            Logger3.debug("MTCameraImpl", "----------------------- Switch Aspect Ratio Start ------------------------");
            Logger3.debug("MTCameraImpl", "Switch aspect ratio from " + oldAspectRatio + " to " + aspectRatio);
            final boolean previewParamsChanged = this.updateDisplayRect();
            this.aspectRatioSwitching.set(true);
            this.applyAspectRatio();
            final boolean previewSizeChanged = this.isPreviewSizeChanged();
            final boolean pictureSizeChanged = this.isPictureSizeChanged();
            this.beforeAspectRatioChanged(oldAspectRatio, previewSizeChanged, pictureSizeChanged);
            this.mainHandler.post(new Runnable() {
                public void run() {
                    Logger3.debug("MTCameraImpl", "onAspectRatioChanged post run");
                    if (previewParamsChanged && CameraImpl.this.cameraLayout != null) {
                        CameraImpl.this.cameraLayout.updateCover();
                    }

                    if (CameraImpl.this.i() && (previewSizeChanged || pictureSizeChanged)) {
                        CameraImpl.this.controller.stopPreview();
                    } else if (CameraImpl.this.i()) {
                        if (CameraImpl.this.cameraLayout != null && CameraImpl.this.cameraLayout.hasDisplayAreaChanged()) {
                            CameraImpl.this.updateSurfaceRect();
                        }

                        Logger3.debug("MTCameraImpl", "onAspectRatioChanged post firstFrameAvailable : " + CameraImpl.this.firstFrameAvailable.get());
                        CameraImpl.this.firstFrameAvailable.set(false);
                        CameraImpl.this.onPreviewReady();
                    }

                }
            });
        } else {
            // updateDisplayRect returns true only when a layout exists, so updateCover here cannot
            // reach a null layout.
            if (this.updateDisplayRect()) {
                this.cameraLayout.updateCover();
            }

            Logger3.error("MTCameraImpl", "Failed to switch aspect ratio for camera is not opened.");
        }
    }

    /**
     * The && binds tighter than ||, so a changed display area counts only with a layout present,
     * while either size change alone shows the cover.
     */
    protected void beforeAspectRatioChanged(@NonNull MTCamera.AspectRatio newAspectRatio, boolean previewSizeChanged, boolean pictureSizeChanged) {
        Logger3.debug("MTCameraImpl", "beforeAspectRatioChanged mCameraLayout:" + this.cameraLayout);
        if (this.cameraLayout != null && this.cameraLayout.hasDisplayAreaChanged() || previewSizeChanged || pictureSizeChanged) {
            this.refreshPreviewCover();
        }

    }

    @Override
    public void onError(MTCamera.CameraError error) {
        super.onError(error);
        // Failing to read camera info goes through the same security-program check as open errors.
        if (error == MTCamera.CameraError.FAILED_TO_GET_CAMERA_INFO) {
            this.checkSecurityPrograms();
        }

    }

    /**
     * Handles captured JPEG data, as its log says. On one device model while j() holds, only the
     * image bounds are decoded, and the picture is dropped if its area differs from the profile's
     * picture size. For example, a configured 4000x3000 gives 12,000,000 and a decoded 1920x1080
     * gives 2,073,600, so it returns without a callback. It then fills mirror flag, rotation, EXIF
     * codes, ratio, orientation and crop rect before handing the data to pictureCallback.
     */
    @Override
    public void onPreviewStateChanged(MTCamera.m pictureData) {
        if ("GN151".equalsIgnoreCase(Build.MODEL) && this.j() && pictureData.a != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(pictureData.a);
            BitmapFactory.Options bfo = new BitmapFactory.Options();
            bfo.inScaled = false;
            bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bfo.inJustDecodeBounds = true;
            Rect outPaddingRect = new Rect();
            BitmapFactory.decodeStream(bis, outPaddingRect, bfo);
            MTCamera.q picSize = this.cameraInfo.l();
            if (!assertionsDisabled && picSize == null) {
                throw new AssertionError();
            }

            int picArea = picSize.b * picSize.c;
            int rawArea = bfo.outWidth * bfo.outHeight;
            if (picArea != rawArea) {
                return;
            }
        }

        Context context = this.host.getContext2();
        if (context != null) {
            pictureData.h = MirrorUtils.isEuropeanLocale(context, this.cameraInfo.c() == MTCamera.Facing.FRONT);
            pictureData.f = MirrorUtils.getCaptureRotation(context, pictureData.a, this.cameraInfo.c() == MTCamera.Facing.FRONT, this.cameraInfo.b());
        } else {
            pictureData.h = false;
            pictureData.f = 0;
            Logger3.warn("MTCameraImpl", "Failed to init mirror flag and rotation as context is null.");
        }

        pictureData.d = MirrorUtils.getExifCodeForRotation(pictureData.f, pictureData.h);
        pictureData.e = MirrorUtils.readExifOrientation(pictureData.a);
        pictureData.b = this.cameraInfo.p();
        pictureData.g = this.lastOrientation;
        RectF fixedDisplayRect = this.cameraLayout.getDisplayRectOnSurface();
        int preRotation = CameraPrefs.getImageOrientation(context, this.cameraInfo.c());
        // Stored values 1 to 3 become 90 to 270 degrees; any other value, such as 0, is used as it
        // is.
        if (preRotation == 1 || preRotation == 2 || preRotation == 3) {
            preRotation *= 90;
        }

        int sensorOrientation = this.cameraInfo.n();
        sensorOrientation = sensorOrientation == 1 ? 0 : 90;
        // Adds the device rotation at capture, the stored rotation setting and 0 or 90 from the
        // sensor flag, wrapped to 0 to 359. With a sensor flag of 1, 0 is added. For
        // example, device 90 and setting 1 (90) give 180 + 0 = 180, so the rect is kept. Any
        // result other than 0 or 180 swaps the rect's axes.
        int exifRotation = ((pictureData.g + preRotation) % 360 + sensorOrientation) % 360;
        if (exifRotation != 0 && exifRotation != 180) {
            // Transposes the rect by swapping left with top and right with bottom, matching an
            // image whose axes are rotated by 90 or 270.
            pictureData.c = new RectF(fixedDisplayRect.top, fixedDisplayRect.left, fixedDisplayRect.bottom, fixedDisplayRect.right);
        } else {
            pictureData.c = new RectF(fixedDisplayRect.left, fixedDisplayRect.top, fixedDisplayRect.right, fixedDisplayRect.bottom);
        }

        Logger3.debug("MTCameraImpl", "On jpeg picture taken: " + pictureData);
        config.pictureCallback.a(this, cameraInfo, pictureData);
    }

    @Override
    public void onPreviewSizeChanged(@NonNull MTCamera.p newPreviewSize) {
        Logger3.debug("MTCameraImpl", "On preview size changed: " + newPreviewSize + " mCameraLayout:" + this.cameraLayout);
        if (this.cameraLayout != null) {
            this.cameraLayout.setPreviewSize(newPreviewSize);
            this.cameraLayout.refreshDisplayArea();
        }

    }

    /**
     * Logs the list and passes it to securityCallback.
     */
    protected void showDoubtfulSecurityPrograms(@NonNull List<MTCamera.SecurityProgram> programs) {
        Logger3.error("MTCameraImpl", "Doubtful security programs: " + programs);
        config.securityCallback.a(programs);
    }

    @Override
    public void a(List<MTCamera.Area> faces, List<MTCamera.Area> newFaces) {
        if (this.controller.isPreviewingOrFocusing()) {
            this.controller.setSizes(faces, newFaces);
        }

    }

    @Override
    public void a(boolean mirror) {
        this.takePictureWithMirror(mirror, false);
    }

    /**
     * Capture needs both the b() idle check and controller.canCapture. The rotation bucket is
     * recorded first so onPreviewStateChanged sees the same value. The rotation sent to the
     * controller is relative to the profile, and a refused capture logs and calls p().
     */
    public void takePictureWithMirror(boolean mirror, boolean needRestart) {
        if (this.canTakePicture()) {
            if (!assertionsDisabled && this.orientationUpdater == null) {
                throw new AssertionError("Orientation updater must not be null on take picture.");
            }

            if (!assertionsDisabled && this.cameraInfo == null) {
                throw new AssertionError("Opened camera info must not be null on take picture.");
            }

            if (this.controller.canCapture()) {
                this.restartAfterCapture = needRestart;
                this.lastOrientation = this.orientationUpdater.getRotation();
                int rotation = CameraUtils.getRelativeOrientation(this.cameraInfo, this.lastOrientation);
                this.controller.takePicture(rotation, false, mirror);
            }
        } else {
            Logger3.error("MTCameraImpl", "Current camera state is not allow to take jpeg picture.");
            this.p();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data) {
        this.frameReceived.set(true);
        config.frameCallback.a(this, cameraInfo, data);
        if (this.firstFrameEnabled.get() && this.firstFrameCallbackPending.get()) {
            this.firstFrameCallbackPending.set(false);
            this.mainHandler.post(new Runnable() {
                public void run() {
                    CameraImpl.this.onFirstFrameAvailable();
                }
            });
        }

    }

    @Override
    public boolean a(int zoom) {
        return this.controller.getParamsBuilder().setZoom(zoom).commit();
    }

    @Override
    public boolean a(MTCamera.FlashMode flashMode) {
        if (this.controller.isOpenedPreparedOrPreviewing() && !this.switchingCamera.get() && !this.aspectRatioSwitching.get()) {
            return this.controller.getParamsBuilder().setFlashMode(flashMode).commit();
        } else {
            Logger3.error("MTCameraImpl", "Current camera state is not allow to set flash mode.");
            return false;
        }
    }

    @Override
    public boolean a(MTCamera.FocusMode focusMode) {
        if (this.controller.isReadyOrPreviewing()) {
            CameraController.ParamsBuilder mgr;
            if (focusMode != null && this.isFocusModeSupported(focusMode)) {
                mgr = this.controller.getParamsBuilder().setFocusMode(focusMode);
            } else {
                MTCamera.FocusMode[] modes = focusModes;
                int count = modes.length;
                int index = 0;

                while (true) {
                    if (index >= count) {
                        return false;
                    }

                    MTCamera.FocusMode focus = modes[index];
                    if (this.isFocusModeSupported(focus)) {
                        mgr = this.controller.getParamsBuilder().setFocusMode(focus);
                        break;
                    }

                    ++index;
                }
            }

            return mgr.commit();
        } else {
            return false;
        }
    }

    @Override
    public void onOrientationChanged2(int newOrientation) {
        super.onOrientationChanged2(newOrientation);
        this.applyCameraRotation();
        this.applyLayoutOrientation();
        this.cameraLayout.refreshDisplayArea();
    }

    @Override
    public void onCameraStopping(CameraController controller) {
        this.frameReceived.set(false);
        this.firstFrameAvailable.set(false);
        if (!assertionsDisabled && this.cameraInfo == null) {
            throw new AssertionError("Opened camera info must not be null before start preview.");
        }
        this.checkRatioMismatch(this.cameraInfo);

    }

    @Override
    public void b(SurfaceTexture surfaceTexture) {
        Logger3.debug("MTCameraImpl", "onSurfaceDestroyed() called with: surface = [" + surfaceTexture + "]");
        this.surfaceTexture = surfaceTexture;
        this.releaseSurface();
    }

    @Override
    public void b(@NonNull Bundle outState) {
        Logger3.debug("MTCameraImpl", "onSaveInstanceState() called with: outState = [" + outState + "]");
    }

    @Override
    public void b(SurfaceHolder surfaceHolder) {
        super.b(surfaceHolder);
        Logger3.debug("MTCameraImpl", "onSurfaceDestroyed() called with: surface = [" + surfaceHolder + "]");
        this.surfaceHolder = surfaceHolder;
        this.releaseSurface();
    }

    @Override
    public void b(boolean enable) {
        if (this.controller.isPreviewRunning()) {
            this.controller.getParamsBuilder().setFaceDetection(enable).commit();
        }

    }

    @Override
    public boolean b() {
        return this.captureBusy.get() || this.aspectRatioBusy.get() || this.switchingCamera.get() || this.aspectRatioSwitching.get() || this.captureBusy.get() || this.controller.isTransitioning();
    }

    @Override
    @MainThread
    public void c() {
        Logger3.debug("MTCameraImpl", "onStart() called");
        this.features.onStart(this.host);
        this.refreshPreviewCover();
        if (!this.openingCamera) {
            if (this.hasCameraPermission()) {
                Logger3.debug("MTCameraImpl", "Open camera onStart");
                boolean pending = this.openPending.get();
                if (!pending) {
                    this.openCamera();
                }
            } else {
                Logger3.error("MTCameraImpl", "Failed to open camera on start due to camera permission denied at runtime.");
            }
        }

    }

    protected void onRawOrientationChanged(int orientation) {
    }

    @Override
    public void onCameraStarted(CameraController controller) {
        if (this.switchingCamera.get()) {
            this.onSwitchCameraFinish();
        } else if (this.captureBusy.get()) {
            this.captureBusy.set(false);
            this.checkRatioMismatch(this.cameraInfo);
        }

        if (this.cameraOpened) {
            this.cameraOpened = false;
            this.sendDelayedFrameCheck();
        }

        if (this.cameraLayout != null) {
            this.cameraLayout.setAnimEnabled(true);
        } else {
            Logger3.warn("MTCameraImpl", "afterCameraStartPreview mCameraLayout is null");
        }

        this.onPreviewReady();
        config.cameraCallback.d(this, cameraInfo);
        config.pictureCallback.a(this, cameraInfo);
    }

    @Override
    public void onDisplayRectUpdated(MTCameraLayout cameraLayout, Rect newRect, Rect oldRect) {
        super.onDisplayRectUpdated(cameraLayout, newRect, oldRect);
        // The new rect is stored. This is the rect used by the full-screen ratio calculation.
        this.displayRect.set(newRect);
    }

    @Override
    public void c(boolean enable) {
        this.firstFrameEnabled.set(enable);
    }

    public boolean isFlashModeSupported(MTCamera.FlashMode flashMode) {
        // False with no opened profile.
        return this.cameraInfo != null && CameraUtils.containsItem(flashMode, this.cameraInfo.getSupportedFlashModes());
    }

    public boolean isFocusModeSupported(MTCamera.FocusMode focusMode) {
        return this.cameraInfo != null && CameraUtils.containsItem(focusMode, this.cameraInfo.getSupportedFocusModes());
    }

    @Override
    public void d() {
        Logger3.debug("MTCameraImpl", "onResume() called");
        this.orientationUpdater.enable();
        if (this.controller.isPrepared()) {
            this.startPreview();
        }
    }

    protected void onDeviceOrientationChanged(int orientation) {
    }

    @Override
    public void onCameraClosing(CameraController controller) {
        super.onCameraClosing(controller);
        this.mainHandler.removeMessages(0);
    }

    @Override
    public void e() {
        Logger3.debug("MTCameraImpl", "onPause() called");
        this.orientationUpdater.disable();
        this.previewRunning.set(false);
        this.stopPreview();
    }

    @Override
    public void onCameraClosed(CameraController controller) {
        super.onCameraClosed(controller);
        this.firstFrameCallbackPending.set(true);
        this.firstFrameAvailable.set(false);
        this.previewRunning.set(true);
        if (this.switchingCamera.get()) {
            this.controller.closeCamera();
        } else {
            if (this.aspectRatioSwitching.get()) {
                MTCamera.n picSize = this.findNewPictureSize();
                MTCamera.p previewSize = this.getNewPreviewSize(picSize);
                this.controller.getParamsBuilder().setPictureSize(picSize).setPreviewSize(previewSize).commit();
                this.updateSurfaceRect();
            } else if (this.captureBusy.get() && this.lastPreviewSize != null) {
                this.controller.getParamsBuilder().setPreviewSize(this.lastPreviewSize).commit();
            } else {
                return;
            }

            this.startPreview();
        }

    }

    @Override
    @MainThread
    public void f() {
        Logger3.debug("MTCameraImpl", "onStop() called");
        this.features.onStop(this.host);
        this.openPending.set(false);
        this.switchingCamera.set(false);
        this.aspectRatioSwitching.set(false);
        this.controller.clearActions();
        this.controller.closeCamera();
        this.refreshPreviewCover();
    }

    @Override
    public void onCameraReleased(CameraController controller) {
        if (this.controller.isPrepared()) {
            this.startPreview();
        }

    }

    @Override
    public void g() {
        Logger3.debug("MTCameraImpl", "onDestroy() called");
        this.features.onDestroy(this.host);
        this.controller.release();
    }

    @Override
    public synchronized boolean h() {
        String message;
        if (this.i() && !this.b() && this.isFirstFrameAvailable()) {
            if (this.b()) {
                message = "Failed to switch camera for camera is processing.";
            } else {
                this.switchingCamera.set(false);
                this.otherCameraId = null;
                if (this.controller.isStandby() && this.controller.hasActiveCamera()) {
                    this.otherCameraId = this.controller.getActiveCameraId();
                } else if (this.controller.isActive() && this.controller.hasStandbyCamera()) {
                    this.otherCameraId = this.controller.getStandbyCameraId();
                }

                if (!TextUtils.isEmpty(this.otherCameraId)) {
                    this.onSwitchCameraStart();
                    Logger3.debug("MTCameraImpl", "----------------------- Switch Camera Start ------------------------");
                    Logger3.debug("MTCameraImpl", "Switch camera from front facing to back facing.");
                    this.switchingCamera.set(true);
                    Logger3.debug("MTCameraImpl", "Close current opened camera.");
                    if (this.controller.isPreviewActive()) {
                        this.stopPreview();
                    } else {
                        this.controller.closeCamera();
                    }

                    return true;
                }

                return false;
            }
        } else {
            message = "You must start preview before switch camera.";
        }

        Logger3.error("MTCameraImpl", message);
        return false;
    }

    @Override
    public boolean i() {
        return this.controller.isPreviewActive();
    }

    @Override
    public boolean j() {
        return this.controller.isStandby() && this.cameraReady;
    }

    @Override
    public boolean k() {
        return this.controller.isOpened() && this.cameraReady;
    }

    @Override
    public void l() {
        if (!this.firstFrameAvailable.get()) {
            this.onFirstFrameAvailable();
        }

    }

    @Override
    public void m() {
        Logger3.debug("MTCameraImpl", "openPreviewFrameCallback");
        CameraController controller = this.controller;
        if (controller != null) {
            controller.addPreviewCallback((CameraController.PreviewFrameCallback) this);
            controller.startPreviewInternal();
        }

    }

    @Override
    public void n() {
        long s = System.currentTimeMillis();
        if (!this.hasOpenedCamera() && this.controller.removePreviewCallback(this)) {
            this.controller.stopPreviewInternal();
            this.onPreviewFrameDisabled();
        }

        Logger3.debug("MTCameraImpl", "disableOnPreviewFrameIfPossible cost time:" + (System.currentTimeMillis() - s));
    }

    @Override
    public void q() {
        if (this.restartAfterCapture) {
            this.startPreview();
        }

    }

    @Override
    public void r() {
    }

    @Override
    public void s() {
    }

    @Override
    public void t() {
    }

    @Override
    public void u() {
    }

    protected void onSwitchCameraStart() {
    }

    /**
     * Clears the switch flag and reports the new camera to cameraCallback.
     */
    protected void onSwitchCameraFinish() {
        this.switchingCamera.set(false);
        Logger3.debug("MTCameraImpl", "Switch camera success.");
        Logger3.debug("MTCameraImpl", "----------------------- Switch Camera Finish ------------------------");
        config.cameraCallback.h(this, cameraInfo);
    }

    protected boolean hasOpenedCamera() {
        return this.cameraOpened;
    }

    /**
     * Logs and signals securityCallback with no program list.
     */
    protected void onSecurityDenied() {
        Logger3.error("MTCameraImpl", "Camera permission denied by unknown security programs.");
        config.securityCallback.a();
    }

    @Override
    public void onSingleTapInDisplayArea(MotionEvent firstDown, MotionEvent firstUp, boolean inDisplayArea) {
        config.gestureCallback.a(firstDown, firstUp, inDisplayArea);
    }

    @Override
    public boolean onFlingFromLeftToRight2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return config.gestureCallback.a(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onFlingFromRightToLeft2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return config.gestureCallback.b(e1, e2, velocityX, velocityY);
    }

    /**
     * Buckets raw degrees with dead zones: 0 to 40 and 320 to 359 give 0, 50 to 130 give 90, 140
     * to 220 give 180, and 230 to 310 give 270. Values in the gaps keep the previous bucket, so 45
     * keeps the old value while 60 becomes 90. A reading of -1 is ignored.
     */
    class OrientationUpdater extends OrientationEventListener {
        private int lastOrientation;


        public OrientationUpdater(Context context) {
            super(context);
        }

        private int computeRotation(int orientation, int backup) {
            if (orientation >= 0 && orientation <= 40 || orientation < 360 && orientation >= 320) {
                return 0;
            } else if (orientation >= 50 && orientation <= 130) {
                return 90;
            } else if (orientation >= 140 && orientation <= 220) {
                return 180;
            } else {
                return orientation >= 230 && orientation <= 310 ? 270 : backup;
            }
        }

        public int getRotation() {
            return this.lastOrientation;
        }

        public void onOrientationChanged(int orientation) {
            if (orientation != -1) {
                int rotation = this.computeRotation(orientation, this.lastOrientation);
                if (this.lastOrientation != rotation) {
                    this.lastOrientation = rotation;
                    CameraImpl.this.onDeviceOrientationChanged(this.lastOrientation);
                }

                CameraImpl.this.onRawOrientationChanged(orientation);
            }
        }
    }

    /**
     * Bound to the main looper and holding its owner only weakly, so queued messages do not keep
     * the owner alive. Message 0 is the delayed frame check: with preview active, no frame
     * received and one particular package installed, it reports CAMERA_PERMISSION_DENIED. It then
     * calls n() in every case.
     */
    static class MainHandler extends Handler {
        private WeakReference<CameraImpl> ownerRef;

        public MainHandler(CameraImpl owner) {
            super(Looper.getMainLooper());
            this.ownerRef = new WeakReference(owner);
        }

        public void handleMessage(Message msg) {
            CameraImpl owner = (CameraImpl) this.ownerRef.get();
            if (owner != null) {
                switch (msg.what) {
                    case 0:
                        StateCamera controller = owner.controller;
                        Context context = owner.host.getContext2();
                        boolean receivedFrame = owner.frameReceived.get();
                        if (context != null && controller != null && controller.isPreviewActive() && !receivedFrame && CameraUtils.isPackageInstalled(context, "com.iqoo.secure")) {
                            Logger3.error("MTCameraImpl", "Failed to open camera, maybe the camera permission is denied.");
                            owner.onCameraError(controller, MTCamera.CameraError.CAMERA_PERMISSION_DENIED);
                        }

                        owner.n();
                    default:
                }
            }
        }
    }
}
