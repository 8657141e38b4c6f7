/*
 * Holds the settings, size and listener wiring shared by media players, leaving playback itself to
 * subclasses through the abstract methods. PlayerBuilder collects options and in build picks
 * HardwareMediaPlayer or SoftwareMediaPlayer, pushes the options through the player's setters and
 * hands it the audio service. Subclasses report events through the notify methods, which forward
 * them to the listener; state 1 also requests audio focus, and play-state changes start or stop a
 * Timer that polls position for progress reports. Any audio focus change then calls pause.
 */
package unnamed;

import android.app.Application;
import android.media.AudioManager;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.view.Surface;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Package-visible fields are open for subclasses in this package to read and set directly.
 */
public abstract class AvPlayer implements AudioManager.OnAudioFocusChangeListener {
    PlayerListener listener = null;

    /**
     * Period of the progress Timer in milliseconds.
     */
    private int progressIntervalMs = 200;
    /**
     * Non-null only while a progress Timer is scheduled.
     */
    private Timer progressTimer;

    Application application;
    PlayerView controller = null;
    boolean pendingStart = false;
    boolean surfaceAvailable = false;
    boolean autoPlay = false;
    boolean looping = false;
    boolean progressEnabled = false;
    boolean exactSeek = true;
    boolean prepared = false;
    String sourcePath;

    /**
     * Collects options; only build reads them, and each setter returns the builder for chaining.
     */
    public static class PlayerBuilder {
        private Application application;
        private String sourcePath;
        private PlayerView controller;
        private boolean looping = false;
        private boolean useSystemPlayer;
        private boolean autoPlay = false;
        private float volume = 1.0f;
        private boolean progressEnabled = false;
        private float speed = 1.0f;
        private boolean hardwareDecode = false;
        private boolean focusEnabled = true;
        private int progressInterval = 200;

        public PlayerBuilder(@NonNull Application application) {
            this.application = application;
        }

        private PlayerBuilder() {
        }

        public PlayerBuilder setSourcePath(String sourcePath) {
            this.sourcePath = sourcePath;
            return this;
        }

        public PlayerBuilder setLooping(boolean looping) {
            this.looping = looping;
            return this;
        }

        public PlayerBuilder setUseSystemPlayer(boolean useSystemPlayer) {
            this.useSystemPlayer = useSystemPlayer;
            return this;
        }

        public PlayerBuilder setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public PlayerBuilder setVolume(float volume) {
            this.volume = volume;
            return this;
        }

        public PlayerBuilder setProgressEnabled(boolean progressEnabled) {
            this.progressEnabled = progressEnabled;
            return this;
        }

        public PlayerBuilder setSpeed(float speed) {
            this.speed = speed;
            return this;
        }

        public PlayerBuilder setController(PlayerView controller) {
            this.controller = controller;
            return this;
        }

        public PlayerBuilder setFocusEnabled(boolean focusEnabled) {
            this.focusEnabled = focusEnabled;
            return this;
        }

        public PlayerBuilder setProgressInterval(@IntRange(from = 50, to = 1000) int progressInterval) {
            this.progressInterval = progressInterval;
            return this;
        }

        /**
         * useSystemPlayer picks the subclass, and focusEnabled and hardwareDecode reach only the
         * software player's constructor. Every other option goes through the player's own setters
         * in the order below, after the application and data source.
         */
        public AvPlayer build() {
            AvPlayer avPlayer;
            if (useSystemPlayer) {
                avPlayer = new HardwareMediaPlayer();
            } else {
                avPlayer = new SoftwareMediaPlayer(focusEnabled, hardwareDecode);
            }

            avPlayer.setApplication(this.application);
            avPlayer.setDataSource(this.sourcePath);
            avPlayer.setController(controller);
            avPlayer.setAutoPlay(autoPlay);
            avPlayer.setLooping(looping);
            avPlayer.setSpeed(speed);
            avPlayer.setProgressEnabled(progressEnabled);
            avPlayer.setVolume(volume);
            avPlayer.setProgressInterval(progressInterval);

            // "audio" is the value of Context.AUDIO_SERVICE, so this is the AudioManager that
            // notifyStateChanged later uses for the focus request.
            AudioManager audioManager = (AudioManager) application.getSystemService("audio");
            avPlayer.setAudioManager(audioManager);

            return avPlayer;
        }
    }

    /**
     * Source size as set by subclasses; the display getters swap the two when isRotated is true.
     */
    int width;
    int height;
    private AudioManager audioManager;

    /**
     * With these cleared, later notifications reach no listener and state 1 no longer requests
     * audio focus.
     */
    public void release() {
        this.listener = null;
        this.controller = null;
        this.audioManager = null;
    }

    float playbackSpeed = 1.0f;

    /**
     * Does nothing when no timer is scheduled; Timer.cancel also ends that timer's thread.
     */
    void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    public void setAudioManager(AudioManager manager) {
        this.audioManager = manager;
    }

