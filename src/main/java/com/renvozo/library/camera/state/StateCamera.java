/*
 * Puts a state machine in front of a CameraController. It registers itself for the wrapped
 * camera's error, state, preview-state and picture callbacks, and those callbacks move a
 * CameraState held in an AtomicReference. Open, close, start/stop preview and release requests
 * become CameraAction objects queued in a deque and run one at a time on the camera's Handler by
 * ActionExecutor. Each action waits at the head until its canExecute state guard passes or it
 * times out. Orientation, capture, surface and size calls are checked against the state on the
 * spot and silently skipped when it forbids them, while listener registration and queries pass
 * straight through.
 */
package com.renvozo.library.camera.state;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;

import com.renvozo.library.camera.MTCamera;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.CameraController;
import unnamed.CameraProfile;
import unnamed.Logger3;

/**
 * 包装了一个状态迁移层，用于统一管理相机状态
 */
public class StateCamera implements CameraController, CameraController.PictureListener, CameraController.ErrorListener, CameraController.StateListener, CameraController.PreviewStateListener, CameraController.FocusListener {
    private CameraController camera;
    /**
     * Pending actions run in enqueue order, because ActionExecutor only ever takes from the head;
     * clearActions is the only other place that removes them.
     */
    private ConcurrentLinkedDeque<CameraAction> actionQueue = new ConcurrentLinkedDeque<>();
    private ActionExecutor executor = new ActionExecutor();

    /**
     * Starts IDLE; it is written by queued actions on the handler thread and by the callbacks, and
     * it is read by every guard.
     */
    private volatile AtomicReference<CameraState> state = new AtomicReference<>(CameraState.IDLE);

    public StateCamera(CameraController camera) {
        this.camera = camera;
        // These subscriptions drive the callback methods below, which are what keep the state in
        // step with the real camera.
        this.camera.addErrorListener(this);
        this.camera.addStateListener(this);
        this.camera.addPreviewStateListener(this);
        this.camera.addPictureListener(this);
    }

    private synchronized boolean canTryClosePreviewCallback() {
        return isPreviewActive();
    }

    private synchronized boolean canTryClosePreviewCallbackWithBuffer() {
        return isPreviewActive();
    }

    private void enqueueAction(CameraAction action) {
        // Without a handler the action is dropped, since there is no thread to run it on.
        Handler handler = getCameraHandler();
        if (handler != null) {
            actionQueue.add(action);
            // Only the caller that flips running from false to true posts the executor, so at most
            // one executor run is pending however many threads enqueue.
            if (executor.running.compareAndSet(false, true)) {
                handler.post(executor);
            }
        }
    }

    private void setState(CameraState state) {
        // Sets the state unconditionally; transitions are not validated here, only by the guards
        // that decide whether to call this.
        Logger3.debug("StateCamera", "Camera state change from " + this.state.get() + " to " + state);
        this.state.set(state);
    }

    /**
     * 获取当前相机的状态
     */
    public CameraState getState() {
        return state.get();
    }

    @Override
    public void startPreviewInternal() {
        enqueueAction(new CameraAction() {
            @Override
            public boolean canExecute() {
                // Waits for PREVIEWING or FOCUSING and is dropped if that has not held within 1000
                // ms of the action's creation.
                return canTryClosePreviewCallback();
            }

            @Override
            public void execute() {
                camera.startPreviewInternal();
            }
        });
    }

    @Override
    public void stopPreviewInternal() {
        enqueueAction(new CameraAction() {
            @Override
            public boolean canExecute() {
                return canTryClosePreviewCallbackWithBuffer();
            }

            @Override
            public void execute() {
                camera.stopPreviewInternal();
            }

            @Override
            public boolean isTimedOut() {
                // Always timed out, so if preview is not active when this reaches the head, it is
                // dropped at once instead of waiting.
                return true;
            }

            @Override
            public String toString() {
                return "tryClosePreviewCallbackWithBuffer";
            }
        });
    }

