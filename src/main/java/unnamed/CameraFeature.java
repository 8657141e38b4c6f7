/*
 * Base type for one pluggable piece of camera behaviour. The host pushes shared state into it
 * through setters and then calls its many hooks, almost all of which do nothing or return false
 * until a subclass overrides them. State arrives piecemeal: context from attachContext, camera
 * from setCamera, container and layout from the two onCreate overloads, and profile from
 * onCameraOpened. Each getter returns null or a default until its setter has run. setFeatures
 * hands in the sibling list that findFeature searches, and the @CallSuper methods store state or
 * call the camera, so overrides must call super.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.view.MotionEvent;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;

import java.util.List;

public abstract class CameraFeature {
    private final Object lock = new Object();
    @Nullable
    private List<CameraFeature> features;
    private Context context;
    private int orientation;
    private boolean paused;
    /**
     * Null until setCamera runs; setFlashEnabled and onPause check for null and skip the camera
     * call until then.
     */
    private MTCamera camera;
    private MTCameraLayout cameraLayout;
    private boolean touchActive;
    private CameraContainer container;
    /**
     * Holds the last profile passed to onCameraOpened. It is null before the first open and is not
     * cleared when the camera closes.
     */
    private MTCamera.d cameraInfo;
    private boolean recording;
    private int displayRotation;

    protected int getOrientation() {
        return orientation;
    }

    /**
     * Returns the first entry in list order that is an instance of clazz, subclasses included.
     * With features [A, B] where B extends A, findFeature(A.class) returns A and
     * findFeature(B.class) returns B. Null entries fail isInstance and are skipped, and the result
     * is null when the list is unset or nothing matches. The calling feature itself can be
     * returned if it is in the list and matches.
     */
    @Nullable
    protected <T extends CameraFeature> T findFeature(Class<T> clazz) {
        if (features != null) {
            for (CameraFeature feature : features) {
                if (clazz.isInstance(feature)) {
                    return clazz.cast(feature);
                }
            }
        }
        return null;
    }

    protected void onZoomChanged(float currentZoom) {
    }

    public void onRotationChanged(int mRotation) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    public void onAttach(@NonNull CameraContainer container) {

    }

    /**
     * Stores only the container; the layout overload below does not store it. A feature that needs
     * both values must receive both calls.
     */
    @CallSuper
    public void onCreate(@NonNull CameraContainer container, @Nullable Bundle savedInstanceState) {
        this.container = container;
    }

    /**
     * Stores only the layout, so getCameraLayout stays null unless this overload is called.
     */
    @CallSuper
    public void onCreate(@NonNull CameraContainer container, @NonNull MTCameraLayout cameraLayout, Bundle savedInstanceState) {
        this.cameraLayout = cameraLayout;
    }

    public void attachContext(Context context) {
        this.context = context;
    }

    protected void onTouchCancel(PointF p, MotionEvent event) {

    }

    public void onPreviewRectChanged(@NonNull Rect previewRect, @NonNull Rect onScreenPreviewRect) {

    }

    public void onSingleTap(MotionEvent mCurrentDownEvent, MotionEvent e, boolean focused) {

    }

    protected void onAspectRatioChanged(@NonNull MTCamera.AspectRatio expectedAspectRatio) {

    }

    protected void onPictureSizeChanged(@NonNull MTCamera.n pictureSize) {

    }

    protected void onPreviewSizeChanged(@NonNull MTCamera.p previewSize) {

    }

    public void setCamera(MTCamera camera) {
        this.camera = camera;
    }

    protected void onCameraError(@NonNull MTCamera camera, @NonNull MTCamera.CameraError error) {
    }

    /**
     * The profile is cached before the type check, so getCameraInfo works for any profile type.
     * onCameraParametersReady fires only for a CameraProfile whose parameters are non-null;
     * otherwise it is skipped without notice.
     */
    @CallSuper
    public void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.d profile) {
        this.cameraInfo = profile;

        if (profile instanceof CameraProfile) {
            final Camera.Parameters parameters = ((CameraProfile) profile).getCameraParameters();
            if (parameters != null) {
                onCameraParametersReady(profile.a(), profile.c(), parameters);
            }
        }
    }

    protected void onPreviewStateChanged(@NonNull MTCamera camera, MTCamera.m previewFps) {
        // do nothing
    }

    /**
     * Reached only through onCameraOpened's CameraProfile path, and never for other profile types.
     */
    protected void onCameraParametersReady(@NonNull String cameraId, @NonNull MTCamera.Facing facing
            , @NonNull Camera.Parameters parameters) {
    }

    public void setFeatures(List<CameraFeature> features) {
        this.features = features;
    }

    public void onFocusChanged(boolean success) {
    }

    /**
     * Annotated to run on a worker thread; overrides must keep view access out of it.
     */
    @WorkerThread
    protected void onPreviewFrame(byte[] data) {
    }

    protected boolean onTouch(MotionEvent event) {
        return false;
    }

    protected boolean onTap(MotionEvent firstDown, final MotionEvent secondUpMayNull) {
        return false;
    }

    protected boolean onScroll(MotionEvent firstDown, MotionEvent nowEvent, float distanceX, float distanceY) {
        return false;
    }

    protected boolean onDoubleTap(MotionEvent firstDown, MotionEvent secondDown, MotionEvent secondUp) {
        return false;
    }

    protected MTCamera getCamera() {
        return camera;
    }

    @CallSuper
    protected void setDisplayRotation(int displayRotation) {
        this.displayRotation = displayRotation;
    }

    protected void onStart(@NonNull CameraContainer container) {

    }

    protected void onStart(@NonNull final CameraContainer container, @NonNull final Bundle state) {
    }

    public void onDisplayAreaChanged(@NonNull Rect previewRect, @NonNull Rect onScreenPreviewRect) {
    }

    protected void onDown(MotionEvent e) {

    }

    public void onAspectRatioSelected(@NonNull MTCamera.AspectRatio ratio) {

    }

    protected void onCameraStopping(@NonNull MTCamera camera) {

    }

    protected void handleCameraError(@NonNull MTCamera camera
            , @NonNull MTCamera.CameraError error) {
    }

    protected void onSecurityProgramsLoaded(@NonNull List<MTCamera.SecurityProgram> programs) {
        // do nothing
    }

    /**
     * Package-private, so only classes in this package can toggle the flag that isTouchActive
     * reads.
     */
    void setTouchActive(boolean active) {
        this.touchActive = active;
    }

    protected boolean onMajorScroll(MotionEvent downEvent, MotionEvent secondDownEvent, float x, float y) {
        return false;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Overrides must call super, or getOrientation keeps returning the old value.
     */
    @CallSuper
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    protected void onResume(@NonNull CameraContainer cameraContainer) {

    }

    protected void onCameraRangeChanged(@NonNull Rect cameraRect, @NonNull Rect onScreenRect) {

    }

    protected void onCameraStarted(@NonNull MTCamera camera) {
    }

    /**
     * Only stores the flag that isPaused reads; unlike onPause, it makes no call on the camera.
     */
    protected void setPaused(boolean paused) {
        this.paused = paused;
    }

    protected boolean onShowPress(MotionEvent e) {
        return false;
    }

    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Nullable
    protected MTCamera.d getCameraInfo() {
        return cameraInfo;
    }

    public void onStop(@NonNull CameraContainer cameraContainer) {
    }

    protected void onCameraClosing(@NonNull MTCamera camera) {

    }

    /**
     * No-op until setCamera has run, so a flash request made earlier is dropped, not queued.
     */
    @CallSuper
    protected void setFlashEnabled(boolean enable) {
        if (camera != null) {
            camera.c(enable);
        }
    }

    protected boolean onMajorFingerUp(MotionEvent e) {
        return false;
    }

    protected boolean onFlingFromLeftToRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Non-null only after the layout overload of onCreate has run.
     */
    @Nullable
    protected MTCameraLayout getCameraLayout() {
        return cameraLayout;
    }

    protected void onDestroy(@NonNull CameraContainer cameraContainer) {
    }

    protected void onCameraClosed(@NonNull MTCamera camera) {

    }

    protected boolean onMinorFingerDown(MotionEvent e) {
        return false;
    }

    protected boolean onFlingFromRightToLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    protected void onCameraReleased(@NonNull MTCamera camera) {
    }

    boolean isTouchActive() {
        return touchActive;
    }

    protected boolean onMinorFingerUp(MotionEvent e) {
        return false;
    }

    protected boolean onFlingFromTopToBottom(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * onWorkerStart and onWorkerStop are both annotated for a worker thread; keep view access out
     * of them.
     */
    @WorkerThread
    protected void onWorkerStart() {
    }

    protected void onCameraStarting(@NonNull MTCamera camera) {

    }

    protected boolean onLongPress(MotionEvent e) {
        return false;
    }

    protected boolean onFlingFromBottomToTop(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @WorkerThread
    protected void onWorkerStop() {
    }

    protected void onPreviewStarted(@NonNull MTCamera camera) {
    }

    protected boolean onLongPressUp(MotionEvent event) {
        return false;
    }

    public boolean isRecording() {
        return recording;
    }

    protected void onPreviewStopped(@NonNull MTCamera camera) {
    }

    protected boolean onSingleTapUp(MotionEvent ev) {
        return false;
    }

    protected void onPreviewResumed(@NonNull MTCamera camera) {
    }

    public boolean isPaused() {
        return paused;
    }

    protected void onInitialize() {

    }

    protected void onCameraPaused(@NonNull MTCamera camera) {

    }

    public void onCameraOpening(@NonNull MTCamera camera) {

    }

    /**
     * Always false in this base class; a subclass must override it to report a capture.
     */
    protected boolean isCapturing() {
        return false;
    }

    protected void onRelease() {

    }

    public void onCameraPreviewStarting(@NonNull MTCamera camera) {

    }

    /**
     * Calls camera.l() only when a camera has been set. An override that skips super leaves out
     * that call.
     */
    @CallSuper
    protected void onPause() {
        if (camera != null) {
            camera.l();
        }
    }

    public void onCameraPreviewStopping(@NonNull MTCamera camera) {

    }

    public void onReset() {

    }

    public void onCameraPreviewStopped(@NonNull MTCamera camera) {

    }

    protected void onPreviewStart() {
    }

    protected void onPreviewStop() {

    }

    protected void onDetach() {

    }

    protected void onFullProcessChanged(boolean fullProcess) {
    }

    protected void onPreviewFrameAvailable() {
    }

    protected void onCameraPrepared(@NonNull MTCamera camera) {
    }

    protected void onPreviewReady() {
    }

    /**
     * Auto-focus hooks for start, success, failure and cancel; each receives the camera and is
     * empty here.
     */
    protected void onAutoFocusStart(@NonNull MTCamera camera) {
    }

    protected void onAutoFocusSuccess(@NonNull MTCamera camera) {
    }

    protected void onAutoFocusFailed(@NonNull MTCamera camera) {
    }

    protected void onAutoFocusCanceled(@NonNull MTCamera camera) {
    }
}
