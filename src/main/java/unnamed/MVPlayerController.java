/*
 * Drives one MTMVPlayer for both preview playback and export of an MTMVTimeLine, and turns its
 * native callbacks into PlayerEventDispatcher notifications. The constructor starts a repeating
 * progress timer, applies looping, hardware and bitrate settings, and binds the listeners.
 * setMVTimeLine must come before prepare or the save step, which leave the player alone without a
 * timeline. The player's save mode decides how the shared listeners react: prepareSeekTo switches
 * it off and doSave switches it on. release nulls the player under playerLock, which the timer
 * task also holds while it reads the player.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;

import com.renvozo.library.media.model.MVSaveInfo;
import com.renvozo.library.media.model.startegy.PlayerStrategyInfo;
import com.renvozo.media.mtmvcore.MTMVConfig;
import com.renvozo.media.mtmvcore.MTMVTimeLine;
import com.renvozo.mtmvcore.application.MTMVPlayer;
import com.renvozo.utils.system.SystemUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 负责与MTMVPlayer交互，控制播放、保存等
 */
public class MVPlayerController {
    private static final String TAG = "MVPlayer";

    /**
     * Codes compared against the what argument of onError. A hardware save failure is recorded
     * into fallbackMode and the other code is swallowed; both are reported as handled.
     */
    private static final int MEDIA_SAVE_ERROR_HARDWARE_FAIL = 65537;
    private static final int MEDIA_ERROR_OT = 65538;
    /**
     * Codes compared against the what argument of onInfo; for MEDIA_INFO_PLAYER_STATE, the extra
     * argument carries the state.
     */
    private static final int MEDIA_INFO_PREPARED = 3;
    private static final int MEDIA_INFO_PLAYER_STATE = 4;
    private static final int MEDIA_INFO_AUDIO_RENDERING_START = 704;
    /**
     * Compared against the extra argument of a player-state event, so sharing the value 4 with
     * MEDIA_INFO_PLAYER_STATE causes no clash.
     */
    private static final int PLAYER_EVENT_ON_PAUSE = 4;
    private static final int PLAYER_EVENT_ON_RESUME = 5;

    /**
     * Guards the player reference between release, which nulls it, and ProgressTask, which reads
     * it on the Timer thread.
     */
    private final Object playerLock = new Object();
    private PlayerViewController firstFrameListener;
    private Object previewTarget;
    private MVSaveInfo saveInfo;
    private MTMVPlayer player;
    private PlayerEventDispatcher callback;
    /**
     * Direct buffer handed to the player to receive the first frame. It is allocated only when the
     * strategy asks for a first-frame bitmap, and getFirstFrameCopy reads it back.
     */
    private ByteBuffer firstFrameBuffer = null;
    private PlayerStrategyInfo strategyInfo;
    /**
     * -1 means no fallback. The error listener sets it to MEDIA_SAVE_ERROR_HARDWARE_FAIL, each
     * doSave resets it, and a canceled save passes it on.
     */
    private int fallbackMode = -1;
    /**
     * Checked when the player reports prepared; while true, auto-play is skipped.
     */
    private boolean activityPaused = false;
    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * False from save start until save end; once true, ProgressTask stops sending save progress
     * even while the player is still in save mode.
     */
    private AtomicBoolean saveFinished = new AtomicBoolean(false);
    private MTMVTimeLine timeLine;
    /**
     * Receives onEvent when the player reports that audio rendering has started; may be null.
     */
    public MVPlayerListener playerListener;

    private SpeedTimeConverter speedConverter;

    /**
     * The player must be non-null, because init binds listeners to it and may set its hardware
     * mode at once. strategyInfo and saveInfo are read immediately as well.
     */
    public MVPlayerController(MTMVPlayer player, PlayerEventDispatcher playerCallback, @NonNull PlayerStrategyInfo strategyInfo, MVSaveInfo mvSaveInfo) {
        this.player = player;
        this.callback = playerCallback;
        this.strategyInfo = strategyInfo;
        this.saveInfo = mvSaveInfo;

        init();
    }

    public void setPreviewTarget(Object previewTarget) {
        this.previewTarget = previewTarget;
    }

