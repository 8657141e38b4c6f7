package com.renvozo.mtmvcore.application;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.FloatRange;
import android.util.Log;

import com.renvozo.media.mtmvcore.MTMVConfig;
import com.renvozo.media.mtmvcore.MTMVTimeLine;
import com.renvozo.utils.system.SystemUtils;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import unnamed.Asserts;

/**
 * Java-side wrapper over a native player owned by the application's native handle. Every call
 * forwards that handle, and native events come back through postEventFromNative or
 * execEventFromNative.
 */
public class MTMVPlayer {
    public static final int MP_STATE_IDLE = 0;
    public static final int MP_STATE_INITIALIZED = 1;
    public static final int MP_STATE_ASYNC_PREPARING = 2;
    public static final int MP_STATE_PREPARED = 3;
    public static final int MP_STATE_STARTED = 4;
    public static final int MP_STATE_PAUSED = 5;
    public static final int MP_STATE_COMPLETED = 6;
    public static final int MP_STATE_STOPPING = 7;
    public static final int MP_STATE_STOPPED = 8;
    public static final int MP_STATE_ERROR = 9;
    public static final int MP_STATE_END = 10;

    public static final int MEDIA_ERROR_UNKNOWN = 1;
    public static final int MEDIA_ERROR_SERVER_DIED = 100;
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

    public static final int MEDIA_INFO_UNKNOWN = 1;
    public static final int MEDIA_INFO_STARTED_AS_NEXT = 2;
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    public static final int MEDIA_INFO_STATE_CHANGED = 4;
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_RENDER_UPDATE = 704;
    public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;

    public static final int DEBUG_HARDWARE_SAVE_NONE = 0;
    public static final int DEBUG_HARDWARE_SAVE_ERROR = 131073;

    private static final int MEDIA_NOP = 0;
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_SET_VIDEO_SIZE = 5;
    private static final int MEDIA_SAVE = 300;
    private static final int MEDIA_TIMED_TEXT = 99;

    protected static final int MEDIA_SET_VIDEO_SAR = 10001;

    static final int MEDIA_ERROR = 100;
    private static final int MEDIA_INFO = 200;
    private static final String TAG = "com.renvozo.mtmvcore.application.MTMVPlayer";

    public static final int DEFAULT_I_FRAME_INTERVAL = 3;

    public static final int MEDIA_ERROR_IO = -1004;
    public static final int MEDIA_ERROR_MALFORMED = -1007;
    public static final int MEDIA_ERROR_TIMED_OUT = -110;
    public static final int MEDIA_ERROR_UNSUPPORTED = -1010;

    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    public static final int MEDIA_INFO_METADATA_UPDATE = 802;

    public static final int MEDIA_SAVE_ERROR_HARDWARE_FAIL = 65536 | 1;
    public static final int MEDIA_SAVE_EGL_INITIALIZE_FAIL_ERROR = 65536 | 2;

    private static final int MEDIA_SAVE_BEGAN = 1;
    private static final int MEDIA_SAVE_FRAME_AVAILABLE = 2;
    private static final int MEDIA_SAVE_ENDED = 3;
    private static final int MEDIA_SAVE_CANCELED = 4;

    private PreparedListener mOnPreparedListener;
    private CompletionListener mOnCompletionListener;
    private BufferingUpdateListener mOnBufferingUpdateListener;
    private SeekCompleteListener mOnSeekCompleteListener;
    private VideoSizeChangedListener mOnVideoSizeChangedListener;
    ErrorListener mOnErrorListener;
    private InfoListener mOnInfoListener;
    private SaveListener mOnSaveListenerInternal;
    private SaveInfoListener mOnSaveInfoListener;
    private PlayerActionListener mOnPlayerActionListener;
    private EventHandler mEventHandler;
    private float mInternal;

    private String mVideoSavePath;

    private final MTMVCoreApplication application;

    private int debugHardwareSaveMode = DEBUG_HARDWARE_SAVE_NONE;

    private int videoIFrameInterval = DEFAULT_I_FRAME_INTERVAL;

    public int getDebugHardwareSaveMode() {
        return debugHardwareSaveMode;
    }

    public void setDebugHardwareSaveMode(int debugHardwareSaveMode) {
        this.debugHardwareSaveMode = debugHardwareSaveMode;
    }

    @Deprecated
    public void setVideoOutputBitrate(long bitrate) {
        MTMVConfig.setVideoOutputBitrate(bitrate);
    }

