/*
 * Gives the camera one object that answers all of its listener calls: state changes, errors,
 * pictures, focus, preview frames, layout changes and touch gestures. Every hook here is empty,
 * and every boolean hook returns false, so a subclass overrides only the events it needs. The
 * constructor adds this object to the given camera's listener lists, and that is how those calls
 * reach it.
 */
package unnamed;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.util.MTGestureDetector;

abstract class CameraEventAdapter extends MTCamera
        implements CameraController.PictureListener,
        CameraController.ErrorListener,
        CameraController.StateListener,
        CameraController.PreviewFrameCallback,
        CameraController.FocusListener,
        CameraController.PreviewStateListener,
        MTCameraLayout.CameraLayoutCallback {

    /**
     * Registers for errors, preview state, camera state, pictures and focus. This constructor does
     * not add the preview-frame callback or the layout callback, so those hooks receive nothing
     * through it.
     */
    CameraEventAdapter(com.renvozo.library.camera.state.StateCamera camera) {
        camera.addErrorListener(this);
        camera.addPreviewStateListener(this);
        camera.addStateListener(this);
        camera.addPictureListener(this);
        camera.addFocusListener(this);
    }

    /**
     * Receives a permission request result, where permissions and grantResults are parallel arrays
     * with one grant entry per permission.
     */
    @Override
    public void a(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }


    @Override
    public void onCameraStarting(CameraController controller) {

    }

    @Override
    public void onCameraOpened(CameraController controller, @NonNull CameraProfile profile) {

    }

    /**
     * Error hook that carries the controller that reported the error. onError further down
     * receives an error without any controller.
     */
    @Override
    public void onCameraError(CameraController controller, @NonNull MTCamera.CameraError error) {

    }

    @Override
    public void onCancel2(PointF p, MotionEvent event) {

    }

    /**
     * Surface hooks come as a/b pairs for each surface kind: a(SurfaceTexture) and
     * b(SurfaceTexture), and likewise a(SurfaceHolder) and b(SurfaceHolder). All of them are empty
     * here.
     */
    @Override
    public void a(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void a(@Nullable Bundle savedInstanceState) {

    }

    /**
     * The caller supplies the focused flag along with both events; this default does nothing with
     * any of them.
     */
    @Override
    public void onSingleTapInDisplayArea(MotionEvent e, MotionEvent mCurrentDownEvent, boolean focused) {

    }

    @Override
    public void a(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void a(View v, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onError(MTCamera.CameraError error) {

    }

    @Override
    public void onPreviewStateChanged(MTCamera.m previewFps) {

    }

    @Override
    public void onPictureSizeChanged(@NonNull MTCamera.n pictureSize) {

    }

    @Override
    public void onPreviewSizeChanged(@NonNull MTCamera.p previewSize) {

    }

    /**
     * Three layout hooks share this (view, previewRect, onScreenPreviewRect) shape: this one,
     * onDisplayAreaChanged and onDisplayRectUpdated.
     */
    @Override
    public void onLayoutRectChanged(MTCameraLayout view, Rect previewRect, Rect onScreenPreviewRect) {

    }

    /**
     * Annotated to run on a worker thread, so overrides must not touch views directly from here.
     */
    @WorkerThread
    @Override
    public void onPreviewFrame(byte[] data) {
    }

    /**
     * Like every boolean gesture hook in this class, it returns false; the caller decides what a
     * true or false result means.
     */
    @Override
    public boolean onTouch(MotionEvent event) {
        return false;
    }

    /**
     * The second event is named as possibly null, so overrides should check it before reading it.
     */
    @Override
    public boolean onTap2(MotionEvent firstDown, final MotionEvent secondUpMayNull) {
        return false;
    }

    @Override
    public boolean onScroll2(MotionEvent firstDown, MotionEvent nowEvent, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onDoubleTap2(MotionEvent firstDown, MotionEvent secondDown, MotionEvent secondUpMayNull) {
        return false;
    }

    /**
     * Pinch handling is split into begin, step and end hooks. Only onPinchBegin2 and onPinch2
     * return a result; onPinchEnd2 is void.
     */
    @Override
    public boolean onPinchBegin2(MTGestureDetector detector) {
        return false;
    }

    @Override
    public void onOrientationChanged2(int orientation) {

    }

    @Override
    public void b(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void b(@NonNull Bundle outState) {

    }

    @Override
    public void b(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void onFlashModeChanged(@NonNull MTCamera.FlashMode flashMode) {

    }

    @Override
    public void onFocusModeChanged(@NonNull MTCamera.FocusMode focusMode) {

    }

    @Override
    public void onDisplayAreaChanged(MTCameraLayout view, Rect previewRect, Rect onScreenPreviewRect) {

    }

    @Override
    public boolean onDown2(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onMajorScroll2(MotionEvent firstDown, MotionEvent nowEvent, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onPinch2(MTGestureDetector detector) {
        return false;
    }

    /**
     * Camera state hooks; each one receives the controller whose state changed.
     */
    @Override
    public void onCameraStopping(CameraController controller) {

    }

    @Override
    public void onCameraStarted(CameraController controller) {

    }

    @Override
    public void onCameraClosing(CameraController controller) {

    }

    @Override
    public void onCameraClosed(CameraController controller) {

    }

    @Override
    public void onCameraReleased(CameraController controller) {

    }

    @Override
    public void onShowPress2(MotionEvent e) {

    }

    /**
     * Generic fling hook. The four direction-specific fling hooks further down share its exact
     * signature.
     */
    @Override
    public boolean onFling2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Argument-free lifecycle hooks such as init, release, pause, resume and stop. None of them
     * receives the camera, so an override must use its own reference.
     */
    @Override
    public void onCameraInit() {

    }


    @Override
    public void onDisplayRectUpdated(MTCameraLayout view, Rect previewRect, Rect onScreenPreviewRect) {

    }


    @Override
    public void onPinchEnd2(MTGestureDetector detector) {

    }


    @Override
    public void onCameraRelease() {

    }


    @Override
    public void onCameraPause() {

    }

    @Override
    public void onCameraResume() {

    }

    @Override
    public void onCameraStop() {

    }

    @Override
    public void onPreviewStopped() {

    }

    /**
     * Finger hooks are split into major and minor fingers, each with a down and an up callback.
     */
    @Override
    public boolean onMajorFingerDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onMajorFingerUp2(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFlingFromLeftToRight2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onMinorFingerDown2(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFlingFromRightToLeft2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onMinorFingerUp2(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFlingFromTopToBottom2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onPreviewStarted() {
    }

    /**
     * Picture hooks for start, taken, saved and end; all of them are empty here.
     */
    @Override
    public void onPictureStart() {

    }

    @Override
    public void onPictureTaken() {

    }

    @Override
    public void onPictureSaved() {

    }

    @Override
    public void onPictureEnd() {

    }

    @Override
    public boolean onLongPress2(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFlingFromBottomToTop2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onLongPressUp2(MotionEvent e) {
        return false;
    }

    @Override
    public void onPreviewResumed() {
    }


    /**
     * Focus hook with no success flag. CameraFeature has a separate onFocusChanged(boolean) that
     * does carry one.
     */
    @Override
    public void onFocusChanged() {

    }
}
