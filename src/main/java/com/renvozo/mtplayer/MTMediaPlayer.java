/*
 * Wraps a native playback engine behind the AbstractMediaPlayer API and routes its events back to
 * Java listeners. The constructor loads the native libraries once per process, creates an
 * EventHandler on the calling thread's looper or the main looper, and then passes a weak reference
 * to itself into native_setup. postEventFromNative turns such a weak reference plus event codes
 * into Handler messages, which EventHandler dispatches to the base-class notify methods on the
 * looper thread. onSelectCodec resolves a MediaCodec decoder name through the registered listener
 * or DefaultMediaCodecSelector. Control methods update wake-lock and keep-screen-on state before
 * calling native code, and setDataSource must come before prepareAsync.
 */
package com.renvozo.mtplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.AbstractMediaPlayer;
import unnamed.ArLog;
import unnamed.CodecCandidate;
import unnamed.MediaPlayerEngine;
import unnamed.StringCallback2;

public class MTMediaPlayer extends AbstractMediaPlayer {
    private static final String TAG = "MTMediaPlayer";
    /**
     * Set only by setDataSource; prepareAsync throws while it is null.
     */
    private String mPath = null;

    /**
     * EventHandler drops every message while this is 0.
     */
    private long mNativeMediaPlayer;

    /**
     * Width and height stay 0 until a MEDIA_SET_VIDEO_SIZE message arrives and sets both.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * The screen is kept on only while this flag and mStayAwake are both true; see
     * updateSurfaceScreenOn.
     */
    private boolean mScreenOnWhilePlaying;
    private boolean mStayAwake;

    private SurfaceHolder mSurfaceHolder;
    private EventHandler mEventHandler;
    /**
     * Created by setWakeMode and not reference counted, so a single release undoes any number of
     * acquire calls.
     */
    private PowerManager.WakeLock mWakeLock = null;

    private MediaCodecSelectListener mOnMediaCodecSelectListener;

    /**
     * Fallback loader used when no loader is given; it loads each name with System.loadLibrary.
     */
    private static StringCallback2 sLocalLibLoader = new StringCallback2() {
        @Override
        public void onString(String libName) {
            System.loadLibrary(libName);
        }
    };

    public MTMediaPlayer(StringCallback2 libLoader) {
        initPlayer(libLoader);
    }

    /**
     * Locks on StringCallback2.class so concurrent constructors load the libraries only once;
     * "ffmpeg" is loaded before "mtplayer".
     */
    public static void loadLibrariesOnce(StringCallback2 libLoader) {
        synchronized (StringCallback2.class) {
            if (!mIsLibLoaded) {
                if (libLoader == null) {
                    libLoader = sLocalLibLoader;
                }

                libLoader.onString("ffmpeg");
                libLoader.onString("mtplayer");

                // Set only after both loads return; if the loader throws, the flag stays false and
                // the next call tries again.
                mIsLibLoaded = true;
            }
        }
    }

    private static volatile boolean mIsLibLoaded = false;

    public MTMediaPlayer() {
        this(sLocalLibLoader);
    }

    /**
     * Events go to the calling thread's looper if it has one, else to the main looper; with no
     * handler, postEventFromNative drops every event.
     */
    private void initPlayer(StringCallback2 libLoader) {
        loadLibrariesOnce(libLoader);

        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        // Runs after mEventHandler is assigned, so an event posted during setup already finds a
        // handler.
        native_setup(new WeakReference<MTMediaPlayer>(this));
    }

    //--------------------------------------------------------------------------
    // Native Function
    //--------------------------------------------------------------------------

    public native long getCurrentPosition();

    public native void seekTo(long msec);

    public native void requestForceRefresh();

    public native long getDuration();

    public native int getPlayState();

    public native static void native_setLogLevel(int level);

    //--------------------------------------------------------------------------
    // Interface Function
    //--------------------------------------------------------------------------

    public void setSurface(Surface surface) {
        // Keep-screen-on works only through a SurfaceHolder, and this method leaves mSurfaceHolder
        // unchanged, so an earlier holder still gets the flag.
        if (mScreenOnWhilePlaying && surface != null) {
            ArLog.warn(TAG, "setScreenOnWhilePlaying(true) is ineffective for Surface");
        }

        _setVideoSurface(surface);
        updateSurfaceScreenOn();
    }