    @Deprecated
    public long getVideoOutputBitrate() {
        return MTMVConfig.getVideoOutputBitrate();
    }

    @Deprecated
    public void setVideoOutputCRF(float CRF) {
        MTMVConfig.setVideoCRF(CRF);
    }

    @Deprecated
    public float getVideoOutputCRF() {
        return MTMVConfig.getVideoCRF();
    }

    public void setIFrameInterval(int videoIFrameInterval) {
        this.videoIFrameInterval = videoIFrameInterval;
        // The value goes to native as a float, because _setIFrameInternal takes a float. An int of
        // 3 is passed as 3.0.
        _setIFrameInternal(videoIFrameInterval);
    }

    public int getVideoIFrameInterval() {
        return videoIFrameInterval;
    }

    MTMVPlayer(MTMVCoreApplication application) {
        this.application = application;
        initPlayer();
    }

    private void initPlayer() {
        Looper looper;
        // Events are delivered on the creating thread's looper if it has one, and otherwise on the
        // main looper. Listener callbacks therefore run on that thread.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        // Native code holds only a weak reference, so it does not keep this player alive. Events
        // that arrive after collection are ignored in postEventFromNative.
        native_setup(application.mNativeApplication, new WeakReference<>(this));
    }

    public void setTimeLine(MTMVTimeLine timeLine) {
        Asserts.check(timeLine != null);
        _setTimeLine(application.mNativeApplication, timeLine.getNativeTimeLine());
    }

    @Deprecated
    public void setSaveFPS(int saveFPS) {
        MTMVConfig.setVideoOutputFrameRate(saveFPS);
    }

    @Deprecated
    public int getVideoOutputFrameRate() {
        return MTMVConfig.getVideoOutputFrameRate();
    }

    /**
     * preview mode or save mode
     */
    public void setSaveMode(boolean saveMode) {
        _setSaveMode(application.mNativeApplication, saveMode);
    }

    public boolean getSaveMode() {
        return _getSaveMode(application.mNativeApplication);
    }

    /**
     * @param hardwareMode true to encode with the hardware encoder, which
     *                     requires Android API 18 or later
     */
    public void setHardwareMode(boolean hardwareMode) {
        if (hardwareMode) {
            // Enabling hardware mode below API 18 fails this assertion. Disabling it is always
            // allowed.
            Asserts.checkWithMessage(SystemUtils.isApi18OrLater, "Hardware encode mode "
                    + "just can open Android API 18 or later");
        }
        _setHardwareMode(application.mNativeApplication, hardwareMode);
    }

    public boolean getHardwareMode() {
        return _getHardwareMode(application.mNativeApplication);
    }

    public boolean tagNotifyRenderUpdate() {
        return _tagNotifyRenderUpdate(application.mNativeApplication);
    }

    public void setVideSavePath(String path) {
        Asserts.check(path != null);
        mVideoSavePath = path;
        _setVideSavePath(application.mNativeApplication, path);
    }

    /**
     * @param firstFrameSaveBuffer direct buffer , when save mode, first frame
     *                             save here, if firstFrameSaveBuffer is null, ignore this function
     */
    public void setFirstFrameSaveBuffer(ByteBuffer firstFrameSaveBuffer) {
        if (firstFrameSaveBuffer != null) {
            // Native code writes into this buffer, so it must be direct. A null buffer skips the
            // call entirely.
            Asserts.check(firstFrameSaveBuffer.isDirect());
            _setFirstFrameSaveBuffer(application.mNativeApplication,
                    firstFrameSaveBuffer);
        }
    }

    /**
     * @param buffer direct buffer that receives the current frame; ignored if null
     */
    public void getCurrentFrame(ByteBuffer buffer) {
        if (buffer != null) {
            // Same rule as setFirstFrameSaveBuffer: the buffer must be direct, and null does
            // nothing.
            Asserts.check(buffer.isDirect());
            _getCurrentFrame(application.mNativeApplication, buffer);
        }
    }

    public String getVideoSavePath() {
        return mVideoSavePath;
    }

    /**
     * @see #prepareAsync(long)
     */
    public void prepareAsync() {
        // -1 is passed as the timeout when none is given.
        _prepareAsync(application.mNativeApplication, -1);
    }