    @Override
    public synchronized void closeCamera() {
        Logger3.debug("StateCamera", "Add camera action: closeCamera");
        enqueueAction(new CameraAction() {
            @Override
            public boolean canExecute() {
                // Blocked while IDLE, OPENING or CLOSING; from any other state the close proceeds.
                return canCloseCamera();
            }

            @Override
            public void execute() {
                Logger3.debug("StateCamera", "Execute close camera action.");
                // CLOSING is set before delegating, so a further closeCamera waits and
                // canSetSurface refuses surface changes while the close is under way.
                setState(CameraState.CLOSING);
                camera.closeCamera();
            }

            @Override
            public String toString() {
                return "Close Camera";
            }
        });
    }

    @Override
    public synchronized void startPreview() {
        Logger3.debug("StateCamera", "Add camera action: startPreview");
        enqueueAction(new CameraAction() {
            @Override
            public boolean canExecute() {
                // Runs only from PREPARED. onCameraStarted later moves STARTING_PREVIEW to
                // PREVIEWING, and a START_PREVIEW_ERROR in onError drops the state back to
                // PREPARED.
                return isPrepared();
            }

            @Override
            public void execute() {
                Logger3.debug("StateCamera", "Execute start preview action.");
                setState(CameraState.STARTING_PREVIEW);
                camera.startPreview();
            }

            @Override
            public String toString() {
                return "Start Preview";
            }
        });
    }

    @Override
    public synchronized void stopPreview() {
        Logger3.debug("StateCamera", "Add camera action: stopPreview");
        enqueueAction(new CameraAction() {
            @Override
            public boolean canExecute() {
                return canStopPreview();
            }

            @Override
            public void execute() {
                Logger3.debug("StateCamera", "Execute stop preview action.");
                if (isPreviewActive()) {
                    setState(CameraState.STOPPING_PREVIEW);
                }
                camera.stopPreview();
            }

            @Override
            public String toString() {
                return "Stop Preview";
            }
        });
    }

    @Override
    public CameraController.ParamsBuilder getParamsBuilder() {
        return camera.getParamsBuilder();
    }

    @Override
    public synchronized void release() {
        enqueueAction(new CameraAction() {
            @Override
            public boolean canExecute() {
                // Release never waits on the state; onCameraReleased sets PREPARED afterwards.
                return true;
            }

            @Override
            public void execute() {
                camera.release();
            }

            @Override
            public String toString() {
                return "Release Camera";
            }
        });
    }

    @Override
    public synchronized void setDisplayOrientation(int value) {
        // Display orientation changes outside these states are ignored without notice.
        if (canAdjustParameters()) {
            camera.setDisplayOrientation(value);
        }
    }

    @Override
    public synchronized void takePicture(int rotation, boolean continuous, boolean focusLock) {
        // Not queued: capture is delegated at once on the calling thread, and only while preview
        // is active; otherwise the request is ignored.
        if (canCapture()) {
            // CAPTURING is outside isPreviewActive, so a second takePicture is refused until a
            // later state change.
            setState(CameraState.CAPTURING);
            camera.takePicture(rotation, continuous, focusLock);
        }
    }

    @Override
    public synchronized void addPictureListener(PictureListener listener) {
        camera.addPictureListener(listener);
    }

    @Override
    public synchronized void addErrorListener(ErrorListener listener) {
        camera.addErrorListener(listener);
    }

    @Override
    public synchronized void addStateListener(StateListener listener) {
        camera.addStateListener(listener);
    }

    @Override
    public synchronized void addPreviewCallback(PreviewFrameCallback callback) {
        camera.addPreviewCallback(callback);
    }

    @Override
    public void addFocusListener(FocusListener listener) {
        camera.addFocusListener(listener);
    }

    @Override
    public synchronized void addPreviewStateListener(PreviewStateListener listener) {
        camera.addPreviewStateListener(listener);
    }

    @Override
    public synchronized void onCameraStarting(CameraController controller) {
        // The state returns to IDLE whatever it was before.
        setState(CameraState.IDLE);
    }

    @Override
    public synchronized void onCameraOpened(CameraController controller, @NonNull CameraProfile id) {
        setState(CameraState.OPENED);
    }

    @Override
    public synchronized void onCameraError(CameraController controller, @NonNull MTCamera.CameraError error) {
        // Any camera error resets to IDLE, which lets openCameraInternal's guard accept a new
        // open.
        setState(CameraState.IDLE);
    }

