/*
 * Turns screen taps and the preview-ready event into auto-focus and metering requests for the
 * camera, and drives an on-screen focus indicator. Each trigger picks a view point that autoFocus2
 * maps into the camera's ±1000 area space and passes to the camera together with a priority. The
 * camera's focus start, success, failure and cancel callbacks are then forwarded to a
 * FocusViewCallback view looked up by id. A priority plus a timed lock, released by a delayed
 * message on the main-thread handler, keeps lower-priority requests from overriding a recent
 * touch. The preview and display rectangles are cached from layout callbacks and feed every
 * coordinate conversion, so they need to be current before a request is made.
 */
package com.renvozo.library.camera.component.focusmanager;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.component.fdmanager.MTFaceDetectionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.CameraContainer;
import unnamed.CameraFeature;
import unnamed.LogUtil;

/**
 * Implements Handler.Callback so the main-looper handler below delivers the unlock message back to
 * handleMessage.
 */
public class MTCameraFocusManager extends CameraFeature implements Handler.Callback
{
    private static final String TAG = "MTCameraFocusManager";
    /**
     * Checked first in autoFocus2: while false, every focus request returns false before touching
     * the camera.
     */
    private boolean autoFocusEnabled = true;

    /**
     * Chooses what a trigger sends: FOCUS_ONLY only a focus area, METERING_ONLY only a metering
     * area, FOCUS_AND_METERING both, and NONE disables that trigger.
     */
    public enum Action
    {
        NONE, FOCUS_ONLY, METERING_ONLY, FOCUS_AND_METERING
    }

    private FocusViewCallback focusViewCallback;
    /**
     * Priority of the last accepted request; while focusLocked is set, autoFocus2 refuses any
     * request with a lower value, while an equal or higher one still passes.
     */
    private int priority;
    private final AtomicBoolean focusLocked = new AtomicBoolean(false);
    /**
     * Preview bounds in view coordinates; autoFocus2 subtracts its origin and uses its size to
     * build the driver mapping.
     */
    private final Rect previewRect = new Rect();
    /**
     * Display area; preview-ready focus aims at its centre and updateFocusPoint normalises against
     * it.
     */
    private final Rect displayRect = new Rect();
    /**
     * Indicator rectangle in view coordinates, handed to the focus view callbacks.
     */
    private final Rect focusRect = new Rect();
    private boolean focusRequested;
    private boolean focusSucceeded;
    private boolean autoFocusing;
    private long lastFocusTime;

    @IdRes
    private int focusViewId;
    private int focusWidth;
    private int focusHeight;
    @NonNull
    private Action previewAction = Action.NONE;
    private boolean showFocusOnPreview = true;

    @NonNull
    private Action faceFocusAction = Action.NONE;
    private boolean faceMetering = false;

    /**
     * Copy of the showFocusView flag from the last accepted request; it decides whether camera
     * focus events reach the focus view.
     */
    private boolean showFocusView;
    private final Rect touchRect = new Rect();
    private long lastTouchTime = Long.MIN_VALUE;
    @NonNull
    private Action touchAction = Action.FOCUS_AND_METERING;
    private boolean showFocusOnTouch = true;

    private boolean previewFocusEnabled = true;
    private boolean touchFocusEnabled = true;
    private boolean focusPending;
    private boolean cameraMirror = true;

    private long focusLockTimeout = 3000;

    private long focusResetTimeout = 5000;


    /**
     * Private, so instances come only from FocusManagerBuilder.build(); each configured value is
     * copied once here.
     */
    private MTCameraFocusManager(FocusManagerBuilder focusManagerBuilder)
    {
        focusViewId = focusManagerBuilder.focusViewId;
        focusWidth = focusManagerBuilder.focusWidth;
        focusHeight = focusManagerBuilder.focusHeight;
        previewAction = focusManagerBuilder.previewAction;
        showFocusOnPreview = focusManagerBuilder.showFocusOnPreview;
        faceFocusAction = focusManagerBuilder.faceFocusAction;
        faceMetering = focusManagerBuilder.faceMetering;
        touchAction = focusManagerBuilder.touchAction;
        showFocusOnTouch = focusManagerBuilder.showFocusOnTouch;
        focusLockTimeout = focusManagerBuilder.focusLockTimeout;
        focusResetTimeout = focusManagerBuilder.focusResetTimeout;
    }


