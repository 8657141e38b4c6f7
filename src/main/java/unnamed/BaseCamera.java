/*
 * Gives camera controllers one worker HandlerThread for camera work and one main-looper Handler
 * for callbacks, and holds the opened, active and standby profiles that the state queries compare
 * by reference. Subclasses call the notify methods from any thread, and each one posts a loop over
 * its listener list to the main thread. Preview frames go through dispatchPreviewFrame, which
 * iterates a snapshot of the callbacks that is rebuilt when addPreviewCallback or
 * removePreviewCallback sets the dirty flag. The constructor starts the camera thread, and release
 * queues the thread's shutdown behind the work already posted.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.renvozo.library.camera.MTCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * Base camera
 */
public abstract class BaseCamera implements CameraController {

    /**
     * This class only reads this field; isOpened, isActive and isStandby are derived from it, the
     * last two by reference comparison against activeProfile and standbyProfile.
     */
    protected CameraProfile openedProfile;
    protected CameraProfile activeProfile;
    protected CameraProfile standbyProfile;

    /**
     * Created together with cameraHandler in startCameraThread and cleared together with it in
     * stopCameraThread; while both are null, postToCameraThread drops whatever it is given.
     */
    private HandlerThread cameraThread;
    private Handler cameraHandler;

    private List<ErrorListener> errorListeners = new ArrayList<>();
    private List<StateListener> stateListeners = new ArrayList<>();
    private List<PreviewStateListener> previewStateListeners = new ArrayList<>();
    private List<PreviewFrameCallback> previewCallbacks = new ArrayList<>();
    /**
     * Copy of previewCallbacks that dispatchPreviewFrame iterates without holding callbackLock; it
     * is refilled only when callbacksDirty is set, so registration changes show up on the next
     * frame.
     */
    private List<PreviewFrameCallback> previewCallbacksSnapshot = new ArrayList<>();
    private List<PictureListener> pictureListeners = new ArrayList<>();
    private List<FocusListener> focusListeners = new ArrayList<>();
    protected List<CameraProfile> profiles = new ArrayList<>();

    /**
     * Volatile so the frame thread sees a write made under callbackLock without taking the lock on
     * every frame, which keeps the common no-change path lock-free.
     */
    private volatile boolean callbacksDirty = false;
    private final Object callbackLock = new Object();

