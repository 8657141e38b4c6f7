/*
 * Plays a video through MTMediaPlayer inside a TextureView and lets the user drag and pinch the
 * picture under a crop rectangle, then reports that rectangle in video pixel coordinates. Player
 * callbacks record the video size and rotation, enforce an optional play range, and forward events
 * to one listener. start() defers through pendingStart until the surface is bound and preparation
 * completes, and bindSurface and onPrepared call it again. Layout and gestures both work by
 * replacing the TextureView transform matrix: layoutVideo builds it from scratch, and touches edit
 * a snapshot taken at touch-down. The crop rect must be set before layout or cropping, and after
 * stop() or release() the player is gone for good.
 */
package com.renvozo.wide.videotool.ui.videocrop.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import com.renvozo.mtplayer.MTMediaPlayer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.CodecSupport;
import unnamed.LogUtil;
import unnamed.MediaPlayerEngine;
import unnamed.VideoEventAdapter;
import unnamed.VideoEventListener;

public class TextureCropView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * Distance in view pixels within which a dragged video edge snaps onto the matching crop edge
     * when the finger is lifted.
     */
    private static final float TRANSLATE_THRESHOLD = 50.0f;
    /**
     * On release, the zoomed video height is clamped to at least this fraction of the crop height.
     */
    private static final float MINSCALE = 0.5f;
    /**
     * On release, the zoomed video width is clamped to at most this multiple of the crop width;
     * moves are refused beyond this plus 0.3.
     */
    private static final float MAX_SCALE = 2.0f;

    private int videoWidth;
    private int videoHeight;
    /**
     * Rotation reported by the player through onInfo; it is undone in layoutVideo and swaps the
     * shown width and height when it is ±90 or ±270.
     */
    private int videoRotation = 0;
    /**
     * User rotation in degrees, applied on top of the video rotation; rotateCounterClockwise keeps
     * it in 0, -90, -180, -270.
     */
    private int rotateDegree = 0;

    private Surface surface;
    private VideoEventListener listener;
    private MTMediaPlayer player;
    private String videoPath;
    private Timer progressTimer;

    private boolean autoPlay;
    private boolean looping;
    private boolean prepared;
    private boolean surfaceAvailable;
    /**
     * Set when start() cannot play yet; bindSurface and onPrepared call start() again while it is
     * true.
     */
    private boolean pendingStart;
    private boolean seekReached;

    private boolean progressEnabled;
    /**
     * Play range in milliseconds; -1 in either bound disables range enforcement.
     */
    private long startTime = -1;
    private long endTime = -1;

    /**
     * Target of the last seekTo, compared with the position on seek completion to set seekReached.
     */
    private long lastSeekPosition;

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    /**
     * Starts as MODE_DRAG and is reset to it on every ACTION_DOWN; MODE_NONE after a finger lifts
     * makes further moves do nothing until the next down.
     */
    private int touchMode = MODE_DRAG;
    private PointF touchDownPoint;

    private float touchDownSpacing;
    private PointF midPoint;
    /**
     * Last pinch ratio, kept from the moves so processAutoFit can tell whether the gesture shrank
     * or enlarged the video.
     */
    private float scaleFactor;

    /**
     * Working matrix for gestures; it is reloaded from touchDownMatrix before each move, so it
     * stays in step with transforms set by layoutVideo.
     */
    private Matrix videoMatrix = new Matrix();
    private Matrix touchDownMatrix = new Matrix();

    /**
     * Crop rectangle in view coordinates; layout, zoom limits, snapping and getCropVideoRect all
     * read it, and most of them need it non-null.
     */
    private RectF cropRect;
    /**
     * Saved on-screen video rectangle; when non-empty, layoutVideo restores it instead of fitting
     * the 2.35:1 box.
     */
    private RectF lastShowRect;


    public TextureCropView(Context context) {
        this(context, (AttributeSet) null);
    }

    public TextureCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchDownPoint = new PointF();
        initPlayer();
    }

    private void initPlayer() {
        player = new MTMediaPlayer();
        // Hardware decoding options are 1 only when CodecSupport reports support for that codec,
        // and 0 otherwise.
        player.setOption(4, "mediacodec-avc", CodecSupport.isSupported(1) ? 1 : 0);
        player.setOption(4, "mediacodec-hevc", CodecSupport.isSupported(2) ? 1 : 0);
        player.setOption(4, "first-high-water-mark-ms", 0);
        player.setOption(4, "next-high-water-mark-ms", 0);
        player.setOption(4, "last-high-water-mark-ms", 0);
        player.setOption(4, "max-buffer-size", 8192 * 1024);
        player.setOption(4, "audio-buffer-indicator", 0);
        player.setOption(4, "lent-hevc", 1);
        player.setOption(4, "exact-seek", 1); // 设置精准seek

        player.setOption(4, "an", 1);

        // A size change stores the new dimensions and relays out; relayout ignores sizes that are
        // not both positive.
        player.setOnVideoSizeChangedListener(new MediaPlayerEngine.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(MediaPlayerEngine mp, int width, int height) {
                log("onVideoSizeChanged width=" + width + " height=" + height + " mp = " + mp);
                videoWidth = width;
                videoHeight = height;
                relayout();
            }
        });

        player.setOnPreparedListener(new MediaPlayerEngine.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayerEngine mp) {
                log("onPrepared");
                prepared = true;
                // With a play range set, a prepared position outside it, for example 0 with range
                // 5000 to 9000, is moved to the range start before listeners hear of the prepare.
                if (startTime != -1 && endTime != -1) {
                    long currentPos = player.getCurrentPosition();
                    LogUtil.debug("TextureVideoView", "onPlayStateChanged onPrepared currentPos = " + currentPos + ", mStartTime = " + startTime + ", mEndTime = " + endTime);
                    if (currentPos < startTime || currentPos > endTime) {
                        seekTo(startTime);
                    }
                }
                notifyPrepareState(1);
                // Completes a start() that was deferred while preparing.
                if (pendingStart) {
                    start();
                }
            }
        });

        // Error codes are forwarded through the listener's onRequest; returning false leaves the
        // player's own error handling in place.
        player.setOnErrorListener(new MediaPlayerEngine.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayerEngine mp, int what, int extra) {
                if (listener != null) {
                    listener.onRequest(what, extra);
                }
                return false;
            }
        });

        player.setOnInfoListener(new MediaPlayerEngine.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayerEngine mp, int what, int extra) {
                log("onInfo what=" + what + " extra=" + extra);
                // Code 4 carries the video rotation in extra, and only a non-zero rotation
                // triggers a relayout; code 2 clears any deferred start. Every info event is also
                // forwarded to onSizeChanged.
                if (what == 4) {
                    videoRotation = extra;
                    if (videoRotation != 0) {
                        relayout();
                    }
                }
                if (what == 2) {
                    pendingStart = false;
                }
                if (listener != null) {
                    listener.onSizeChanged(what, extra);
                }
                return false;
            }
        });

        player.setOnSeekCompleteListener(new MediaPlayerEngine.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayerEngine mp, boolean isError) {
                long position = getCurrentPosition();
                onSeekStart(true);
                // seekReached is true only if the player landed exactly on the requested
                // millisecond.
                seekReached = position == lastSeekPosition;
                if (listener != null) {
                    listener.onStarted();
                }
            }
        });

        player.setOnPlayStateChangeListener(new MediaPlayerEngine.OnPlayStateChangeListener() {

            @Override
            public void onPlayStateChange(int state, boolean isDecParm) {
                log("onPlayStateChangeListener playState=" + state + " sync=" + isDecParm + " videoPath=" + getVideoPath());
                // Play state changes drive the listener and the progress timer.
                handlePlayState(state);
            }
        });

        player.setOnBufferingUpdateListener(new MediaPlayerEngine.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayerEngine mp, int percent) {
                if (listener != null) {
                    // Buffering percent is forwarded through the listener's onError.
                    listener.onError(percent);
                }
            }
        });

        player.setScreenOnWhilePlaying(true);
        setSurfaceTextureListener(this);
    }

    public void setLayoutMode(int mode) {

    }

    @Override
    public void setBackground(Drawable drawable) {
        //not support draw.
    }

    @Override
    public void setForeground(Drawable drawable) {
        // not support draw.
    }

    public void setAutoPlay(boolean isAutoPlay) {
        this.autoPlay = isAutoPlay;
        if (player != null) {
            player.setAutoPlay(isAutoPlay);
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /**
     * Clamps the target to the range 0 to duration, so on a 10000 ms video -50 becomes 0 and 12000
     * becomes 10000. When the duration is 0, nothing is seeked.
     */
    public void seekTo(long msec) {
        if (msec < 0) {
            msec = 0;
        }
        long duration = getDuration();
        if (duration == 0) {
            log("seekTo position=" + msec + " duration=" + duration);
            return;
        }
        if (msec > duration) {
            msec = duration;
        }
        log("seekTo position=" + msec);
        MTMediaPlayer mediaPlayer = player;
        if (mediaPlayer != null) {
            try {
                onSeekStart(false);
                // Recorded before the call so that onSeekComplete can compare against it; the long
                // is cast to int for the player.
                lastSeekPosition = msec;
                mediaPlayer.seekTo((int) msec);
            } catch (IllegalStateException e) {
                onSeekStart(false);
                log("seekTo error=" + getStackTraceText(e));
            }
        }
    }

    private void onSeekStart(boolean isReached) {

    }

    /**
     * Asks the player to redraw the current frame; this is skipped until prepared, and failures
     * are only logged.
     */
    public void forceRefresh() {
        if (player != null) {
            log("requestForceRefresh mPrepared=" + prepared);
            if (prepared) {
                try {
                    player.requestForceRefresh();
                } catch (Exception e) {
                    log("requestForceRefresh" + getStackTraceText(e));
                }
            }
        }
    }

    public String getVideoPath() {
        return videoPath;
    }

    public long getCurrentPosition() {
        MTMediaPlayer mediaPlayer = player;
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0L;
    }

    public long getDuration() {
        MTMediaPlayer mediaPlayer = player;
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0L;
    }

    /**
     * An empty path only reports message 1. Otherwise the path goes to the player, and any
     * exception is reported as message 2 with its stack trace.
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        log("setVideoPath mVideoPath=" + this.videoPath);
        if (TextUtils.isEmpty(this.videoPath)) {
            if (listener != null) {
                listener.onMessage(1, " videoPath=" + videoPath + " is not exist!");
            }
        } else {
            try {
                player.setDataSource(this.videoPath);
            } catch (Exception e) {
                String msg = getStackTraceText(e);
                if (listener != null) {
                    listener.onMessage(2, msg);
                }
                log(msg);
            }
            this.requestLayout();
            this.invalidate();
        }

    }

    public int getVideoWidth() {
        return this.videoWidth;
    }

    public int getVideoHeight() {
        return this.videoHeight;
    }

    public int getRotateDegree() {
        return rotateDegree;
    }

    public void setRotateDegree(int rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    /**
     * True when the player reported a quarter-turn rotation of either sign, which swaps the
     * video's width and height on screen.
     */
    public boolean isVideoRotated() {
        return Math.abs(videoRotation) == 90 || Math.abs(videoRotation) == 270;
    }

    private boolean isDegreeRotated() {
        return Math.abs(rotateDegree) == 90 || Math.abs(rotateDegree) == 270;
    }

    /**
     * Width as displayed after the player's rotation; for a 1920x1080 video reported at 90 degrees
     * this returns 1080.
     */
    public int getVideoShowWidth() {
        return isVideoRotated() ? this.videoHeight : this.videoWidth;
    }

    public int getVideoShowHeight() {
        return isVideoRotated() ? this.videoWidth : this.videoHeight;
    }

    /**
     * Tries each precondition in order: a player exists, the surface is bound, the player is
     * prepared, and it is not already playing. Each unmet step either reports a message or sets
     * pendingStart, so a later callback can call start() again.
     */
    public void start() {
        int state = getPlayState();
        log("start() mState = " + state + " isPlaying=" + isPlaying());

        if (player == null) {
            if (listener != null) {
                listener.onMessage(3, "MediaPlayer not init.");
            }

            log("MediaPlayer not init.");
        } else if(!surfaceAvailable){
            if (listener != null) {
                listener.onMessage(4, "MediaPlayer surface is not avaliable.");
            }
            pendingStart = true;
            log("MediaPlayer surface is not avaliable.");
        } else if (!prepared) {
            try {
                player.prepareAsync();
                notifyPrepareState(0);
                log("MediaPlayer prepareAsync.");
            } catch (IllegalStateException e) {
                notifyPrepareState(-1);
                log("MediaPlayer prepareAsync error=" + getStackTraceText(e));
            }
            pendingStart = true;
        } else if (isPlaying()) {
            log("start() mState = " + state);
        } else {
            // Every state reaches startPlayer. State 3 starts directly, state 6 first seeks back
            // to 0, and any other state breaks out of the block and starts anyway.
            resumeFromState:
            {
                if (state == 3) {
                    log("start() mState = " + state + " newState=PLAY");
                } else {
                    if (state != 6) {
                        break resumeFromState;
                    }

                    log("start() mState = " + state + " newState=PLAY seek to 0");
                    this.seekTo(0L);
                }

                this.startPlayer();
                return;
            }
            startPlayer();
        }
    }

    /**
     * Returns false only when there is no player.
     */
    public boolean pause() {
        log("pause() mState = " + getPlayState() + " isPlaying=" + isPlaying());
        if (player == null) {
            if (listener != null) {
                listener.onMessage(3, "MediaPlayer not init.");
            }

            return false;
        } else {
            player.pause();
            return true;
        }
    }

    /**
     * Releases the player and surface; the player is created only in the constructor, so the view
     * cannot play again afterwards.
     */
    public void stop() {
        release(true);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Wraps the new texture in a Surface and hands it to the player. bindSurface marks the surface
     * available and resumes a pending start, the refresh is repeated 50 ms later, and relayout
     * runs now that the view has its size.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        log("onSurfaceTextureAvailable width=" + width + " height=" + height + " mBlocked=" + pendingStart);
        this.surface = new Surface(surface);
        bindSurface();
        forceRefresh();
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                forceRefresh();
            }
        }, 50L);
        relayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        log("onSizeChanged w=" + w + " h=" + h);
    }


    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        log("onSurfaceTextureSizeChanged width=" + width + " height=" + height);
    }

    /**
     * Releases the wrapping Surface and marks it unavailable, so start() defers again. Returning
     * true lets the TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        log("onSurfaceTextureDestroyed ");
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        surfaceAvailable = false;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public int getPlayState() {
        return player == null ? -1 : player.getPlayState();
    }

    public void setAudioVolume(float volume) {
        if (player != null) {
            player.setAudioVolume(volume);
        }
    }

    /**
     * Clears pendingStart so later surface or prepare callbacks do not start the player a second
     * time.
     */
    private void startPlayer() {
        if (player != null) {
            pendingStart = false;
            player.start();
        }
    }

    /**
     * Cancels the progress timer, resets the prepare flags, detaches the data source and all
     * callbacks, and when isClearConfig is true also detaches and releases the surface.
     */
    public void release(boolean isClearConfig) {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        prepared = false;
        pendingStart = false;
        if (this.player != null) {
            this.player.setDataSource((String) null);
            this.player.setOnVideoSizeChangedListener((MediaPlayerEngine.OnVideoSizeChangedListener) null);
            this.player.setOnPreparedListener((MediaPlayerEngine.OnPreparedListener) null);
            this.player.setOnErrorListener((MediaPlayerEngine.OnErrorListener) null);
            this.player.setOnInfoListener((MediaPlayerEngine.OnInfoListener) null);
            this.player.setOnSeekCompleteListener((MediaPlayerEngine.OnSeekCompleteListener) null);
            this.player.setOnPlayStateChangeListener((MediaPlayerEngine.OnPlayStateChangeListener) null);
            this.player.setOnBufferingUpdateListener((MediaPlayerEngine.OnBufferingUpdateListener) null);
        }

        if (isClearConfig) {
            if (this.player != null) {
                this.player.setSurface((Surface) null);
            }
            if (this.surface != null) {
                this.surface.release();
                this.surface = null;
            }
            surfaceAvailable = false;
        }
        // Stops surface callbacks, so a later onSurfaceTextureAvailable no longer binds anything.
        setSurfaceTextureListener(null);
        // The field is cleared before the actual release, so every null-guarded method treats the
        // player as gone immediately.
        final MTMediaPlayer mediaPlayer = this.player;
        this.player = null;
        if (mediaPlayer != null) {
            // The release runs on a new thread, so this method returns without waiting for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }

                    log("run() called release()");
                }
            }).start();
        }
    }

    /**
     * Every state is forwarded, and any running progress timer is cancelled first, so at most one
     * timer exists.
     */
    private void handlePlayState(int state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        // Only state 5 with progress enabled starts polling, immediately and then every 200 ms on
        // the Timer's thread, so listener progress calls arrive off the UI thread.
        if (state == 5 && progressEnabled) {
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    long cur = getCurrentPosition();
                    LogUtil.debug("TextureVideoView", "onPlayStateChanged cur = " + cur);
                    // Keeps playback inside the play range by seeking back to its start whenever
                    // the position falls outside it.
                    if (startTime != -1 && endTime != -1 && (cur < startTime || cur > endTime)) {
                        seekTo(startTime);
                    }
                    if (listener != null) {
                        long duration = getDuration();
                        // Percentage of the duration, clamped to 0 to 100; for example 3000 ms of
                        // 12000 ms gives 25, and an unknown duration of 0 gives 0.
                        int progress = (int) (duration > 0 ? 100 * cur / duration : 0);
                        if (progress < 0) {
                            progress = 0;
                        }
                        if (progress > 100) {
                            progress = 100;
                        }
                        listener.onProgress(progress, cur);
                    }
                }
            }, 0, 200);
        }
    }

    public void setProgressEnable(boolean enable) {
        this.progressEnabled = enable;
    }

    /**
     * Prepare states share onStateChanged with the player's play states: 0 when preparing starts,
     * 1 when prepared, and -1 on failure, which also sends message 5.
     */
    private void notifyPrepareState(int state) {
        if (this.listener != null) {
            listener.onStateChanged(state);
            if (state == -1) {
                listener.onMessage(5, "prepared failed.");
            }
        }

    }

    private void log(String msg) {
        Log.d("TextureVideoView", msg);
    }

    /**
     * Renders the full stack trace into a string for logs and listener messages.
     */
    public static String getStackTraceText(Throwable throwable) {
        StringWriter stringWriter = new StringWriter(256);
        PrintWriter printWriter = new PrintWriter(stringWriter, false);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }

    public void setListener(VideoEventAdapter listener) {
        this.listener = listener;
    }


    public void setCropRect(RectF rect) {
        cropRect = rect;
    }

    /**
     * The next layoutVideo restores this rectangle instead of fitting the 2.35:1 box;
     * rotateCounterClockwise clears it.
     */
    public void setLastShowRect(RectF lastShowRect) {
        this.lastShowRect = lastShowRect;
    }

    /**
     * @param startTime 毫秒(ms)
     * @param endTime   毫秒(ms)
     */
    public void setPlayRange(long startTime, long endTime) {
        // Both bounds must be set (not -1) for onPrepared and the progress timer to enforce the
        // range.
        this.startTime = startTime;
        this.endTime = endTime;
    }


    /**
     * Shifts the crop rectangle so it is relative to the on-screen video's top-left, then scales
     * it by the video's pixel width over its on-screen width. For example, a 1920 px wide video
     * shown 960 px wide gives ratio 2, so an offset crop of (100,50)-(500,250) becomes
     * (200,100)-(1000,500).
     */
    public RectF getCropVideoRect() {
        RectF result = new RectF();
        RectF currentVideoRect = getCurrentVideoRect();
        result.set(cropRect.left - currentVideoRect.left,
                cropRect.top - currentVideoRect.top,
                cropRect.right - currentVideoRect.left,
                cropRect.bottom - currentVideoRect.top);
        // After a quarter-turn user rotation the on-screen width corresponds to the video's shown
        // height, so that side is used for the ratio.
        float ratio = (this.isDegreeRotated() ? getVideoShowHeight() : getVideoShowWidth()) / currentVideoRect.width();

        RectF ratioRect = new RectF(result.left * ratio,
                result.top * ratio,
                result.right * ratio,
                result.bottom * ratio);
        Log.d("getCropVideoRect", "transformVideo = " + currentVideoRect + ", \n originCrop = " + cropRect + ", \n cropedRect = " + result + ", \n ratioRect = " + ratioRect + ", \n ratio = " + ratio + ", VideoW = " + videoWidth + ", mVideoHeight = " + videoHeight);
        return ratioRect;
    }

    /**
     * Lays out only when both video dimensions are known, so it is safe to call from the size,
     * rotation and surface callbacks in any order.
     */
    private void relayout() {
        log("relayout");
        if (videoWidth > 0 && videoHeight > 0) {
            layoutVideo();
        }
    }

    /**
     * Builds the full transform in one pass: map the stretched texture back to native video
     * pixels, rotate about the video center, move that center to the view center, then scale about
     * the view center either to cover a 2.35:1 box sized from the crop rect or to match
     * lastShowRect.
     */
    private void layoutVideo() {
        float showWidth, showHeight, fixWidthRatio, fixHeightRatio, scale;
        int vWidth = getVideoWidth();
        int vHeight = getVideoHeight();
        float vRatio = (float) vWidth / vHeight;
        float moveH = getWidth() / 2.0f;
        float moveV = getHeight() / 2.0f;
        float pxCenterH = vWidth / 2.0f;
        float pxCenterV = vHeight / 2.0f;
        // The TextureView stretches content to fill the view, so inverting the view-to-video ratio
        // restores native size. For example, a 1920 px video in a 960 px view scales by 2.
        fixWidthRatio = getWidth() * 1.0f / vWidth;
        fixHeightRatio = getHeight() * 1.0f / vHeight;

        fixWidthRatio = 1 / fixWidthRatio;
        fixHeightRatio = 1 / fixHeightRatio;

        // Videos no wider than 2.35:1 take the box width from the crop width, and wider ones take
        // the box height from the crop height. With no crop rect the box is 0 by 0, which gives a
        // scale of 0.
        if (vRatio <= 2.35f) {
            if (cropRect != null) {
                showWidth = cropRect.width();
                showHeight = showWidth / 2.35f;
            } else {
                showWidth = 0;
                showHeight = 0;
            }
        } else {
            if (cropRect != null) {
                showHeight = cropRect.height();
                showWidth = showHeight * 2.35f;
            } else {
                showHeight = 0;
                showWidth = 0;
            }
        }

        // The scale is about the origin, so the content spans (0,0) to (vWidth,vHeight) before the
        // rotations about its center.
        Matrix m1 = new Matrix();
        m1.postScale(fixWidthRatio, fixHeightRatio);
        m1.postRotate(-videoRotation, pxCenterH, pxCenterV);

        //旋转角度
        m1.postRotate(rotateDegree, pxCenterH, pxCenterV);

        // Moves the video center onto the view center; the later scales pivot on that same point.
        m1.postTranslate(moveH - pxCenterH, moveV - pxCenterV);

        float preShowWidth;
        float preShowHeight;

        // preShowHeight is the horizontal extent and preShowWidth the vertical extent on screen,
        // swapped when the user rotation is a quarter turn.
        preShowHeight = isDegreeRotated() ? getVideoShowHeight() : getVideoShowWidth();
        preShowWidth = isDegreeRotated() ? getVideoShowWidth() : getVideoShowHeight();
        // Picks the larger factor so the video covers the box. For example, a 1920x1080 video with
        // crop width 940 gives a 940x400 box: 940/1920 ≈ 0.49 beats 400/1080 ≈ 0.37, so the video
        // shows about 940x529.
        if (lastShowRect == null || lastShowRect.isEmpty()) {
            float w_scale = showWidth * 1.0f / preShowHeight;
            float h_scale = showHeight * 1.0f / preShowWidth;
            scale = Math.max(w_scale, h_scale);
            m1.postScale(scale, scale, moveH, moveV);
        } else {
            // Scales each axis so the centered video takes lastShowRect's size, then shifts it
            // from the centered position to lastShowRect's corner. For example, in a 1080 px wide
            // view with left 100 and width 800, the centered left is 140, so translateX is -40.
            float ratioW = lastShowRect.width() / preShowHeight;
            float ratioH = lastShowRect.height() / preShowWidth;
            float translateX = lastShowRect.left - (getWidth() / 2 - lastShowRect.width() / 2);
            float translateY = lastShowRect.top - (getHeight() / 2 - lastShowRect.height() / 2);
            m1.postScale(ratioW, ratioH, moveH, moveV);
            m1.postTranslate(translateX, translateY);
        }
        setTransform(m1);
        postInvalidate();
    }

    /**
     * Post-multiplies onto videoMatrix and applies the result, so callers reload videoMatrix from
     * a snapshot first to avoid compounding.
     */
    public void zoomVideo(float scale, float px, float py) {
        videoMatrix.postScale(scale, scale, px, py);
        setTransform(videoMatrix);
    }

    public void translateVideo(float dx, float dy) {
        videoMatrix.postTranslate(dx, dy);
        setTransform(videoMatrix);
    }

    /**
     * In Java, % keeps the sign, so repeated turns cycle 0, -90, -180, -270 and back to 0.
     * Clearing lastShowRect makes the relayout fit the box afresh.
     */
    public void rotateCounterClockwise() {
        lastShowRect = null;
        rotateDegree = (rotateDegree - 90) % 360;
        relayout();
    }

    /**
     * Marks the surface available only once a player takes it, then completes any deferred start.
     */
    private void bindSurface() {
        if (this.player != null) {
            this.player.setSurface(this.surface);
            surfaceAvailable = true;
            if (pendingStart) {
                start();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Snapshots the current transform and finger position; each move is measured from
                // this snapshot, not from the previous move, so rounding does not accumulate.
                touchMode = MODE_DRAG;
                Matrix tempMatrix = new Matrix();
                this.getTransform(tempMatrix);
                touchDownMatrix.set(tempMatrix);
                touchDownPoint.set(event.getX(), event.getY());

                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == MODE_DRAG) {
                    float dx = event.getX() - touchDownPoint.x;
                    float dy = event.getY() - touchDownPoint.y;
                    // Resets to the snapshot and applies the total finger offset since touch-down.
                    videoMatrix.set(touchDownMatrix);
                    translateVideo(dx, dy);
                } else if (touchMode == MODE_ZOOM) {
                    // Zoom mode is entered only on a second pointer, and any pointer lift leaves
                    // it, so pointer indices 0 and 1 both exist here.
                    float spacing = getFingerSpacing(event);
                    // Spacings of 10px or less are ignored, and zoom mode is only entered with a
                    // start spacing above 10px, so the ratio never divides by a near-zero start spacing.
                    if (spacing > 10f) {
                        scaleFactor = spacing / touchDownSpacing;

                        RectF currentVideoRect = this.getCurrentVideoRect();
                        float widthRatio = currentVideoRect.width() / cropRect.width();
                        float heightRatio = currentVideoRect.height() / cropRect.height();

                        LogUtil.debug("TextureVideoView", "onTouchEvent mScaleFactor = " + scaleFactor + ", widthRatio = " + widthRatio +
                                ", heightRatio = " + heightRatio);

                        // Moves past the looser limits are refused and keep the previous frame:
                        // height below 0.35 of the crop when shrinking, or width above 2.3 times
                        // the crop when enlarging. processAutoFit later pulls the video back to
                        // the tighter 0.5 and 2.0 limits.
                        if ((scaleFactor < 1 && heightRatio < 0.35f)
                                || (scaleFactor > 1 && widthRatio > (MAX_SCALE + 0.3))) {
                            LogUtil.debug("TextureVideoView", "onTouchEvent Limit reach. ");
                            return true;
                        }


                        // Scales the snapshot by the pinch ratio about the midpoint fixed at the
                        // second finger's down.
                        videoMatrix.set(touchDownMatrix);
                        zoomVideo(scaleFactor, midPoint.x, midPoint.y);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            // Both a last finger and an extra finger lifting trigger the fit. Setting MODE_NONE
            // afterwards means a finger still down after a pinch neither drags nor zooms.
            case MotionEvent.ACTION_POINTER_UP:
                processAutoFit();
                touchMode = MODE_NONE;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom mode and its midpoint and snapshot are set only when the fingers start more
                // than 10 px apart.
                touchDownSpacing = getFingerSpacing(event);
                if (touchDownSpacing > 10f) {
                    touchMode = MODE_ZOOM;
                    midPoint = getFingerMidPoint(event);
                    Matrix tempMatrix1 = new Matrix();
                    this.getTransform(tempMatrix1);
                    touchDownMatrix.set(tempMatrix1);
                }
                break;
        }
        return true;
    }

    /**
     * After a pinch, the video is rebuilt from the touch-down snapshot at the exact limit when it
     * ended below the minimum height or above the maximum width; otherwise the pinch result stays.
     * After a drag, edges near the crop edges snap onto them.
     */
    private void processAutoFit() {
        RectF currentVideoRect = getCurrentVideoRect();
        if (touchMode == MODE_ZOOM) {
            //判定越界则回到极限值处
            videoMatrix.set(touchDownMatrix);
            // The ratios use the rectangle read before the matrix reset, which is the on-screen
            // result of the pinch.
            float widthRatio = currentVideoRect.width() / cropRect.width();
            float heightRatio = currentVideoRect.height() / cropRect.height();

            RectF touchDownVideoRect = getTouchDownVideoRect();

            // The scale is chosen so the height becomes exactly half the crop height. For example,
            // crop height 400 and touch-down video height 500 give 400*0.5/500 = 0.4, so the video
            // ends 200 high.
            if (scaleFactor < 1 && heightRatio <= MINSCALE) {
                //高度补回最小值，宽度按比例来
                float minScale = cropRect.height() * MINSCALE / touchDownVideoRect.height();
                zoomVideo(minScale, midPoint.x, midPoint.y);

                LogUtil.debug("TextureVideoView", " processAutoFit MODE_ZOOM mScaleFactor = " + scaleFactor + ", widthRatio = " + widthRatio +
                        ", heightRatio = " + heightRatio + ", minScale = " + minScale);

            } else if (scaleFactor > 1 && widthRatio >= MAX_SCALE) {

                // Likewise, the width becomes exactly twice the crop width, measured from the
                // touch-down size.
                float maxScale = cropRect.width() * MAX_SCALE / touchDownVideoRect.width();
                zoomVideo(maxScale, midPoint.x, midPoint.y);

                LogUtil.debug("TextureVideoView", " processAutoFit MODE_ZOOM mScaleFactor = " + scaleFactor + ", widthRatio = " + widthRatio +
                        ", heightRatio = " + heightRatio + ", maxScale = " + maxScale);

            }
        }

        //判定4根线的距离
        if (touchMode == MODE_DRAG) {
            // Gaps between the matching edges of the video and the crop rect, in view pixels.
            float leftDis = Math.abs(currentVideoRect.left - cropRect.left);
            float topDis = Math.abs(currentVideoRect.top - cropRect.top);
            float rightDis = Math.abs(currentVideoRect.right - cropRect.right);
            float bottomDis = Math.abs(currentVideoRect.bottom - cropRect.bottom);

            float xTranlate = 0;
            float yTranlate = 0;

            // Only the nearer side on each axis is tested. For example, with the video left at
            // 130, the crop left at 100 and rightDis 300, leftDis is 30 < 50, so the video shifts
            // by -30.
            if (leftDis < rightDis) {
                if (leftDis < TRANSLATE_THRESHOLD) {
                    xTranlate = cropRect.left - currentVideoRect.left;
                }

                if (topDis < bottomDis) {
                    if (topDis < TRANSLATE_THRESHOLD) {
                        yTranlate = cropRect.top - currentVideoRect.top;
                    }
                } else {
                    if (bottomDis < TRANSLATE_THRESHOLD) {
                        yTranlate = cropRect.bottom - currentVideoRect.bottom;
                    }
                }
            } else {
                if (rightDis < TRANSLATE_THRESHOLD) {
                    xTranlate = cropRect.right - currentVideoRect.right;
                }

                if (topDis < bottomDis) {
                    if (topDis < TRANSLATE_THRESHOLD) {
                        yTranlate = cropRect.top - currentVideoRect.top;
                    }
                } else {
                    if (bottomDis < TRANSLATE_THRESHOLD) {
                        yTranlate = cropRect.bottom - currentVideoRect.bottom;
                    }
                }
            }
            LogUtil.debug("TextureVideoView", " processAutoFit MODE_DRAG leftDis = " + leftDis + ", topDis = " + topDis + ", rightDis = " + rightDis + ", bottomDis = " + bottomDis + ", xTranlate = " + xTranlate + ", yTranslate = " + yTranlate);
            // The snap is applied on top of the live transform rather than videoMatrix, and only
            // when some axis moved.
            if (xTranlate != 0 || yTranlate != 0) {
                Matrix currentMatrix = new Matrix();
                this.getTransform(currentMatrix);
                currentMatrix.postTranslate(xTranlate, yTranlate);
                setTransform(currentMatrix);
            }
        }
    }

    /**
     * Distance between the first two pointers; the caller must ensure a second pointer exists.
     */
    private float getFingerSpacing(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private PointF getFingerMidPoint(MotionEvent event) {
        float x = (event.getX(1) + event.getX(0)) / 2;
        float y = (event.getY(1) + event.getY(0)) / 2;
        return new PointF(x, y);
    }

    /**
     * Maps the view bounds through the current transform, which gives where the video is drawn in
     * view coordinates.
     */
    public RectF getCurrentVideoRect() {
        RectF videoRect = new RectF(0f, 0f, getWidth(), getHeight());
        Matrix videoMatrix = new Matrix();
        this.getTransform(videoMatrix);
        videoMatrix.mapRect(videoRect);
        return videoRect;
    }

    /**
     * Same mapping through the touch-down snapshot, so processAutoFit can size clamps from the
     * pre-gesture size.
     */
    private RectF getTouchDownVideoRect() {
        RectF rect = new RectF(0f, 0f, getWidth(), getHeight());
        touchDownMatrix.mapRect(rect);
        return rect;
    }
}