    /**
     * Implemented by the view found through focusViewId; start, success and failure receive
     * focusRect, cancel receives nothing.
     */
    public interface FocusViewCallback
    {
        /**
         * 对焦动画开始
         */
        void onAutoFocusStart(@NonNull Rect rect);

        /**
         * 对焦动画取消
         */
        void onAutoFocusCanceled();

        /**
         * 对焦动画成功
         */
        void onAutoFocusSuccess(@NonNull Rect rect);

        /**
         * 对焦动画失败
         */
        void onAutoFocusFailed(@NonNull Rect rect);
    }

    /**
     * Marks focus as locked and schedules the unlock after timeout milliseconds on the main
     * looper.
     */
    private synchronized void lockFocus(long timeout)
    {
        LogUtil.debug(TAG, "Lock focus: " + timeout);
        focusLocked.set(true);

        // Dropping any pending unlock first means repeated taps restart the timer instead of an
        // older message releasing the lock early.
        handler.removeMessages(FocusHandler.UNLOCK_FOCUS);
        handler.sendEmptyMessageDelayed(FocusHandler.UNLOCK_FOCUS, timeout);

    }

    private static class FocusHandler
    {
        /**
         * Message code matched in handleMessage; it only has to be distinct among the messages
         * this handler receives.
         */
        private static final int UNLOCK_FOCUS = 0x5B80;
    }