    /**
     * Bound to the main looper when the object is built, so every notify method runs its listeners
     * on the main thread in the order the notifications were posted.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseCamera() {
        // Starting here means getCameraHandler and postToCameraThread work as soon as construction
        // finishes, before any subclass code posts camera work.
        startCameraThread();
    }

    @Override
    public Handler getCameraHandler() {
        return cameraHandler;
    }

    @Override
    @Nullable
    public String getActiveCameraId() {
        return activeProfile != null ? activeProfile.a() : null;
    }

    @Override
    @Nullable
    public String getStandbyCameraId() {
        return standbyProfile != null ? standbyProfile.a() : null;
    }

    @Override
    public boolean isOpened() {
        return openedProfile != null;
    }

    @Override
    public boolean hasActiveCamera() {
        return activeProfile != null;
    }

    @Override
    public boolean hasStandbyCamera() {
        return standbyProfile != null;
    }

    @Override
    public boolean isActive() {
        // Compares references, so with no camera opened and no active profile set, both sides are
        // null and this returns true.
        return openedProfile == activeProfile;
    }

    @Override
    public boolean isStandby() {
        return openedProfile == standbyProfile;
    }

    @Override
    @MainThread
    public void release() {
        // Closes the camera when one is open, then posts the thread shutdown behind whatever work
        // is already queued.
        if (isOpened()) {
            this.closeCamera();
        }
        // Because the shutdown is posted instead of run directly, camera-thread work queued
        // earlier, such as the work closeCamera queues, runs first; once it runs, the handler is
        // null and later posts are dropped.
        postToCameraThread(new Runnable() {
            @Override
            public void run() {
                CameraLog.debug("AbsBaseCamera", "Release camera.");
                stopCameraThread();
            }
        });
    }

    @Override
    public void addPictureListener(PictureListener listener) {
        if (listener != null) {
            pictureListeners.add(listener);
        }
    }

    @Override
    public void addErrorListener(ErrorListener listener) {
        if (listener != null) {
            errorListeners.add(listener);
        }
    }

    @Override
    @MainThread
    public void addStateListener(StateListener listener) {
        if (listener != null) {
            stateListeners.add(listener);
        }
    }

    @Override
    @MainThread
    public void addPreviewStateListener(PreviewStateListener listener) {
        if (listener != null) {
            previewStateListeners.add(listener);
        }
    }

    @Override
    public void addPreviewCallback(PreviewFrameCallback callback) {
        synchronized (callbackLock) {
            // A callback that is already registered is ignored, and the dirty flag is set only
            // when the list really changes, so frames keep the current snapshot otherwise.
            if (callback != null && !previewCallbacks.contains(callback)) {
                previewCallbacks.add(callback);
                callbacksDirty = true;
            }
        }
    }

    @Override
    public boolean removePreviewCallback(PreviewFrameCallback callback) {
        synchronized (callbackLock) {
            if (callback != null && previewCallbacks.contains(callback)) {
                previewCallbacks.remove(callback);
                callbacksDirty = true;
            }
        }
        // Returns true in every case, including a null callback or one that was never registered.
        return true;
    }

    @Override
    public void addFocusListener(FocusListener listener) {
        // Only focus listeners are de-duplicated; a picture, error, state or preview-state
        // listener added twice is called twice for each event.
        if (listener != null && !focusListeners.contains(listener)) {
            focusListeners.add(listener);
        }
    }

    protected boolean hasPreviewCallbacks() {
        // Reads the live list without taking callbackLock.
        return !previewCallbacks.isEmpty();
    }

    protected void setActiveProfile(CameraProfile cameraProfile) {
        this.activeProfile = cameraProfile;
    }

    protected void setStandbyProfile(CameraProfile cameraProfile) {
        this.standbyProfile = cameraProfile;
    }

    protected void addProfile(CameraProfile cameraProfile) {
        profiles.add(cameraProfile);
    }

    protected CameraProfile findProfile(String cameraId) {
        for (CameraProfile profile : profiles) {
            // The first profile whose a() equals cameraId wins; a null cameraId matches nothing
            // and yields null.
            if (profile.a().equals(cameraId)) {
                return profile;
            }
        }
        return null;
    }

    protected void notifyError(final MTCamera.CameraError error) {
        // Error listeners are a separate path from notifyCameraError, which reports errors to the
        // state listeners instead.
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (ErrorListener listener : errorListeners) {
                    listener.onError(error);
                }
            }
        });
    }

    protected void notifyCameraOpened(@NonNull final CameraProfile profile) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                // The loop re-reads size() on each pass, so a listener added by another listener
                // during this loop is also called for this event.
                for (int i = 0; i < stateListeners.size(); ++i) {
                    stateListeners.get(i).onCameraOpened(BaseCamera.this, profile);
                }
            }
        });
    }

    protected void notifyCameraError(@NonNull final MTCamera.CameraError error) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); ++i) {
                    stateListeners.get(i).onCameraError(BaseCamera.this, error);
                }
            }
        });
    }

    protected void notifyPictureSizeChanged(final MTCamera.n size) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); ++i) {
                    stateListeners.get(i).onPictureSizeChanged(size);
                }
            }
        });
    }

    protected void notifyPreviewSizeChanged(final MTCamera.p size) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); ++i) {
                    stateListeners.get(i).onPreviewSizeChanged(size);
                }
            }
        });
    }

    protected void notifyFlashModeChanged(final MTCamera.FlashMode flashMode) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); ++i) {
                    stateListeners.get(i).onFlashModeChanged(flashMode);
                }
            }
        });
    }

    protected void notifyFocusModeChanged(final MTCamera.FocusMode focusMode) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); ++i) {
                    stateListeners.get(i).onFocusModeChanged(focusMode);
                }
            }
        });
    }

    protected void notifyPreviewStateChanged(final MTCamera.m previewState) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < previewStateListeners.size(); ++i) {
                    previewStateListeners.get(i).onPreviewStateChanged(previewState);
                }
            }
        });
    }

    protected void notifyStarted() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); ++i) {
                    stateListeners.get(i).onCameraStarted(BaseCamera.this);
                }
            }
        });
    }

    protected void notifyStarting() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); ++i) {
                    stateListeners.get(i).onCameraStarting(BaseCamera.this);
                }
            }
        });
    }

    protected void notifyClosed() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); ++i) {
                    stateListeners.get(i).onCameraClosed(BaseCamera.this);
                }
            }
        });
    }

    protected void notifyClosing() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); ++i) {
                    stateListeners.get(i).onCameraClosing(BaseCamera.this);
                }
            }
        });
    }

    protected void notifyStopping() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); ++i) {
                    stateListeners.get(i).onCameraStopping(BaseCamera.this);
                }
            }
        });
    }

    protected void notifyReleased() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); ++i) {
                    stateListeners.get(i).onCameraReleased(BaseCamera.this);
                }
            }
        });
    }

    protected void notifyPreviewStopped() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (PreviewStateListener listener : previewStateListeners) {
                    listener.onPreviewStopped();
                }
            }
        });
    }

    protected void notifyPreviewResumed() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < previewStateListeners.size(); ++i) {
                    previewStateListeners.get(i).onPreviewResumed();
                }
            }
        });
    }

    protected void notifyPreviewStarted() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < previewStateListeners.size(); ++i) {
                    previewStateListeners.get(i).onPreviewStarted();
                }
            }
        });
    }

    protected void notifyFocusChanged() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < focusListeners.size(); ++i) {
                    focusListeners.get(i).onFocusChanged();
                }
            }
        });
    }

    protected void notifyPictureStart() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < pictureListeners.size(); ++i) {
                    pictureListeners.get(i).onPictureStart();
                }
            }
        });
    }

    protected void notifyPictureTaken() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < pictureListeners.size(); ++i) {
                    pictureListeners.get(i).onPictureTaken();
                }
            }
        });
    }

    protected void notifyPictureSaved() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < pictureListeners.size(); ++i) {
                    pictureListeners.get(i).onPictureSaved();
                }
            }
        });
    }

    protected void notifyPictureEnd() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < pictureListeners.size(); ++i) {
                    pictureListeners.get(i).onPictureEnd();
                }
            }
        });
    }

    protected void postToMain(Runnable runnable) {
        // The boolean returned by Handler.post is ignored, so a post that fails because the main
        // looper is quitting is silently lost.
        mainHandler.post(runnable);
    }

    protected void postToMainDelayed(Runnable runnable, long delayMs) {
        // removeFromMain cancels by Runnable identity, so a caller has to keep the same instance
        // it passed here in order to cancel it.
        mainHandler.postDelayed(runnable, delayMs);
    }

    protected void removeFromMain(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    /**
     * 阻塞当前线程，直到主线程处理完此前投递的消息
     */
    @WorkerThread
    protected boolean runOnMainAndWait() {
        // The caller holds lock before posting, so the main thread cannot enter the block and call
        // notifyAll until lock.wait() releases it, and no wake-up is lost. Because the main
        // handler runs messages in order, a normal return means everything posted before this call
        // has already run. If the post fails, the method returns true without waiting; an
        // interrupt returns false.
        final Object lock = new Object();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        };