    /**
     * Any change, loss or gain, pauses; the focusChange value is not examined.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        pause();
    }

    /**
     * Methods run on whatever thread calls the matching notify method; onProgress from the
     * periodic task runs on the Timer's own thread.
     */
    public interface PlayerListener {
        void onPlayStateChanged(int state);

        void onProgress(int progress, long position);

        void onSeekComplete();

        void onRelease();

        void onStateChanged(int state);

        void onStart();

        void onPause4();

        void onStop();

        void onBufferingUpdate(int perent);

        void onCompletion();

        void onError();

        void onVideoFirstFrame();

        void onAudioFirstFrame();
    }

    public abstract void start();

    public abstract void setVolume(float volume);

    public abstract void seekTo(long ms);

    boolean audioDisabled = false;
    float volume = 1.0f;
    int videoRotation = 0;

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * A non-null view is linked back to this player through attachPlayer; null just clears the
     * reference.
     */
    public void setController(PlayerView controller) {
        this.controller = controller;
        if (controller != null) {
            controller.attachPlayer(this);
        }
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public static String toAssetUri(String assetsPath) {
        return "avplayer@assets://" + assetsPath;
    }

    public abstract void pause();

    public abstract void setSpeed(float speed);

    public abstract void setAutoPlay(boolean autoPlay);

    public abstract void setSurface(Surface surface);

    public abstract void setDataSource(String sourcePath);

    public abstract boolean isPlaying();

    public abstract void resetForPlay(boolean destroySurface);

    public abstract void requestForceRefresh();

    public abstract void setLooping(boolean enabled);

    public abstract long getDuration();

    public abstract long getCurrentPosition();

    public abstract boolean isRotated();

    public void setProgressEnabled(boolean enabled) {
        this.progressEnabled = enabled;
    }

    /**
     * Only timers created later use the new period; notifyPlayStateChanged recreates the timer on
     * every play-state change.
     */
    public void setProgressInterval(@IntRange(from = 50, to = 1000) int progressIntervalMs) {
        this.progressIntervalMs = progressIntervalMs;
    }

    public float getVideoRotation() {
        return videoRotation;
    }

    public void resetSurfaceAvailable() {
        this.surfaceAvailable = false;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * With isRotated true, a 1920x1080 source reports 1080 wide and 1920 high.
     */
    public int getDisplayWidth() {
        return isRotated() ? height : width;
    }

    public int getDisplayHeight() {
        return isRotated() ? width : height;
    }

    void notifySeekComplete(boolean exact) {
        if (listener != null) {
            listener.onSeekComplete();
        }
    }

    /**
     * State 1 requests lasting focus on the music stream with this player as focus listener,
     * before the listener hears of the state, so a later focus change reaches onAudioFocusChange.
     */
    void notifyStateChanged(int state) {
        if (state == 1) {
            if (audioManager != null) {
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                PlayerLog.log("AVPlayer", "requestAudioFocus");
            }
        }
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    /**
     * Every play-state change first cancels the running timer. With progress enabled, state 5
     * starts a new one and state 7 sends a single report of 100; other states, or progress
     * disabled, send no progress.
     */
    void notifyPlayStateChanged(final int state) {
        final boolean playing = state == 5;
        if (listener != null) {
            listener.onPlayStateChanged(state);
        }
        cancelProgressTimer();
        if (progressEnabled) {
            if (playing) {
                // report progress periodically while playing
                progressTimer = new Timer();
                // First run is immediate, then every progressIntervalMs; getCurrentPosition and
                // getDuration are called from the Timer thread.
                progressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            long currPos = getCurrentPosition();
                            long duration = getDuration();
                            // Integer percent clamped to 0..100: position 4500 of duration 9000
                            // gives 50; a duration of 0 or less gives 0.
                            int progress = (int) (duration > 0 ? 100 * currPos / duration : 0);
                            progress = progress < 0 ? 0 : progress;
                            progress = progress > 100 ? 100 : progress;
                            // The second argument is the current position.
                            listener.onProgress(progress, currPos);
                        }
                    }
                }, 0, progressIntervalMs);
            } else if (state == 7) {
                // Progress is reported as 100 whatever the current position.
                if (listener != null) {
                    long currPos = getCurrentPosition();
                    listener.onProgress(100, currPos);
                }
            }
        }
    }

    /**
     * Callback set that does nothing, for callers overriding only the methods they need.
     */
    public static class EmptyPlayerListener implements PlayerListener {

        @Override
        public void onPlayStateChanged(int state) {
        }

        @Override
        public void onProgress(int progress, long position) {
        }

        @Override
        public void onSeekComplete() {
        }

        @Override
        public void onRelease() {
        }

        @Override
        public void onStateChanged(int state) {
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onPause4() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onBufferingUpdate(int perent) {

        }

        @Override
        public void onCompletion() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onVideoFirstFrame() {
        }

        @Override
        public void onAudioFirstFrame() {
        }
    }

}