    @Override
    public synchronized void setPreviewTexture(SurfaceTexture texture) {
        // Refused while IDLE, OPENING or CLOSING, the same states canCloseCamera rejects.
        if (canSetSurface()) {
            camera.setPreviewTexture(texture);
            // 清除预览表面后回到已打开状态
            if (texture == null) {
                setState(CameraState.OPENED);
            }
        }
    }

    @Override
    public synchronized void setPreviewDisplay(SurfaceHolder holder) {
        if (canSetSurface()) {
            camera.setPreviewDisplay(holder);
            // 清除预览表面后回到已打开状态
            if (holder == null) {
                setState(CameraState.OPENED);
            }
        }
    }

    @Override
    public synchronized void onError(MTCamera.CameraError error) {
        // Each failed transition rolls back: a failed stop is still previewing and a failed start
        // is still prepared; any other error leaves the state as it is.
        switch (error) {
            case STOP_PREVIEW_ERROR:
                setState(CameraState.PREVIEWING);
                break;
            case START_PREVIEW_ERROR:
                setState(CameraState.PREPARED);
                break;
        }
    }

    @Override
    public synchronized void onPreviewStateChanged(MTCamera.m state) {
    }

    @Override
    public void onPictureSizeChanged(@NonNull MTCamera.n size) {

    }

    @Override
    public void onPreviewSizeChanged(@NonNull MTCamera.p size) {

    }

    @Override
    public synchronized void openCamera(final String cameraId, final long waitFor) {
        Logger3.debug("StateCamera", "Add camera action: openCamera");
        enqueueAction(new CameraAction() {
            @Override
            public boolean canExecute() {
                // Unlike openCameraInternal, this open is not gated on IDLE and runs whatever the
                // state.
                return true;
            }

            @Override
            public void execute() {
                setState(CameraState.OPENING);
                camera.openCamera(cameraId, waitFor);
            }

            @Override
            public String toString() {
                return "Open Camera";
            }
        });
    }

    @Override
    public void setSizes(List<MTCamera.Area> previews, List<MTCamera.Area> pictures) {
        // Sizes are forwarded only while previewing or focusing; at any other time they are
        // dropped without notice.
        if (isPreviewingOrFocusing()) {
            camera.setSizes(previews, pictures);
        }
    }