        synchronized (lock) {
            if (mainHandler.post(runnable)) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }

        return true;
    }

    @WorkerThread
    protected void dispatchPreviewFrame(byte[] bytes) {
        // Checking the flag before and after taking the lock keeps the lock off the per-frame path
        // and still rebuilds the snapshot once after a burst of add or remove calls.
        if (callbacksDirty) {
            synchronized (callbackLock) {
                if (callbacksDirty) {
                    // Clearing and refilling reuses the same snapshot list instead of allocating
                    // one per change.
                    previewCallbacksSnapshot.clear();
                    if (previewCallbacks != null) {
                        previewCallbacksSnapshot.addAll(previewCallbacks);
                    }

                    callbacksDirty = false;
                }
            }
        }

        // Runs each callback on the thread that delivers the frame, outside the lock, so a
        // callback may register or remove callbacks without deadlocking; those changes apply from
        // the next frame on.
        for (int i = 0; i < previewCallbacksSnapshot.size(); ++i) {
            previewCallbacksSnapshot.get(i).onPreviewFrame(bytes);
        }
    }

    protected void postToCameraThread(Runnable runnable) {
        // After stopCameraThread the handler is null, so the runnable is dropped without any
        // error.
        if (cameraHandler != null) {
            cameraHandler.post(runnable);
        }
    }

    @MainThread
    public void startCameraThread() {
        CameraLog.debug("AbsBaseCamera", "Start camera thread.");

        // Each call builds a new thread and handler and overwrites the old references; getLooper
        // blocks until the new thread has prepared its looper.
        cameraThread = new HandlerThread("MTCameraThread");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());

        CameraLog.debug("AbsBaseCamera", "startCameraThread cameraHandler obj:" + cameraHandler);

    }

    /**
     * Invoked on the camera thread by release despite the annotation; a second call does nothing
     * because cameraThread is already null.
     */
    @MainThread
    public void stopCameraThread() {
        CameraLog.debug("AbsBaseCamera", "Stop camera thread.");
        if (cameraThread == null) {
            return;
        }
        // quitSafely, available from API level 18, lets messages that are already due finish and
        // drops later delayed ones; quit on older levels drops every pending message.
        if (Build.VERSION.SDK_INT >= 18) {
            cameraThread.quitSafely();
        } else {
            cameraThread.quit();
        }
        // Clearing both references makes getCameraHandler return null and turns later
        // postToCameraThread calls into no-ops.
        cameraThread = null;
        cameraHandler = null;
    }
}