    /**
     * A null holder passes a null surface to native code and clears mSurfaceHolder, so screen-on
     * updates stop.
     */
    public void setDisplay(SurfaceHolder sh) {
        mSurfaceHolder = sh;
        Surface surface;
        if (sh != null) {
            surface = sh.getSurface();
        } else {
            surface = null;
        }

        _setVideoSurface(surface);
        updateSurfaceScreenOn();
    }

    /**
     * Replaces any existing wake lock with one of the new mode; if the old lock was held, the new
     * one is acquired so the held state carries over. ON_AFTER_RELEASE is always added to the
     * mode.
     */
    @SuppressLint("Wakelock")
    public void setWakeMode(Context context, int mode) {
        boolean wasHeld = false;

        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                wasHeld = true;
                mWakeLock.release();
            }

            mWakeLock = null;
        }

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, MTMediaPlayer.class.getName());
        mWakeLock.setReferenceCounted(false);
        if (wasHeld) {
            mWakeLock.acquire();
        }
    }

    /**
     * Does nothing when the value is unchanged; otherwise it reapplies keep-screen-on at once.
     */
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mScreenOnWhilePlaying != screenOn) {
            if (screenOn && mSurfaceHolder == null) {
                ArLog.warn(TAG, "setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
            }

            mScreenOnWhilePlaying = screenOn;
            updateSurfaceScreenOn();
        }
    }

    /**
     * Stores the holder first so the nested call checks against it and applies the flag to it.
     */
    public void setScreenOnWhilePlaying(boolean screenOn, SurfaceHolder surfaceHolder) {
        mSurfaceHolder = surfaceHolder;
        setScreenOnWhilePlaying(screenOn);
    }

    @SuppressLint("Wakelock")
    private void stayAwake(boolean awake) {
        if (mWakeLock != null) {
            if (awake && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            } else if (!awake && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }

        mStayAwake = awake;
        updateSurfaceScreenOn();
    }

    /**
     * For example, with setScreenOnWhilePlaying(true) and start() called, the holder keeps the
     * screen on; pause() then clears it.
     */
    private void updateSurfaceScreenOn() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
        }
    }

    private native void native_setup(Object MTMediaPlayer_this);

    /**
     * Expects a WeakReference to an MTMediaPlayer; returns silently if it is null, the player has
     * been collected, or no handler exists. The message is queued, so listeners run later on the
     * handler's looper thread, not on the caller's.
     */
    private static void postEventFromNative(Object weakThiz, int what, int arg1, int arg2, Object obj) {
        if (weakThiz == null) {
            return;
        }

        MTMediaPlayer player = (MTMediaPlayer) ((WeakReference) weakThiz).get();
        if (player == null) {
            return;
        }

        if (player.mEventHandler != null) {
            Message m = player.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            player.mEventHandler.sendMessage(m);
        }
    }

    public void setOnMediaCodecSelectListener(MediaCodecSelectListener listener) {
        mOnMediaCodecSelectListener = listener;
    }

    /**
     * Also drops the codec listener, so later codec choices fall back to
     * DefaultMediaCodecSelector.DEFAULT.
     */
    @Override
    public void resetListeners() {
        super.resetListeners();

        mOnMediaCodecSelectListener = null;
    }

    // NOTE: support only one select listener at the same time
    private static String onSelectCodec(Object weakThiz, String mimeType, int profile, int level) {
        // Returns null, meaning no codec chosen, for a missing or non-WeakReference argument or a
        // collected player.
        if (weakThiz == null || !(weakThiz instanceof WeakReference))
            return null;

        MTMediaPlayer player = (MTMediaPlayer) ((WeakReference) weakThiz).get();
        if (player == null) {
            return null;
        }

        MediaCodecSelectListener listener = player.mOnMediaCodecSelectListener;
        if (listener == null)
            listener = DefaultMediaCodecSelector.DEFAULT;

        return listener.selectCodec(player, mimeType, profile, level);
    }

    private void open(String path) {
        // Only forwards to native code; completion is reported later as a MEDIA_OPENED message.
        _open(path) ;
    }

    private native void _open(String path);

    private native void _close();

    private native void _closing();

    private native void _play();

    private native void _pause();

    private native void _release();

    private native void _setVideoSurface(Surface surface);

    //--------------------------------------------------------------------------
    // Sub Class
    //--------------------------------------------------------------------------

    public interface MediaCodecSelectListener {
        /**
         * Returns the name of the MediaCodec decoder to use for the given
         * mime type, profile and level, or null if none is chosen.
         */
        public String selectCodec(MediaPlayerEngine mp, String mimeType, int profile, int level);
    }

    /**
     * Scans every codec that MediaCodecList reports, keeps decoders that support the MIME type
     * (case-insensitive), and returns the name of the highest-ranked candidate, or null.
     */
    public static class DefaultMediaCodecSelector implements MediaCodecSelectListener {
        public static final DefaultMediaCodecSelector DEFAULT = new DefaultMediaCodecSelector();

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public String selectCodec(MediaPlayerEngine mp, String mimeType, int profile, int level) {
            // MediaCodecList is used only from JELLY_BEAN on, so older devices always get null
            // here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                return null;

            if (TextUtils.isEmpty(mimeType))
                return null;

            Log.i(TAG, String.format(Locale.US, "onSelectCodec: mime=%s, profile=%d, level=%d",
                    mimeType, profile, level));

            ArrayList<CodecCandidate> candidates = new ArrayList<>();
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                Log.d(TAG, String.format(Locale.US, "  found codec: %s",
                        codecInfo.getName()));
                // Only decoders are considered.
                if (codecInfo.isEncoder())
                    continue;
                String[] types = codecInfo.getSupportedTypes();
                if (types == null)
                    continue;

                for (String type : types) {
                    if (TextUtils.isEmpty(type))
                        continue;

                    Log.d(TAG, String.format(Locale.US, "    mime: %s", type));
                    if (!type.equalsIgnoreCase(mimeType))
                        continue;

                    // A null result from CodecCandidate.of skips this codec.
                    CodecCandidate candidate = CodecCandidate.of(codecInfo, mimeType);
                    if (candidate != null) {
                        candidates.add(candidate);
                        Log.i(TAG, String.format(Locale.US, "candidate codec: %s rank=%d",
                                codecInfo.getName(), candidate.rank));
                        candidate.recordMime(mimeType);
                    }
                }
            }

            if (candidates.isEmpty())
                return null;

            // Strict > keeps the first codec found among equal ranks; for ranks 400, 700, 700 the
            // first 700 wins.
            CodecCandidate candidate = candidates.get(0);
            for (CodecCandidate codecCandidate : candidates) {
                if (codecCandidate.rank > candidate.rank)
                    candidate = codecCandidate;
            }

            // Even the best candidate is rejected when its rank is below the minimum
            if (candidate.rank < 600) {
                // Returning null here means no codec name is chosen for this MIME type.
                Log.w(TAG, String.format(Locale.US, "unaccetable codec: %s",
                        candidate.codecInfo.getName()));
                return null;
            }

            Log.i(TAG, String.format(Locale.US, "selected codec: %s rank=%d",
                    candidate.codecInfo.getName(), candidate.rank));
            return candidate.codecInfo.getName();
        }
    }

    /**
     * Values of msg.what produced by postEventFromNative and matched in
     * EventHandler.handleMessage.
     */
    private static final int MEDIA_OPENED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_PROGRESS = 3;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_PLAY_STATE_CHANGED = 5;
    private static final int MEDIA_SET_VIDEO_SIZE = 6;
    private static final int MEDIA_ERROR = 100;
    private static final int MEDIA_INFO = 200;

    // Error code
    public static final int MEDIA_ERROR_EXTRA_READ = -5;
    /**
     * Passed as msg.arg1 or msg.arg2 of MEDIA_ERROR messages and on to notifyOnError.
     */
    public static final int MEDIA_ERROR_OPEN_FAILED = 801;
    public static final int MEDIA_ERROR_OPEN_AGAIN_BY_FFMPEG = 802;
    public static final int MEDIA_ERROR_UNKNOWN = 800;

    // Info code
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 2;
    /**
     * For MEDIA_INFO messages, arg1 holds one of these codes and goes to notifyOnInfo.
     */
    public static final int MEDIA_INFO_AUDIO_RENDERING_START = 3;
    public static final int MEDIA_INFO_VIDEO_ROTATION = 4;
    public static final int MEDIA_INFO_AUDIO_EXIST = 5;
    public static final int MEDIA_INFO_VIDEO_DECODED_START = 6;
    public static final int MEDIA_INFO_AUDIO_DECODED_START = 7;

    // Player state
    public static final int PS_READY = 0;
    /**
     * Values returned by getPlayState; isPlaying treats only PS_PLAY as playing.
     */
    public static final int PS_OPENING = 1;
    public static final int PS_PAUSING = 2;
    public static final int PS_PAUSED = 3;
    public static final int PS_PLAYING = 4;
    public static final int PS_PLAY = 5;
    public static final int PS_CLOSING = 6;

    // config id
    private static final int CONFIGID_LOOPPLAY = 1;
    /**
     * Config keys for _setConfig/_getConfig; the playback-rate and volume keys go through the
     * float variants instead.
     */
    private static final int CONFIGID_AUTOPLAY = 2;
    private static final int CONFIGID_PACKBACKRATE = 3;
    private static final int CONFIGID_AUDIOVOLUME = 4;

    /* _getConfig() cmd */
    public static final int FFP_PROP_INT64_VIDEO_DECODER = 20003;
    /**
     * Values returned by getVideoDecoder for the FFP_PROP_INT64_VIDEO_DECODER query.
     */
    public static final int FFP_PROPV_DECODER_UNKNOWN       = 0;
    public static final int FFP_PROPV_DECODER_AVCODEC       = 1;
    public static final int FFP_PROPV_DECODER_MEDIACODEC    = 2;
    public static final int FFP_PROPV_DECODER_VIDEOTOOLBOX  = 3;
    public static final int FFP_PROP_INT64_PKT_TOTAL_SIZE   = 20004;

    /**
     * category is expected to be one of the OPT_CATEGORY_* constants.
     */
    public void setOption(int category, String name, String value) {
        _setOption(category, name, value);
    }

    private native void _setOption(int cat, String name, String value);

    public void setOption(int category, String name, long value) {
        _setOption(category, name, value);
    }

    private native void _setOption(int cat, String name, long value);

    public void setLooping(boolean loop) {
        // Stored as 1 or 0 in the native config.
        _setConfig(CONFIGID_LOOPPLAY, (loop ? 1 : 0));
    }

    public boolean isLooping() {
        // Defaults to 0, and only a stored value of exactly 1 counts as true.
        int valueint = (int) _getConfig(CONFIGID_LOOPPLAY, 0);
        boolean valueBool = (valueint == 1 ? true : false);
        return valueBool;
    }

    private native void _setConfig(int configid, long value);

    private native long _getConfig(int configid, long defvalue);

    public String getDataSource() {
        return mPath;
    }

    public void setDataSource(String path) {
        mPath = path;
    }

    /**
     * Throws IllegalStateException unless setDataSource ran first; the path stays stored, so a
     * later call can open it again.
     */
    public void prepareAsync() {
        if (mPath == null) {
            throw new IllegalStateException("DataSource is null");
        }
        open(mPath);
    }

    public void setAutoPlay(boolean play) {
        // Read back in the MEDIA_OPENED handler to decide whether the wake state is raised there.
        _setConfig(CONFIGID_AUTOPLAY, (play ? 1 : 0));
    }

    public boolean isAutoPlay() {
        int valueint = (int) _getConfig(CONFIGID_AUTOPLAY, 0);
        boolean valueBool = (valueint == 1 ? true : false);
        return valueBool;
    }

    /**
     * Takes the wake lock and screen-on state before native playback starts.
     */
    public void start() {
        stayAwake(true);
        _play();
    }

    /**
     * Calls _closing but not _close, and mPath is kept, so prepareAsync can reopen the same
     * source.
     */
    public void stop() {
        stayAwake(false);
        _closing();
    }

    public void pause() {
        stayAwake(false);
        _pause();
    }

    public boolean isPlaying() {
        // True only for PS_PLAY (5); every other state returns false.
        int iState = getPlayState();
        return iState == PS_PLAY;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * Defaults to 1.0 when unset, as getPlaybackRate shows.
     */
    public void setPlaybackRate(float rate) {
        _setConfigFloat(CONFIGID_PACKBACKRATE, rate);
    }

    public float getPlaybackRate() {
        return (float) _getConfigFloat(CONFIGID_PACKBACKRATE, 1.0f);
    }

    /**
     * Defaults to 1.0 when unset, as getAudioVolume shows.
     */
    public void setAudioVolume(float volume) {
        _setConfigFloat(CONFIGID_AUDIOVOLUME, volume);
    }

    public float getAudioVolume() {
        return (float) _getConfigFloat(CONFIGID_AUDIOVOLUME, 1.0f);
    }

    private native void _setConfigFloat(int iCmd, float fValue);

    private native float _getConfigFloat(int iCmd, float fDefautValue);

    /**
     * Releases the wake state and clears listeners before _close and _release, so events handled
     * afterwards reach no listener.
     */
    public void release() {
        stayAwake(false);
        updateSurfaceScreenOn();
        resetListeners();
        _close();
        _release();
    }

    /**
     * Runs _closing then _close, then clears queued handler messages so events from the closed
     * session are not delivered.
     */
    public void reset() {
        stayAwake(false);
        _closing();
        _close();

        mEventHandler.removeCallbacksAndMessages(null);
    }

    public native boolean _takeScreenShot(Bitmap bitmap);

    /**
     * Fills the caller's bitmap in native code; the boolean is the native result.
     */
    public boolean takeScreenShot(Bitmap bitmap) {
        return _takeScreenShot(bitmap);
    }

    public int getVideoDecoder() {
        // Returns one of the FFP_PROPV_DECODER_* values, 0 if the config is unset.
        int decode_type = (int) _getConfig(FFP_PROP_INT64_VIDEO_DECODER, 0);
        return decode_type;
    }

    /**
     * Native running total for FFP_PROP_INT64_PKT_TOTAL_SIZE, 0 if it is unset.
     */
    public long getReadPktSizeCount() {
        long pkt_count = _getConfig(FFP_PROP_INT64_PKT_TOTAL_SIZE, 0);
        return pkt_count;
    }

    /**
     * Categories for the setOption overloads.
     */
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    /**
     * Levels for native_setLogLevel; a higher number means a more severe level, and SILENT is
     * highest.
     */
    public static final int MT_LOG_SILENT = 8;
    public static final int MT_LOG_FATAL = 7;
    public static final int MT_LOG_ERROR = 6;
    public static final int MT_LOG_WARN = 5;
    public static final int MT_LOG_INFO = 4;
    public static final int MT_LOG_DEBUG = 3;
    public static final int MT_LOG_VERBOSE = 2;

    //--------------------------------------------------------------------------
    // private class
    //--------------------------------------------------------------------------

    static class EventHandler extends Handler {
        private WeakReference<MTMediaPlayer> playerRef;

        public EventHandler(MTMediaPlayer mp, Looper looper) {
            super(looper);
            playerRef = new WeakReference<MTMediaPlayer>(mp);
        }

        @Override
        public void handleMessage(Message msg) {
            MTMediaPlayer player = playerRef.get();
            if (player == null || player.mNativeMediaPlayer == 0) {
                ArLog.warn(TAG, "MTMediaPlayer went away with unhandled events");
                return;
            }
            switch (msg.what) {
                // With auto play on, the wake state is raised here as start() would do; onPrepared
                // is notified in either case.
                case MEDIA_OPENED: {
                    if (player.isAutoPlay()) {
                        player.stayAwake(true);
                    }

                    player.notifyonPrepared();
                }
                return;

                // Releases the wake lock and clears screen-on before listeners hear of completion.
                case MEDIA_PLAYBACK_COMPLETE: {
                    player.stayAwake(false);
                    player.notifyOnCompletion();
                }
                return;

                case MEDIA_BUFFERING_PROGRESS: {
                    // arg1 carries the buffering percentage.
                    int percent = msg.arg1;
                    player.notifyOnBufferingUpdate(percent);
                    return;
                }

                case MEDIA_SEEK_COMPLETE: {
                    player.notifyOnSeekComplete(msg.arg1);
                }
                return;

                // Both message arguments go to the listener unchanged.
                case MEDIA_PLAY_STATE_CHANGED: {
                    player.notifyOnPlayStateChange(msg.arg1, msg.arg2);
                }
                return;

                case MEDIA_SET_VIDEO_SIZE: {
                    // Stores the size first so getVideoWidth and getVideoHeight agree with the
                    // values the listener receives.
                    player.mVideoWidth = msg.arg1;
                    player.mVideoHeight = msg.arg2;
                    player.notifyOnVideoSizeChanged(player.mVideoWidth, player.mVideoHeight);
                }
                return;

                case MEDIA_INFO: {
                    // Only the video-rendering-start code is logged; every info code reaches
                    // notifyOnInfo.
                    if (msg.arg1 == MEDIA_INFO_VIDEO_RENDERING_START) {
                        ArLog.info(TAG, "Info: MEDIA_INFO_VIDEO_RENDERING_START\n");
                    }

                    player.notifyOnInfo(msg.arg1, msg.arg2);
                }
                return;

                // If notifyOnError returns false, completion is also notified, so listeners always
                // hear that playback ended.
                case MEDIA_ERROR: {
                    ArLog.error(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    player.stayAwake(false);
                    if (!player.notifyOnError(msg.arg1, msg.arg2)) {
                        player.notifyOnCompletion();
                    }
                }
                return;

                default:
                    // Unknown codes are logged and ignored.
                    ArLog.error(TAG, "Unknown message type " + msg.what);
            }
        }
    }
}