    @Override
    public synchronized boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case FocusHandler.UNLOCK_FOCUS:
                unlockFocus();
                break;
        }
        // Returning false tells the handler the message was not fully consumed.
        return false;
    }

    private synchronized void unlockFocus()
    {
        // The check keeps the log quiet when the lock was already released, for example by
        // autoFocus2 before the timer fired.
        if (focusLocked.get())
        {
            LogUtil.debug(TAG, "Unlock focus.");
            focusLocked.set(false);
        }
    }

    /**
     * Built at field initialisation on the main looper, so both the unlock message and the
     * preview-ready runnable run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    /**
     * Focus point in unit coordinates (0 to 1 on each axis) after rotation, written by
     * updateFocusPoint.
     */
    private final PointF focusPoint = new PointF(0, 0);

    @Override
    public void onCreate(@NonNull CameraContainer cameraContainer, @Nullable Bundle savedInstanceState)
    {
        super.onCreate(cameraContainer, savedInstanceState);
        // Face-driven focus depends on the face detection feature; if any face action is
        // configured and that feature is absent, creation fails with a RuntimeException.
        if (faceFocusAction != Action.NONE)
        {
            MTFaceDetectionManager fdManager = findFeature(MTFaceDetectionManager.class);
            if (fdManager != null)
            {
                fdManager.addOnFaceDetectListener(new MTFaceDetectionManager.OnFaceDetectListener()
                {
                });
            }
            else
            {
                throw new RuntimeException("You must add MTFaceDetectionManager component to camera.");
            }
        }
    }

    @Override
    public void onCreate(@NonNull CameraContainer cameraContainer, @NonNull MTCameraLayout topContainer, Bundle savedInstanceState)
    {
        super.onCreate(cameraContainer, topContainer, savedInstanceState);
        // The cast throws ClassCastException if the found view does not implement
        // FocusViewCallback; a null result is allowed and just silences the callbacks.
        focusViewCallback = (FocusViewCallback) cameraContainer.findViewById2(focusViewId);
    }

    @Override
    protected void onAutoFocusStart(@NonNull MTCamera camera)
    {
        super.onAutoFocusStart(camera);
        if (focusViewCallback != null && showFocusView)
        {
            LogUtil.debug(TAG, "Callback FocusView.onAutoFocusStart()");
            // Recorded so that a later cancel still reaches the view even if the next request
            // turned the indicator off.
            autoFocusing = true;
            focusViewCallback.onAutoFocusStart(focusRect);
        }
    }

    @Override
    protected void onAutoFocusSuccess(@NonNull MTCamera camera)
    {
        super.onAutoFocusSuccess(camera);
        // The result is recorded whether or not the indicator is shown.
        focusSucceeded = true;
        if (focusViewCallback != null && showFocusView)
        {
            LogUtil.debug(TAG, "Callback FocusView.onAutoFocusSuccess()");
            focusViewCallback.onAutoFocusSuccess(focusRect);
        }
    }

    @Override
    protected void onAutoFocusFailed(@NonNull MTCamera camera)
    {
        super.onAutoFocusFailed(camera);
        focusSucceeded = false;
        if (focusViewCallback != null && showFocusView)
        {
            LogUtil.debug(TAG, "Callback FocusView.onAutoFocusFailed()");
            focusViewCallback.onAutoFocusFailed(focusRect);
        }
    }

    @Override
    protected void onAutoFocusCanceled(@NonNull MTCamera camera)
    {
        super.onAutoFocusCanceled(camera);
        // Either flag suffices, so an animation started under an earlier request can still be
        // cancelled; the flag is cleared so it fires at most once per start.
        if (focusViewCallback != null && (showFocusView || autoFocusing))
        {
            autoFocusing = false;
            LogUtil.debug(TAG, "Callback FocusView.onAutoFocusCanceled()");
            focusViewCallback.onAutoFocusCanceled();
        }
    }

    @Override
    public void onPreviewRectChanged(@NonNull Rect previewRect, @NonNull Rect displayRect)
    {
        super.onPreviewRectChanged(previewRect, displayRect);
        // Only the preview rect is kept here; the display rect comes from onDisplayAreaChanged.
        this.previewRect.set(previewRect);
    }

    @Override
    public void onDisplayAreaChanged(@NonNull Rect displayRect, @NonNull Rect previewRect)
    {
        super.onDisplayAreaChanged(displayRect, previewRect);
        this.displayRect.set(displayRect);
    }

    @Override
    public void onSingleTap(MotionEvent motionEvent, MotionEvent frameMotionEvent, boolean touchAvailable)
    {
        super.onSingleTap(motionEvent, frameMotionEvent, touchAvailable);
        // A tap is ignored when touch focus is NONE, switched off, or the caller reports touch as
        // unavailable.
        if (touchAction != Action.NONE
                && touchFocusEnabled
                && touchAvailable)
        {
            // View coordinates are truncated to whole pixels, e.g. 540.8 becomes 540.
            int touchX = (int) motionEvent.getX();
            int touchY = (int) motionEvent.getY();

            boolean setFocusArea = touchAction == Action.FOCUS_ONLY
                    || touchAction == Action.FOCUS_AND_METERING;
            boolean setMeteringArea = touchAction == Action.METERING_ONLY
                    || touchAction == Action.FOCUS_AND_METERING;
            LogUtil.debug(TAG, "Try to focus on touch.");
            // Touch focus uses priority 4, above the preview-ready focus (1).
            boolean success = autoFocus2(4, touchX, touchY, focusWidth, focusHeight, setFocusArea, setMeteringArea, showFocusOnTouch);
            // The lock is taken only after an accepted request, so for focusLockTimeout
            // milliseconds the preview-ready request (priority 1) is refused.
            if (success)
            {
                lockFocus(focusLockTimeout);
            }

        }
    }

    @Override
    protected void onPreviewReady()
    {
        super.onPreviewReady();
        if (previewAction != Action.NONE && previewFocusEnabled)
        {
            // Runs on the main looper after a device-specific delay; when the delay is 0 it is
            // still posted rather than run inline.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The centre is read when the runnable runs, so a display area reported during
                    // the delay is honoured.
                    int midX = displayRect.centerX();
                    int midY = displayRect.centerY();
                    boolean setFocusArea = previewAction == Action.FOCUS_ONLY
                            || previewAction == Action.FOCUS_AND_METERING;
                    boolean setMeteringArea = previewAction == Action.METERING_ONLY
                            || previewAction == Action.FOCUS_AND_METERING;
                    boolean success = autoFocus2(1, midX, midY, focusWidth, focusHeight, setFocusArea, setMeteringArea, showFocusOnPreview);
                    if (success)
                    {
                        LogUtil.debug(TAG, "Try to focus on preview ready.");
                    }
                }
            }, getFocusDelay());
        }
    }

    @Override
    public void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.d info)
    {
        super.onCameraOpened(camera, info);
        if (camera != null)
        {
            cameraMirror = camera.j();
        }
    }

    private int getFocusDelay()
    {
        // Returns 300 ms for two specific board and manufacturer pairs and 0 for every other
        // device; the string comparisons ignore case.
        if (("msm8994".equalsIgnoreCase(Build.BOARD)
                && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER))
                || ("msm8916".equalsIgnoreCase(Build.BOARD)
                && "motorola".equalsIgnoreCase(Build.MANUFACTURER)))
        {
            // These devices focus with a delay after the preview is ready.
            return 300;
        }
        return 0;
    }

    /**
     * Centres a focusWidth by focusHeight box on the point; with 200x120 at (500, 400) it becomes
     * (400, 340, 600, 460), and an odd width of 201 loses one pixel because of integer halving.
     */
    private void setFocusRect(int x, int y)
    {
        int hw = focusWidth / 2;
        int hh = focusHeight / 2;

        focusRect.left = x - hw;
        focusRect.top = y - hh;
        focusRect.right = x + hw;
        focusRect.bottom = y + hh;
    }

    /**
     * Normalises the point to the display area, then rotates it about the centre of the unit
     * square; display (0,0,1080,1920) and tap (540,480) give (0.5, 0.25), which a 90 degree
     * rotation turns into (0.75, 0.5).
     */
    private void updateFocusPoint(int focusX, int focusY)
    {
        float dx = focusX - displayRect.left;
        float dy = focusY - displayRect.top;

        float fx = dx / displayRect.width();
        float fy = dy / displayRect.height();

        float[] pxy = new float[]{fx, fy};
        // The value from getOrientation is used as rotation degrees despite the variable's name.
        int sensorWidth = getOrientation();

        Matrix matrix = new Matrix();
        matrix.setRotate(sensorWidth, 0.5f, 0.5f);
        matrix.mapPoints(pxy);

        focusPoint.set(pxy[0], pxy[1]);
    }

    /**
     * Accepts or refuses one focus request; on acceptance it stores priority and indicator state,
     * converts the view point into focus and metering areas, hands them to the camera and returns
     * true.
     */
    protected synchronized boolean autoFocus2(int priority, int focusX, int focusY, int focusWidth, int focusHeight, boolean setFocusArea, boolean setMeteringArea, boolean showFocusView)
    {
        MTCamera.d info = getCameraInfo();
        MTCamera camera = getCamera();
        // Refused when camera info is missing, focusing is disabled, AUTO focus mode is
        // unsupported, or a held lock belongs to a higher priority.
        if (info == null || !autoFocusEnabled || !camera.isFocusModeSupported(MTCamera.FocusMode.AUTO)
                || (priority < this.priority && focusLocked.get()))
        {
            return false;
        }

        LogUtil.debug(TAG, "autoFocus() called with: priority = [" + priority + "], viewX = [" + focusX + "]," +
                " viewY = [" + focusY + "], width = [" + focusWidth + "], height = [" + focusHeight + "]," +
                " setFocusArea = [" + setFocusArea + "], setMeteringArea = [" + setMeteringArea + "], showFocusView = [" + showFocusView + "]");

        // Accepting a request releases any lock; a fresh lock is taken only by the caller, as
        // onSingleTap does.
        unlockFocus();
        this.priority = priority;

        if (showFocusView)
        {
            setFocusRect(focusX, focusY);
        }
        // Stored even when false, so focus events of this request do not animate an indicator left
        // from an earlier one.
        this.showFocusView = showFocusView;

        // Area centres are measured from the preview origin because the driver matrix is built
        // from the preview size alone.
        int focusCenterX = focusX - previewRect.left;
        int focusCenterY = focusY - previewRect.top;

        updateFocusPoint(focusX, focusY);

        int hw = focusWidth / 2;
        int hh = focusHeight / 2;

        List<MTCamera.Area> meteringAreas = null;
        // Focus areas use the given half-size; a null list stands for an area type this action
        // does not request.
        List<MTCamera.Area> focusAreas = setFocusArea ? createFocusAreas(focusCenterX, focusCenterY, hw, hh, info) : null;

        if (setMeteringArea)
        {
            meteringAreas = new ArrayList<>();
            // Metering uses a box 1.5 times larger, e.g. half-size 100x60 becomes 150x90, with
            // weight 1.
            MTCamera.Area meteringArea = createFocusArea(focusCenterX, focusCenterY, (int) (hw * 1.5f), (int) (hh * 1.5f), 1, info);
            meteringAreas.add(meteringArea);
        }

        // Both lists go to a() in one call, so focus and metering regions are applied together.
        camera.a(focusAreas, meteringAreas);

        // Timestamp and flag are set only on the accepted path, after the camera call.
        lastFocusTime = System.currentTimeMillis();
        focusRequested = true;
        return true;
    }

    /**
     * Builds one area: maps the box from preview pixels into driver space, rounds it to integers,
     * then shifts it back inside the ±1000 bounds.
     */
    private MTCamera.Area createFocusArea(int focusCenterX, int focusCenterY, int hw, int hh, int weight, MTCamera.d info)
    {
        RectF region = new RectF();
        region.left = focusCenterX - hw;
        region.top = focusCenterY - hh;
        region.right = focusCenterX + hw;
        region.bottom = focusCenterY + hh;
        Rect viewRegion = new Rect();

        // The mirror flag comes from comparing c() with FRONT; q() supplies the rotation given to
        // the matrix.
        Matrix sensor2prevMatrix = createSensorMatrix(info.c() == MTCamera.Facing.FRONT, info.q(),
                previewRect.width(), previewRect.height());
        sensor2prevMatrix.mapRect(region);
        region.round(viewRegion);

        Rect maxMeteringRect = new Rect(-1000, -1000, 1000, 1000);
        int dx = 0;
        int dy = 0;
        // The box is shifted, not shrunk: left -1100 and right -900 give dx = 100, so the area
        // becomes -1000 to -800; a box wider than 2000 is corrected on the left side only.
        if (viewRegion.left < maxMeteringRect.left)
        {
            dx = maxMeteringRect.left - viewRegion.left;
        }
        else if (viewRegion.right > maxMeteringRect.right)
        {
            dx = maxMeteringRect.right - viewRegion.right;
        }

        if (viewRegion.top < maxMeteringRect.top)
        {
            dy = maxMeteringRect.top - viewRegion.top;
        }
        else if (viewRegion.bottom > maxMeteringRect.bottom)
        {
            dy = maxMeteringRect.bottom - viewRegion.bottom;
        }
        viewRegion.offset(dx, dy);

        return new MTCamera.Area(weight, viewRegion);
    }

    /**
     * Same mapping and shifting as createFocusArea, returned as a one-element list with weight 1.
     */
    private List<MTCamera.Area> createFocusAreas(int focusCenterX, int focusCenterY, int hw, int hh, MTCamera.d info)
    {
        RectF region = new RectF();
        region.left = focusCenterX - hw;
        region.top = focusCenterY - hh;
        region.right = focusCenterX + hw;
        region.bottom = focusCenterY + hh;
        Rect viewRegion = new Rect();

        Matrix sensor2prevMatrix = createSensorMatrix(info.c() == MTCamera.Facing.FRONT, info.q(),
                previewRect.width(), previewRect.height());
        sensor2prevMatrix.mapRect(region);
        region.round(viewRegion);

        Rect maxMeteringRect = new Rect(-1000, -1000, 1000, 1000);
        int dx = 0;
        int dy = 0;
        if (viewRegion.left < maxMeteringRect.left)
        {
            dx = maxMeteringRect.left - viewRegion.left;
        }
        else if (viewRegion.right > maxMeteringRect.right)
        {
            dx = maxMeteringRect.right - viewRegion.right;
        }

        if (viewRegion.top < maxMeteringRect.top)
        {
            dy = maxMeteringRect.top - viewRegion.top;
        }
        else if (viewRegion.bottom > maxMeteringRect.bottom)
        {
            dy = maxMeteringRect.bottom - viewRegion.bottom;
        }
        viewRegion.offset(dx, dy);

        List<MTCamera.Area> areas = new ArrayList<>();
        areas.add(new MTCamera.Area(1, viewRegion));
        return areas;
    }

    /**
     * Builds the matrix that maps preview coordinates to camera driver coordinates.
     *
     * @param sensorWidth  preview width
     * @param sensorHeight preview height
     * @return 变换矩阵
     */
    private Matrix createSensorMatrix(boolean mirror, int orientation, int sensorWidth, int sensorHeight)
    {
        // Builds the driver-to-preview transform (mirror, rotate, scale 2000 units to the preview
        // size, move origin to the centre) and returns its inverse; unmirrored and unrotated, a
        // 1000x2000 preview maps (500, 1000) to (0, 0) and (1000, 2000) to (1000, 1000).
        Matrix sensor2PrevMatrix = new Matrix();
        Matrix prev2SensorMatrix = new Matrix();

        // Need mirror for front camera.
        sensor2PrevMatrix.setScale(mirror ? -1 : 1, 1);
        sensor2PrevMatrix.postRotate(orientation);
        // Camera driver coordinates range from (-1000, -1000) to (1000, 1000).
        sensor2PrevMatrix.postScale(sensorWidth / 2000f, sensorHeight / 2000f);
        sensor2PrevMatrix.postTranslate(sensorWidth / 2f, sensorHeight / 2f);
        // The returned matrix stays identity if inversion fails, which happens when a preview
        // dimension is 0.
        sensor2PrevMatrix.invert(prev2SensorMatrix);

        return prev2SensorMatrix;
    }

    /**
     * Collects configuration for the private constructor; every setter returns the builder so
     * calls can be chained before build().
     */
    public static class FocusManagerBuilder
    {

        @IdRes
        private int focusViewId;
        private int focusWidth;
        private int focusHeight;
        @NonNull
        private MTCameraFocusManager.Action previewAction = MTCameraFocusManager.Action.NONE;
        private boolean showFocusOnPreview = true;

        @NonNull
        private MTCameraFocusManager.Action faceFocusAction = MTCameraFocusManager.Action.NONE;
        private boolean faceMetering = false;
        @NonNull
        private MTCameraFocusManager.Action touchAction = MTCameraFocusManager.Action.FOCUS_AND_METERING;
        private boolean showFocusOnTouch = true;

        private long focusLockTimeout = 3000;
        private long focusResetTimeout = 5000;

        /**
         * Focus box size is the only required setting; preview focus defaults to NONE and touch
         * focus to FOCUS_AND_METERING with the indicator shown.
         */
        public FocusManagerBuilder(int width, int height)
        {
            focusWidth = width;
            focusHeight = height;
        }

        public MTCameraFocusManager build()
        {
            return new MTCameraFocusManager(this);
        }


        public FocusManagerBuilder setFocusViewId(@IdRes int focusViewId)
        {
            this.focusViewId = focusViewId;
            return this;
        }

        /**
         * Passing NONE turns off the automatic focus at preview start.
         */
        public FocusManagerBuilder setPreviewFocus(MTCameraFocusManager.Action previewAction, boolean showFocusOnPreview)
        {
            this.previewAction = previewAction;
            this.showFocusOnPreview = showFocusOnPreview;
            return this;
        }

        /**
         * Passing NONE makes onSingleTap ignore taps.
         */
        public FocusManagerBuilder setTouchFocus(@NonNull MTCameraFocusManager.Action touchAction, boolean showFocusOnTouch)
        {
            this.touchAction = touchAction;
            this.showFocusOnTouch = showFocusOnTouch;
            return this;
        }
    }
}