    /**
     * Prepares the player for playback, asynchronously. When the player is
     * ready, the {@link PreparedListener} bound to this instance is notified.
     *
     * @param timeoutUs timeout passed to the native player
     * @see #setTimeLine(MTMVTimeLine)
     * @see #prepareAsync()
     */
    public void prepareAsync(long timeoutUs) {
        _prepareAsync(application.mNativeApplication, timeoutUs);
    }

    public void start() {
        _start(application.mNativeApplication);
    }

    public void stop() {
        stopAndRelease(true);
    }

    void stopAndRelease(boolean force) {
        int ret = _stop(application.mNativeApplication);
        // GL resources are released only when the native stop returns 0 and force is set. Other
        // return codes leave them in place.
        if (ret == 0 && force) {
            application.releaseGL_stop();
        }
    }

    public void pause() {
        _pause(application.mNativeApplication);
        // The action listener is notified on every call, whatever state the native player was in.
        if (mOnPlayerActionListener != null) {
            mOnPlayerActionListener.onPaused();
        }
    }

    public boolean isPlaying() {
        return _isPlaying(application.mNativeApplication);
    }

    public boolean isPaused() {
        return _isPaused(application.mNativeApplication);
    }

    /**
     * Seeks to specified time position.
     *
     * @param msec the offset in milliseconds from the start to seek to
     */
    public void seekTo(long msec, boolean blockTillRender) {
        _seekTo(application.mNativeApplication, msec, blockTillRender);
    }

    public void touchSeekBegin() {
        _touchSeekBegin(application.mNativeApplication);
    }

    public void touchSeekTo(long msec) {
        _touchSeekTo(application.mNativeApplication, msec);
    }

    public void touchSeekEnd(long msec) {
        _touchSeekEnd(application.mNativeApplication, msec);
    }

    public long getCurrentPosition() {
        return _getCurrentPosition(application.mNativeApplication);
    }

    public long getDuration() {
        return _getDuration(application.mNativeApplication);
    }

    public int getState() {
        return _getState(application.mNativeApplication);
    }

    public void setLooping(boolean looping) {
        _setLooping(application.mNativeApplication, looping);
    }

    public boolean isLooping() {
        return _isLooping(application.mNativeApplication);
    }

    public void setVolume(@FloatRange(from = 0.0, to = 1.0) float rate) {
        _setVolume(application.mNativeApplication, rate);
    }

    /**
     * destroy all resource
     */
    public void release() {
        // Listeners are cleared before native release, so events still queued find no listener to
        // call.
        resetListeners();
        _release(application.mNativeApplication);
    }