    public boolean isInAnyState(CameraState... states) {
        // An empty argument list gives false.
        for (CameraState value : states) {
            if (this.state.get() == value) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void onCameraStopping(CameraController controller) {

    }

    @Override
    public void onFlashModeChanged(@NonNull MTCamera.FlashMode mode) {

    }

    @Override
    public void onFocusModeChanged(@NonNull MTCamera.FocusMode mode) {

    }

    @Override
    public synchronized void openCameraInternal(final String cameraId) {
        enqueueAction(new CameraAction() {
            @Override
            public boolean canExecute() {
                // Waits for IDLE and gives up 1000 ms after the action was created.
                return isIdle();
            }

            @Override
            public void execute() {
                Logger3.debug("StateCamera", "Execute open camera action.");
                setState(CameraState.OPENING);
                camera.openCameraInternal(cameraId);
            }

            @Override
            public String toString() {
                return "Open Camera";
            }
        });
    }

    public synchronized boolean isTransitioning() {
        // True only in the in-between states that a later callback or error is expected to end.
        return isInAnyState(
                CameraState.OPENING,
                CameraState.STARTING_PREVIEW,
                CameraState.STOPPING_PREVIEW,
                CameraState.CAPTURING,
                CameraState.CLOSING);
    }

    @Override
    public synchronized boolean removePreviewCallback(PreviewFrameCallback callback) {
        return camera.removePreviewCallback(callback);
    }

    public boolean isNotInAnyState(CameraState... states) {
        // The complement of isInAnyState; an empty argument list gives true.
        for (CameraState value : states) {
            if (this.state.get() == value) {
                return false;
            }
        }
        return true;
    }

    @Override
    public synchronized void onCameraStarted(CameraController controller) {
        setState(CameraState.PREVIEWING);
    }

    public synchronized boolean isPreviewingOrFocusing() {
        return isInAnyState(CameraState.PREVIEWING, CameraState.FOCUSING);
    }

    @Nullable
    @Override
    public synchronized String getActiveCameraId() {
        return camera.getActiveCameraId();
    }

    @Override
    public synchronized void onCameraClosing(CameraController controller) {

    }

    public synchronized boolean isIdle() {
        return isInAnyState(CameraState.IDLE);
    }

    @Nullable
    @Override
    public synchronized String getStandbyCameraId() {
        return camera.getStandbyCameraId();
    }

    @Override
    public synchronized void onCameraClosed(CameraController controller) {
        // Only a close arriving during STOPPING_PREVIEW changes the state, landing on PREPARED; in
        // any other state it is ignored here.
        if (state.get() == CameraState.STOPPING_PREVIEW) {
            setState(CameraState.PREPARED);
        }
    }

    public synchronized boolean canCloseCamera() {
        return isNotInAnyState(CameraState.IDLE, CameraState.OPENING, CameraState.CLOSING);
    }

    @Override
    public synchronized boolean isOpened() {
        return camera.isOpened();
    }

    @Override
    public synchronized void onCameraReleased(CameraController controller) {
        setState(CameraState.PREPARED);
    }

    public synchronized boolean isPreviewActive() {
        return isInAnyState(CameraState.PREVIEWING, CameraState.FOCUSING);
    }

    @Override
    public synchronized boolean hasActiveCamera() {
        return camera.hasActiveCamera();
    }

    public synchronized boolean isPrepared() {
        return isInAnyState(CameraState.PREPARED);
    }

    @Override
    public synchronized boolean hasStandbyCamera() {
        return camera.hasStandbyCamera();
    }

    public synchronized boolean canCapture() {
        return isPreviewActive();
    }

    public synchronized void clearActions() {
        // Order matters: pending actions go first, then every callback and message on the camera
        // handler is removed (not only executor posts), and finally running is reset so the next
        // enqueueAction posts a fresh executor.
        actionQueue.clear();
        getCameraHandler().removeCallbacksAndMessages(null);
        executor.running.set(false);
    }

    public synchronized boolean canStopPreview() {
        return isPreviewActive();
    }

    public synchronized boolean canSetSurface() {
        return isNotInAnyState(CameraState.IDLE, CameraState.OPENING, CameraState.CLOSING);
    }

    public synchronized boolean canOpen() {
        return isNotInAnyState(CameraState.IDLE, CameraState.OPENING);
    }

    public synchronized boolean canAdjustParameters() {
        // The camera is open enough for parameter changes in these states; IDLE, OPENING, PREPARED
        // and CLOSING are excluded.
        return isInAnyState(
                CameraState.OPENED,
                CameraState.STARTING_PREVIEW,
                CameraState.PREVIEWING,
                CameraState.CAPTURING,
                CameraState.FOCUSING,
                CameraState.STOPPING_PREVIEW);
    }

    public synchronized boolean isOpenedPreparedOrPreviewing() {
        return isInAnyState(CameraState.OPENED, CameraState.PREPARED, CameraState.PREVIEWING);
    }

    @Override
    public synchronized void onFocusChanged() {

    }

    @Override
    public synchronized void onPreviewStopped() {

    }

    @Override
    public synchronized void onPreviewStarted() {
    }

    @Override
    public synchronized void onPreviewResumed() {
        setState(CameraState.PREVIEWING);
        // A resumed preview immediately enqueues stopPreview, whose action then runs only while
        // preview is active.
        stopPreview();
    }

    @Override
    public synchronized void onPictureStart() {
        // A picture starting while previewing marks FOCUSING. Each later picture event returns
        // FOCUSING to PREVIEWING, so whichever of them arrives first does it.
        if (state.get() == CameraState.PREVIEWING) {
            setState(CameraState.FOCUSING);
        }
    }

    @Override
    public synchronized void onPictureTaken() {
        if (state.get() == CameraState.FOCUSING) {
            setState(CameraState.PREVIEWING);
        }
    }

    @Override
    public synchronized void onPictureSaved() {
        if (state.get() == CameraState.FOCUSING) {
            setState(CameraState.PREVIEWING);
        }
    }

    @Override
    public synchronized void onPictureEnd() {
        if (state.get() == CameraState.FOCUSING) {
            setState(CameraState.PREVIEWING);
        }
    }

    @Override
    public synchronized boolean isActive() {
        return camera.isActive();
    }

    @Override
    public synchronized boolean isStandby() {
        return camera.isStandby();
    }

    @Override
    public Handler getCameraHandler() {
        return camera.getCameraHandler();
    }

    public synchronized boolean isReadyOrPreviewing() {
        // The same set as isOpenedPreparedOrPreviewing plus FOCUSING.
        return isInAnyState(CameraState.OPENED, CameraState.PREPARED) || isPreviewActive();
    }

    public boolean isPreviewRunning() {
        return isPreviewActive();
    }

    /**
     * A queued request whose execute runs on the handler thread only after canExecute returns true
     * while the action sits at the head of the queue.
     */
    abstract static class CameraAction {
        /**
         * Taken when the action object is created, which is when it is enqueued, not when it
         * reaches the head.
         */
        private long startTime = System.currentTimeMillis();

        public CameraAction() {
        }

        public abstract boolean canExecute();

        public abstract void execute();

        public boolean isTimedOut() {
            // Because the clock starts at creation, an action that waited behind others can be
            // dropped on its first failed check. For example, created at t=0 and first checked at
            // t=1200 with its guard false, 1200 > 1000, so it is gone.
            return System.currentTimeMillis() - startTime > 1000;
        }
    }

    /**
     * 状态集合
     * {@linkplain #IDLE} 初始状态
     * {@linkplain #OPENING} 相机正在打开
     * {@linkplain #OPENED} 相机已经打开
     * {@linkplain #PREPARED} 相机已经准备就绪
     * {@linkplain #STARTING_PREVIEW} 相机开始预览
     * {@linkplain #PREVIEWING} 正在预览
     * {@linkplain #STOPPING_PREVIEW} 停止预览
     * {@linkplain #CAPTURING} 拍摄
     * {@linkplain #FOCUSING} 正在对焦
     * {@linkplain #CLOSING} 正在关闭
     */
    public enum CameraState {
        IDLE,
        OPENING,
        OPENED,
        PREPARED,
        STARTING_PREVIEW,
        PREVIEWING,
        STOPPING_PREVIEW,
        CAPTURING,
        FOCUSING,
        CLOSING
    }

    class ActionExecutor implements Runnable {
        /**
         * True from the moment an executor run is posted until endTurn clears it; enqueueAction
         * posts only when it can flip this from false to true.
         */
        private volatile AtomicBoolean running = new AtomicBoolean(false);

        private ActionExecutor() {
        }

        @Override
        public void run() {
            try {
                final long time = System.currentTimeMillis();
                // Peek rather than poll: the head stays queued while its guard fails, so it can be
                // retried on the next turn.
                CameraAction action = actionQueue.peek();
                if (action != null) {
                    // first to check -> can execute?
                    if (action.canExecute()) {
                        action.execute();
                        // poll action
                        if (actionQueue.contains(action)) {
                            actionQueue.removeFirst();
                        }
                    } else { // or drop it once timed out
                        if (action.isTimedOut()) {
                            Logger3.warn("StateCamera", "Action[" + action + "] timeout.");
                            if (actionQueue.contains(action)) {
                                actionQueue.removeFirst();
                            }
                        }
                    }
                }

                Handler handler = getCameraHandler();
                if (handler != null && !actionQueue.isEmpty()) {
                    // can not remove this, even if the state has not allowed to run,
                    // because this execution will be a condition of time out
                    handler.post(this);
                } else {
                    // Clearing the flag here lets the next enqueueAction post the executor again;
                    // an action queued before the flag was cleared is picked up by posting again.
                    endTurn();
                }
                Logger3.debug("StateCamera", "run ActionExecutor action name:" + action + " cost time:" + (System.currentTimeMillis() - time));
            } catch (Exception e) {
                e.printStackTrace();
                // The action that threw is dropped and the executor goes on with the rest.
                actionQueue.poll();
                endTurn();
            }
        }

        /** Clears the running flag, then posts this again if an action is waiting. */
        private void endTurn() {
            running.set(false);
            Handler handler = getCameraHandler();
            // The compareAndSet prevents a second post when an enqueueAction that ran after
            // running was cleared has already posted the executor.
            if (handler != null && !actionQueue.isEmpty() && running.compareAndSet(false, true)) {
                handler.post(this);
            }
        }
    }
}