    /**
     * 为了获取首帧数据，主要用在保存时展示首帧数据
     */
    public void setFirstFrameListener(PlayerViewController firstFrameListener) {
        this.firstFrameListener = firstFrameListener;
    }

    /**
     * 设置播放的时间轴信息
     */
    public void setMVTimeLine(MTMVTimeLine timeLine) {
        PlayerLog2.info(TAG, "setMVTimeLine");
        this.timeLine = timeLine;
    }

    /**
     * <p>
     * 预播，默认为0秒的位置
     */
    @MainThread
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void prepare(boolean isPlay) {
        // Always prepares from position 0. Starting playback is left to the prepared info event
        // and the strategy's auto-play flag.
        prepareSeekTo(0, isPlay);
    }


    /**
     * <p>
     * 预播，指定时间点
     */
    @MainThread
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    private void prepareSeekTo(long seekTo, boolean isPlay) {
        PlayerLog2.info(TAG, "prepare seekTo: " + seekTo + " isPlay: " + isPlay);

        // Without both a player and a timeline nothing is prepared, which is why setMVTimeLine has
        // to come first.
        if (player == null || timeLine == null) {
            PlayerLog2.info(TAG, "mMTMVPlayer or mMTMVTimeLine is null, mMTMVPlayer:" + player + " mMTMVTimeLine:" + timeLine);
            return;
        }
        //前背景首帧
        if (strategyInfo.isNeedFirstFrameBitmap()) {
            PlayerLog2.info(TAG, "isNeedFirstFrameBitmap");
            refreshFirstFrameBuffer(saveInfo.getOutputWidth(), saveInfo.getOutputHeight());
        }
        // Clearing save mode makes the prepared handler and the completion listener treat this run
        // as playback. The seek with true is the same request seekAndPlay makes.
        player.stop();
        player.setTimeLine(timeLine);
        player.setSaveMode(false);
        player.prepareAsync();
        player.seekTo(seekTo, true);
    }


    public void start() {
        PlayerLog2.info(TAG, "start");
        if (player != null) {
            player.start();
        }
    }

    /**
     * Dispatches notifyStopBegin before the player's stop call and logs how long that call took in
     * milliseconds; with no player, nothing is dispatched.
     */
    public void stop() {
        PlayerLog2.info(TAG, "stop");
        if (player != null) {
            callback.notifyStopBegin();
            long startTime = System.currentTimeMillis();
            player.stop();
            long usedTime = System.currentTimeMillis() - startTime;
            PlayerLog2.info(TAG, "stop time=" + usedTime);
        } else {
            PlayerLog2.info(TAG, "mMTMVPlayer is null");
        }
    }