    /**
     * resets the native player and drops all pending events
     */
    public void reset() {
        _reset(application.mNativeApplication);
        // Messages already queued are discarded, so callbacks from before the reset do not fire
        // afterwards. This dereferences mEventHandler, which is null when no looper existed.
        mEventHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Interface definition for a callback to be invoked when media source is
     * ready for playback.
     */
    public interface PreparedListener {
        /**
         * Called when the media file is ready for playback.
         *
         * @param mp the MTMVPlayer that is ready for playback
         */
        void onPrepared(MTMVPlayer mp);
    }

    /**
     * @param listener the callback that will be run
     */
    public final void setOnPreparedListener(PreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /**
     * Interface definition for a callback to be invoked when playback of a
     * media source has completed.
     */
    public interface CompletionListener {
        /**
         * Called when the end of a media source has been reached during
         * playback.
         *
         * @param mp the MTMVPlayer that reached the end of the file
         */
        void onCompletion(MTMVPlayer mp);
    }

    /**
     * @param listener the callback that will be run
     */
    public final void setOnCompletionListener(CompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * Interface definition of a callback to be invoked indicating buffering
     * status of a media resource.
     */
    @Deprecated
    interface BufferingUpdateListener {
        /**
         * Called to update the buffering status.
         *
         * @param mp      the MTMVPlayer the update pertains to
         * @param percent the percentage of the content that has been
         *                buffered or played thus far
         */
        void onBufferingUpdate(MTMVPlayer mp, int percent);
    }

    /**
     * @param listener the callback that will be run
     */
    @Deprecated
    public final void setOnBufferingUpdateListener(
            BufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    /**
     * Interface definition of a callback to be invoked indicating the
     * completion of a seek operation.
     */
    public interface SeekCompleteListener {
        /**
         * Called to indicate the completion of a seek operation.
         *
         * @param mp the MTMVPlayer that issued the seek operation
         */
        void onSeekComplete(MTMVPlayer mp);
    }

    /**
     * @param listener the callback that will be run
     */
    public final void setOnSeekCompleteListener(SeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    /**
     * Interface definition of a callback to be invoked when the video size is
     * first known or updated
     */
    @Deprecated
    interface VideoSizeChangedListener {
        /**
         * Called to indicate the video size.
         *
         * @param mp  the MTMVPlayer associated with this callback
         * @param w   the width of the video
         * @param h   the height of the video
         * @param sar sample aspect ratio numerator
         * @param den sample aspect ratio denominator
         */
        void onVideoSizeChanged(MTMVPlayer mp, int w, int h, int sar, int den);

    }

    /**
     * @param listener the callback that will be run
     */
    @Deprecated
    public final void setOnVideoSizeChangedListener(
            VideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    /**
     * Interface definition of a callback to be invoked to communicate some
     * info and/or warning about the mtmvcore or media content being rendered.
     */
    public interface InfoListener {
        /**
         * Called to indicate an info or a warning.
         *
         * @param mp    the MTMVPlayer the info pertains to.
         * @param what  the type of info or warning. for example:
         *              {@link MTMVPlayer#MEDIA_INFO_VIDEO_RENDERING_START}, <br>
         *              {@link MTMVPlayer#MEDIA_INFO_BUFFERING_START}, <br>
         *              {@link MTMVPlayer#MEDIA_INFO_BUFFERING_END} etc.
         * @param extra an extra code, specific to the info.
         * @return True if the method handled the info, false if it didn't.
         */
        boolean onInfo(MTMVPlayer mp, int what, int extra);
    }

    /**
     * @param listener the callback that will be run
     */
    public final void setOnErrorListener(ErrorListener listener) {
        mOnErrorListener = listener;
    }

    public final void setOnInfoListener(InfoListener listener) {
        mOnInfoListener = listener;
    }

    /**
     * Interface definition of a callback to be invoked to communicate some
     * info about the media content being saved.
     */
    interface SaveListener {
        /**
         * Called to indicate that the save mode has began.
         */
        public void onSaveBegan(MTMVPlayer mp);

        /**
         * Called to indicate a video frame has arrived, for example: you can
         * update a progress bar to show progress
         */
        public void onSaveFrameAvailable(MTMVPlayer mp, int nTimeStampMs);

        /**
         * Called to indicate that the video saving has ended.
         *
         * @param mp
         */
        public void onSaveEnded(MTMVPlayer mp);

        /**
         * Called to indicate that the video saving has canceled.
         *
         * @param mp
         */
        public void onSaveCanceled(MTMVPlayer mp);
    }

    final void setOnSaveListenerInternal(SaveListener listener) {
        mOnSaveListenerInternal = listener;
    }

    /**
     * Interface definition of a callback to be invoked to communicate some
     * info about the media content being saved.
     */
    public interface SaveInfoListener {

        /**
         * Called to indicate that the save mode has began.
         */
        public void onSaveBegan2(MTMVPlayer mp);

        /**
         * Called to indicate that the video saving has ended.
         *
         * @param mp
         */
        public void onSaveEnded2(MTMVPlayer mp);

        /**
         * Called to indicate that the video saving has canceled.
         *
         * @param mp
         */
        public void onSaveCanceled2(MTMVPlayer mp);
    }

    public final void setOnSaveInfoListener(SaveInfoListener listener) {
        mOnSaveInfoListener = listener;
    }

    interface PlayerActionListener {
        public void onPaused();
    }

    final void setOnPlayerActionListener(PlayerActionListener listener) {
        mOnPlayerActionListener = listener;
    }

    /**
     * The internal save, save-info and player-action listeners are left set.
     */
    public final void resetListeners() {
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnVideoSizeChangedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }

    /**
     * Copies the public listeners onto another player. Save and action listeners stay with this
     * instance.
     */
    public void attachListeners(MTMVPlayer other) {
        other.setOnPreparedListener(mOnPreparedListener);
        other.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        other.setOnCompletionListener(mOnCompletionListener);
        other.setOnSeekCompleteListener(mOnSeekCompleteListener);
        other.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        other.mOnErrorListener = mOnErrorListener;
        other.setOnInfoListener(mOnInfoListener);
        // don't transport save listener
    }

    protected final void notifyOnPrepared() {
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
    }

    protected final void notifyOnCompletion() {
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(this);
        }
    }

    protected final void notifyOnBufferingUpdate(int percent) {
        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    protected final void notifyOnSeekComplete() {
        if (mOnSeekCompleteListener != null) {
            mOnSeekCompleteListener.onSeekComplete(this);
        }
    }

    protected final void notifyOnVideoSizeChanged(int width, int height,
                                                  int widthSar, int heightSar) {
        if (mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height,
                    widthSar, heightSar);
        }
    }

    /**
     * Interface definition of a callback to be invoked to communicate some
     * error about the mtmvcore or media content being rendered.
     */
    public interface ErrorListener {
        /**
         * Called to indicate an error occurred. If the listener returns false,
         * the completion callback of {@link CompletionListener} is invoked.
         * If the listener returns true, no action is taken.
         *
         * @param mp    the MTMVPlayer the error pertains to
         * @param what  the type of error that has occurred
         * @param extra an extra code, specific to the error. Typically
         *              implementation dependent.
         * @return True if the method handled the error, false if it didn't.
         * Returning false, or not having an ErrorListener at all will
         * cause the completion callback to be called.
         * <p>
         * return false: 返回false立即触发OnCompletionListener的通知
         */
        boolean onError(MTMVPlayer mp, int what, int extra);

    }

    protected final boolean notifyOnError(int what, int extra) {
        if (mOnErrorListener != null) {
            return mOnErrorListener.onError(this, what, extra);
        }
        return false;
    }

    protected final boolean notifyOnInfo(int what, int extra) {
        if (mOnInfoListener != null) {
            return mOnInfoListener.onInfo(this, what, extra);
        }
        return false;
    }

    private void notifyOnSave(int what, int arg2) {
        // In hardware mode the internal save listener must be set before any save event arrives.
        if (getHardwareMode()) {
            Asserts.check(mOnSaveListenerInternal != null);
        }

        if (what == MEDIA_SAVE_BEGAN) {
            if (mOnSaveListenerInternal != null) {
                mOnSaveListenerInternal.onSaveBegan(this);
            }
            if (mOnSaveInfoListener != null) {
                mOnSaveInfoListener.onSaveBegan2(this);
            }
        } else if (MEDIA_SAVE_ENDED == what) {
            if (mOnSaveListenerInternal != null) {
                mOnSaveListenerInternal.onSaveEnded(this);
            }
            if (mOnSaveInfoListener != null) {
                mOnSaveInfoListener.onSaveEnded2(this);
            }
        } else if (MEDIA_SAVE_FRAME_AVAILABLE == what) {
            if (mOnSaveListenerInternal != null) {
                mOnSaveListenerInternal.onSaveFrameAvailable(this, arg2);
            }
        } else if (MEDIA_SAVE_CANCELED == what) {
            if (mOnSaveListenerInternal != null) {
                mOnSaveListenerInternal.onSaveCanceled(this);
            }
            if (mOnSaveInfoListener != null) {
                mOnSaveInfoListener.onSaveCanceled2(this);
            }
        }
    }

    static class EventHandler extends Handler {
        private WeakReference<MTMVPlayer> playerRef;

        public EventHandler(MTMVPlayer mp, Looper looper) {
            super(looper);
            playerRef = new WeakReference<>(mp);
        }

        @Override
        public void handleMessage(Message msg) {
            MTMVPlayer mp = playerRef.get();

            // A zero native handle means the native application is gone, so queued events for it
            // are dropped instead of reaching listeners.
            if (mp == null || mp.application.mNativeApplication == 0) {
                Log.w(TAG, "MTMVPlayer went away with unhandled events");
                return;
            }
            switch (msg.what) {
                case MEDIA_NOP:
                    break;
                case MEDIA_PREPARED:
                    mp.notifyOnPrepared();
                    return;
                case MEDIA_PLAYBACK_COMPLETE:
                    mp.notifyOnCompletion();
                    return;
                case MEDIA_BUFFERING_UPDATE:

                    mp.notifyOnBufferingUpdate(msg.arg2);
                    return;
                case MEDIA_SEEK_COMPLETE:
                    mp.notifyOnSeekComplete();
                    return;
                case MEDIA_SET_VIDEO_SIZE:
                    return;
                case MEDIA_ERROR:

                    Log.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    // When no error listener is set, or it returns false, completion is reported
                    // as well. This matches the ErrorListener contract.
                    if (!mp.notifyOnError(msg.arg1, msg.arg2)) {
                        mp.notifyOnCompletion();
                    }
                    return;
                case MEDIA_INFO:
                    // Lagging info is not logged, probably because it can arrive often. It is
                    // still passed on to the info listener below.
                    if (msg.arg1 != MTMVPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
                        Log.i(TAG, "Info (" + msg.arg1 + "," + msg.arg2 + ")");
                    }

                    mp.notifyOnInfo(msg.arg1, msg.arg2);
                    // No real default action so far.
                    return;
                case MEDIA_TIMED_TEXT:

                    return;
                case MEDIA_SAVE:
                    mp.notifyOnSave(msg.arg1, msg.arg2);
                    return;
                case MEDIA_SET_VIDEO_SAR:

                    return;
                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
            }
        }
    }

    /*
     * Called from native code when an event happens. This method posts the
     * event to the EventHandler.
     */
    private static void postEventFromNative(Object weakThiz, int what, int arg1,
                                            int arg2, Object obj) {
        if (weakThiz == null) {
            return;
        }

        MTMVPlayer mp = ((WeakReference<MTMVPlayer>) weakThiz).get();
        if (mp == null) {
            return;
        }

        // The player is started on the native callback thread, before the event is queued, so
        // playback begins without waiting for the handler's looper.
        if (what == MEDIA_INFO && arg1 == MEDIA_INFO_STARTED_AS_NEXT) {
            mp.start();
        }

        // Without an event handler, events are dropped silently after the start above.
        if (mp.mEventHandler != null) {
            Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            mp.mEventHandler.sendMessage(m);
        }
    }

    /**
     * Called only from native side to handle some callback which need to wait
     * until done
     */
    private static void execEventFromNative(Object weakThiz, int what, int arg1,
                                            int arg2, Object obj) {
        if (weakThiz == null) {
            return;
        }

        MTMVPlayer mp = ((WeakReference<MTMVPlayer>) weakThiz).get();
        if (mp == null) {
            return;
        }

        if (mp.mEventHandler != null) {
            Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            // Only the save-frame-available event may run synchronously. Any other event throws
            // here.
            if (m.what == MEDIA_SAVE && m.arg1 == MEDIA_SAVE_FRAME_AVAILABLE) {
                mp.mEventHandler.handleMessage(m);
            } else {
                throw new RuntimeException(
                        "sync message support "
                                + "SAVE_FRAME_AVAILABLE only at present");
            }
        }
    }

    /**
     * Lets package code queue events through the same handler as native events, always
     * asynchronously.
     */
    void postEvent(int what, int arg1, int arg2, Object obj) {
        if (mEventHandler != null) {
            Message m = mEventHandler.obtainMessage(what, arg1, arg2, obj);
            mEventHandler.sendMessage(m);
        }
    }

    /* ============================Native============================== */

    private native void _prepareAsync(long application, long timeout);

    private native void _start(long application);

    private native int _stop(long application);

    private native void _pause(long application);

    private native void _release(long application);

    private native void _reset(long application);

    private native void _seekTo(long application, long msec, boolean render);

    private native long _getCurrentPosition(long application);

    private native long _getDuration(long application);

    private native void _setLooping(long application, boolean looping);

    private native void _setVolume(long application, float rate);

    private native void _setIFrameInternal(float rate);

    private native void _setVideSavePath(long application, String name);

    private native void _setSaveMode(long application, boolean value);

    private native boolean _getSaveMode(long application);

    private native void _setHardwareMode(long application, boolean mode);

    private native boolean _getHardwareMode(long application);

    private native void _setFirstFrameSaveBuffer(long application,
                                                 ByteBuffer buffer);

    private native void _getCurrentFrame(long application, ByteBuffer buffer);

    private native boolean _tagNotifyRenderUpdate(long application);

    private native void _setTimeLine(long application, long timeLine);

    private final native void native_setup(long application,
                                           Object weakThiz);

    private native boolean _isPlaying(long application);

    private native boolean _isPaused(long application);

    private native int _getState(long application);

    private native boolean _isLooping(long application);

    private native void _touchSeekBegin(long application);

    private native void _touchSeekTo(long application, long msec);

    private native void _touchSeekEnd(long application, long msec);

    @Deprecated
    private native void _setVideoOutputBitrate(long biterate);

    @Deprecated
    private native long _getVideoOutputBitrate();

    @Deprecated
    private native void _setVideoOutputCRF(float CRF);

    @Deprecated
    private native float _getVideoOutputCRF();

}