    public void pause() {
        PlayerLog2.info(TAG, "pause");
        if (player != null) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * With no target, or a target of neither queue type, the task is silently dropped.
     */
    public void postToRenderQueue(Runnable runnable) {

        if (previewTarget == null) {
            return;
        }

        if (previewTarget instanceof EditorRenderQueue) {
            ((EditorRenderQueue) previewTarget).post(runnable);
        }
        if (previewTarget instanceof FragmentBinder) {
            ((FragmentBinder) previewTarget).post(runnable);
        }
    }

    /**
     * Passes false as the second seek argument, whereas seekAndPlay and prepareSeekTo pass true.
     */
    public void seekTo(final long position) {
        if (player != null) {
            player.seekTo(position, false);
        }
    }

    public void seekAndPlay(final long position) {
        if (player != null) {
            player.seekTo(position, true);
        }
    }

    /**
     * A request made while the player is already in save mode is ignored. Otherwise playback
     * pauses, and unless a cover view is showing, the current frame is first captured and shown as
     * the cover before doSave runs on the main thread.
     */
    public void save2(final String savePath) {
        PlayerLog2.info(TAG, "save savePath:" + savePath);
        if (isSaveMode()) {
            PlayerLog2.info(TAG, "is saving, do nothing");
            return;
        }
        pause();

        if (firstFrameListener != null && firstFrameListener.isShowCoverView()) {
            doSave(savePath);
        } else {
            CoverBitmapListener listener = new CoverBitmapListener() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    PlayerLog2.info(TAG, "onGetFrame return in save() with bitmap=" + bitmap);

                    // A null bitmap, as when there is no preview target, skips the cover, but the
                    // save still goes ahead.
                    if (firstFrameListener != null) {
                        if (bitmap != null) {
                            firstFrameListener.showCoverView(bitmap);
                        }
                    }

                    //这里再延迟64ms开始保存
                    MainThread2.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doSave(savePath);
                        }
                    }, 64);
                }
            };

            getCurrentFrame(listener);
        }

    }

    /**
     * This step only prepares the export; the save-began listener starts the player, and the
     * save-ended listener may return it to preview.
     */
    private void doSave(String savePath) {
        PlayerLog2.info(TAG, "doSave");
        if (timeLine != null && player != null) {
            // stop also dispatches notifyStopBegin before the player is switched into save mode.
            stop();
            // A cancel of this save therefore reports -1 unless a hardware failure arrives during
            // it.
            fallbackMode = -1;
            player.setSaveMode(true);
            player.setVideSavePath(savePath);
            player.setTimeLine(timeLine);
            int outputBitrate = saveInfo.getOutputBitrate();
            if (outputBitrate > 0) {
                PlayerLog2.info(TAG, "set outputBitrate:" + outputBitrate);
                MTMVConfig.setVideoOutputBitrate(outputBitrate);
            }
            if (SystemUtils.isApi18OrLater) {
                boolean isHardWardSave = saveInfo.isHardWardSave();
                PlayerLog2.info(TAG, "isHardWardSave:" + isHardWardSave);
                player.setHardwareMode(isHardWardSave);
            }
            player.prepareAsync();
        }
    }

    /**
     * Stops the timer and drops the first-frame buffer and timeline. The player is nulled under
     * playerLock, so a running ProgressTask tick finishes first and later ticks return early.
     * Later calls that need the player then return early or report defaults.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void release() {
        PlayerLog2.info(TAG, "release");
        stopProgressTimer();
        releaseFirstFrameBuffer();

        if (player != null) {
            synchronized (playerLock) {
                player = null;
            }
        } else {
            PlayerLog2.info(TAG, "release mMTMVPlayer is null");
        }
        timeLine = null;
        this.player = null;
        PlayerLog2.info(TAG, "release success");
    }

    public void setLooping(boolean isLooping) {
        PlayerLog2.info(TAG, "setLooping:" + isLooping);
        // Stored in strategyInfo too, so the value is kept even when there is no player.
        strategyInfo.setLooping(isLooping);
        if (player != null) {
            player.setLooping(isLooping);
        } else {
            PlayerLog2.info(TAG, "mMTMVPlayer is null");
        }
    }

    public boolean isLooping() {
        if (player != null) {
            return player.isLooping();
        }
        return false;
    }

    public boolean isSaveMode() {
        if (player == null) {
            PlayerLog2.info(TAG, "isSaveMode, mMTMVPlayer is null ");
            return false;
        }
        return player.getSaveMode();
    }

    public long getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return -1;
    }

    /**
     * Clamped to the duration: a reported 10050 against a duration of 10000 returns 10000; -1
     * means there is no player.
     */
    public long getCurrentPosition() {
        if (player != null) {
            long curPos = player.getCurrentPosition();
            long duration = player.getDuration();
            if (curPos > duration) {
                curPos = duration;
            }
            return curPos;
        }
        return -1;
    }

    /**
     * A null listener is ignored, and a missing preview target yields null on the calling thread.
     * Otherwise the frame is read on the render queue and the listener runs on the main thread.
     */
    public void getCurrentFrame(final CoverBitmapListener listener) {
        if (listener == null) {
            return;
        }
        if (previewTarget == null) {
            listener.onBitmap(null);
            return;
        }
        postToRenderQueue(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = captureCurrentFrame();
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Runs on the render queue. Odd output sizes are rounded up to even, so 721 by 1281 becomes
     * 722 by 1282, with 722 × 1282 × 4 bytes for ARGB_8888.
     */
    private Bitmap captureCurrentFrame() {
        if (player == null) {
            return null;
        }
        int targetWidth = saveInfo.getOutputWidth();
        int targetHeight = saveInfo.getOutputHeight();

        if (targetWidth % 2 != 0) {
            targetWidth += 1;
        }
        if (targetHeight % 2 != 0) {
            targetHeight += 1;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(targetWidth * targetHeight * 4).order(ByteOrder.LITTLE_ENDIAN);
        player.getCurrentFrame(byteBuffer);
        Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        // Rewinding makes copyPixelsFromBuffer read from the start of the buffer.
        byteBuffer.rewind();
        bitmap.copyPixelsFromBuffer(byteBuffer);
        byteBuffer.clear();
        return bitmap;
    }

    /**
     * Each call adds another listener to the dispatcher.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void applyConfig(PlayListener callback) {
        //Set Listeners
        this.callback.addOnPlayListener(callback);
    }

    @Nullable
    private ByteBuffer getFirstFrameBuffer() {
        return firstFrameBuffer;
    }

    /**
     * Returns null when no buffer was allocated, or when creating or filling the bitmap throws,
     * for example if the buffer is too small for the output size.
     */
    @Nullable
    public Bitmap getFirstFrameCopy() {
        PlayerLog2.info(TAG, "getFirstFrameCopy");
        Bitmap bitmap = null;
        ByteBuffer firstFrameBuffer = getFirstFrameBuffer();
        if (firstFrameBuffer != null) {
            try {
                Bitmap copy = Bitmap.createBitmap(saveInfo.getOutputWidth(), saveInfo.getOutputHeight(), Bitmap.Config.ARGB_8888);
                firstFrameBuffer.rewind();
                copy.copyPixelsFromBuffer(firstFrameBuffer);
                bitmap = copy;
                PlayerLog2.info(TAG, "bitmap create success");
            } catch (Exception e) {
                PlayerLog2.error(TAG, e);
            }
        }

        return bitmap;
    }

    /**
     * The timer starts before the listeners are bound. The output frame rate is always set; the
     * bitrate is set only when positive.
     */
    private void init() {
        //start progress timer task
        startProgressTimer();
        //set looping
        setLooping(strategyInfo.isLooping());

        bindPlayerListeners();

        if (SystemUtils.isApi18OrLater) {
            boolean isHardWardSave = saveInfo.isHardWardSave();
            PlayerLog2.info(TAG, "isHardWardSave:" + isHardWardSave);
            player.setHardwareMode(isHardWardSave);
        }

        int outputBitrate = saveInfo.getOutputBitrate();
        if (outputBitrate > 0) {
            PlayerLog2.info(TAG, "set outputBitrate:" + outputBitrate);
            MTMVConfig.setVideoOutputBitrate(outputBitrate);
        }
        MTMVConfig.setVideoOutputFrameRate(saveInfo.getFps());
    }

    private void bindPlayerListeners() {
        player.setOnPreparedListener(new MTMVPlayer.PreparedListener() {
            @Override
            public void onPrepared(MTMVPlayer mtmvPlayer) {
                PlayerLog2.info(TAG, "MTMVPlayer.onPrepared");
                notifyPrepared();
            }
        });

        player.setOnCompletionListener(new MTMVPlayer.CompletionListener() {
            @Override
            public void onCompletion(MTMVPlayer mtmvPlayer) {
                PlayerLog2.info(TAG, "MTMVPlayer.onCompletion");
                // Completion during an export is not reported as end of playback; the save
                // listener reports the save's end instead.
                if (!mtmvPlayer.getSaveMode()) {
                    notifyCompletion();
                }
            }
        });

        player.setOnErrorListener(new MTMVPlayer.ErrorListener() {
            @Override
            public boolean onError(MTMVPlayer mtmvPlayer, int what, int extra) {
                PlayerLog2.warn(TAG, "MTMVPlayerManager.onError what:" + what + " extra:" + extra);
                switch (what) {
                    // Returning true marks the error as handled; the recorded code is what
                    // onSaveCanceled2 later passes to the dispatcher.
                    case MEDIA_SAVE_ERROR_HARDWARE_FAIL:
                        PlayerLog2.info(TAG, "MEDIA_SAVE_ERROR_HARDWARE_FAIL, try soft mode save");
                        fallbackMode = MEDIA_SAVE_ERROR_HARDWARE_FAIL;
                        return true;
                    case MEDIA_ERROR_OT:
                        return true;
                    default:
                        PlayerLog2.info(TAG, "not handled!");
                        return false;
                }
            }
        });

        player.setOnInfoListener(new MTMVPlayer.InfoListener() {
            @Override
            public boolean onInfo(MTMVPlayer mtmvPlayer, int what, int extra) {
                PlayerLog2.warn(TAG, "mMTMVPlayer.onInfo what:" + what + " extra:" + extra);
                switch (what) {
                    case MEDIA_INFO_AUDIO_RENDERING_START:
                        listenerEvent();
                        break;
                    case MEDIA_INFO_PREPARED:
                        // A prepare in save mode comes from doSave, so no auto-play or
                        // render-ready notification is sent; the separate onPrepared listener
                        // still fires in both modes.
                        boolean isSaveMode = player.getSaveMode();
                        boolean isAutoPlay = strategyInfo.isAutoPlay();
                        PlayerLog2.info(TAG, "isSaveMode : " + isSaveMode + " mIsAutoPlay:" + isAutoPlay);

                        // 如果是保存模式不触发播放回调
                        if (!isSaveMode) {
                            boolean isActivityPaused = isActivityPaused();
                            PlayerLog2.info(TAG, "prepared isActivityPaused:" + isActivityPaused);
                            if (isAutoPlay && !isActivityPaused) {
                                start();
                            }
                            // Sent whether or not playback was auto-started, and it also hides the
                            // cover view.
                            notifyPlayerViewRenderReady();
                        }

                        break;
                    case MEDIA_INFO_PLAYER_STATE:
                        dispatchPlayerState(extra);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });


        player.setOnSaveInfoListener(new MTMVPlayer.SaveInfoListener() {
            @Override
            public void onSaveBegan2(MTMVPlayer mtmvPlayer) {
                PlayerLog2.info(TAG, "MTMVPlayerManager.onSaveBegan");
                notifySaveBegan();

                // doSave only prepares the export, so the player is started here once the save has
                // begun.
                mtmvPlayer.start();
            }

            @Override
            public void onSaveEnded2(MTMVPlayer mtmvPlayer) {
                PlayerLog2.info(TAG, "MTMVPlayerManager.onSaveEnded");
                boolean isSavedAutoPrepared = strategyInfo.isSavedAutoPrepared();
                PlayerLog2.info(TAG, "isSavedAutoPrepared:" + isSavedAutoPrepared);
                // prepare runs before notifySaveEnded, so receivers see save mode already switched
                // off, unless no timeline is set.
                if (isSavedAutoPrepared) {
                    boolean isAutoPlay = strategyInfo.isAutoPlay();
                    prepare(isAutoPlay);
                }
                notifySaveEnded();
            }

            @Override
            public void onSaveCanceled2(MTMVPlayer mtmvPlayer) {
                PlayerLog2.info(TAG, "MTMVPlayerManager.onSaveCanceled");
                // Passes either -1 or the hardware failure code recorded by the error listener.
                notifySaveCanceled(fallbackMode);
            }

        });


        player.setOnSeekCompleteListener(new MTMVPlayer.SeekCompleteListener() {
            @Override
            public void onSeekComplete(MTMVPlayer mtmvPlayer) {
                notifySeekCompleted();
            }
        });

    }

    /**
     * Maps the extra value of a player-state event; other values are ignored.
     */
    private void dispatchPlayerState(int state) {

        switch (state) {
            case PLAYER_EVENT_ON_PAUSE:
                notifyPlaybackPaused();
                break;
            case PLAYER_EVENT_ON_RESUME:
                notifyPlaybackResumed();
                break;
            default:
                break;
        }
    }

    /**
     * Cancels any previous timer so only one runs. The first tick is immediate and later ticks
     * follow the strategy's interval, which java.util.Timer requires to be positive.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void startProgressTimer() {
        PlayerLog2.info(TAG, "scheduleProgressTimer");
        stopProgressTimer();
        progressTask = new ProgressTask();
        progressTimer = new Timer();
        progressTimer.schedule(progressTask, 0, strategyInfo.getUpdateProgressInterval());
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void stopProgressTimer() {
        PlayerLog2.info(TAG, "releaseProgressTimer");
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * 720 by 1280 gives 3,686,400 bytes. If allocation throws, the error is logged, the buffer
     * stays null and the player is given none.
     */
    private void refreshFirstFrameBuffer(int width, int height) {
        PlayerLog2.info(TAG, "refreshFirstFrameSaveBuffer width:" + width + " height:" + height);
        //清空缓存
        releaseFirstFrameBuffer();
        //创建缓存
        int size = width * height * 4;
        try {
            firstFrameBuffer = ByteBuffer.allocateDirect(size).order(ByteOrder.LITTLE_ENDIAN);
        } catch (Exception e) {
            PlayerLog2.error(TAG, e);
        }
        PlayerLog2.info(TAG, "mFirstFrameByteBuffer allocateDirect:" + firstFrameBuffer);
        if (firstFrameBuffer != null) {
            player.setFirstFrameSaveBuffer(firstFrameBuffer);
        }
    }

    private void releaseFirstFrameBuffer() {
        PlayerLog2.info(TAG, "releaseFirstFrameSaveBuffer");
        // clear only resets position and limit; the reference is dropped so the next refresh
        // allocates anew.
        if (firstFrameBuffer != null) {
            firstFrameBuffer.clear();
            firstFrameBuffer = null;
        }
    }

    private boolean isActivityPaused() {
        return activityPaused;
    }

    private void notifyPrepared() {
        callback.notifyPlayPrepared();
    }

    private void notifyPlaybackPaused() {
        callback.notifyPlayStart();
    }

    private void notifyPlaybackResumed() {
        callback.notifyPlayPause();
    }

    private void notifyCompletion() {
        callback.notifyPlayEnd();
    }

    private void listenerEvent() {
        if (playerListener != null) {
            playerListener.onEvent();
        }
    }


    private void notifySaveBegan() {
        callback.notifyPlayerSaveStart();
        // Reset after the start callback, so ProgressTask sends save progress for this export.
        saveFinished.set(false);
    }

    private void notifySaveEnded() {
        // Set before the completion callback, so a timer tick arriving meanwhile sends no more
        // save progress.
        saveFinished.set(true);
        callback.notifyPlayerSaveComplete();
    }

    private void notifySaveCanceled(int fallbackMode) {
        callback.notifyPlayerSaveFailed(fallbackMode);
    }

    private void notifyProgress(long cur, long duration) {
        callback.notifyPlayProgress(cur, duration);
    }

    @WorkerThread
    private void notifySaveProgress(long cur, long duration) {
        callback.notifyPlayerSaveProgress(cur, duration);
    }

    private void notifyPlayerViewRenderReady() {
        PlayerLog2.info(TAG, "notifyPlayerViewRenderReady");
        callback.notifyPlayerViewRenderReady();

        //hide cover view
        if (firstFrameListener != null) {
            // Removes the cover shown by save2 once the player view is ready to render.
            firstFrameListener.hideCoverView();
        }

    }

    private void notifySeekCompleted() {
        PlayerLog2.info(TAG, "notifyOnSeekCompleted");
        callback.notifySeekComplete();
    }


    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setSpeedConverter(SpeedTimeConverter converter) {
        this.speedConverter = converter;
    }


    /**
     * A tick sends nothing when the player is gone, its duration is 0, or it is not playing. In
     * save mode it sends save progress until saveFinished is set; otherwise it sends playback
     * progress with the position clamped.
     */
    class ProgressTask extends TimerTask {
        private ProgressTask() {
        }

        @Override
        public void run() {
            synchronized (playerLock) {
                if (player == null) {
                    PlayerLog2.warn(TAG, "SeekBarTask.run mMTMVPlayer == null");
                    return;
                }

                long duration = player.getDuration();
                if (duration == 0) {
                    PlayerLog2.warn(TAG, "SeekBarTask.run duration == 0! native is destroy?");
                    return;
                }

                if (!isPlaying()) {
                    return;
                }
                long cur = getCurrentPosition();
                if (player.getSaveMode()) {
                    if (saveFinished.get()) {
                        return;
                    }
                    notifySaveProgress(cur, duration);
                } else {
                    notifyProgress(cur, duration);
                }
            }
        }
    }

}
