/*
 * Confines playback of the attached MVEditor's player to a window from startTime to endTime. Once
 * attached, it hands its listener to the player. On each progress tick past the end, it seeks back
 * to the start when looping is on and pauses otherwise; a tick before the start seeks forward to
 * it. start() applies the same check before starting, and the end callback restarts playback when
 * looping. The window is off while either bound is -1.
 */
package unnamed;

public class PlayDurationPlayerComponent extends PlayerComponent {
    private final int sourceId = -1;
    private long startTime = -1;
    private long endTime = -1;
    private boolean looping;

    private MVPlayerController mvPlayer;
    private PlaybackListener playbackListener = new PlaybackListener();

    @Override
    protected void onPlayerAttached(MVEditor player) {
        super.onPlayerAttached(player);
        initMVPlayer();
    }

    private void initMVPlayer() {
        PlayerLog2.info("PlayDurationPlayerComponent", "initMVPlayer");
        mvPlayer = getPlayer().getPlayer();
        // The player's own looping flag is only checked and warned about, never changed here.
        if (mvPlayer.isLooping()) {
            PlayerLog2.warn("PlayDurationPlayerComponent", "onAttachEditor error!, mvPlayer#isLoop() is true, the value must be set to false");
        }

        mvPlayer.applyConfig(playbackListener);
    }

    class PlaybackListener implements PlayListener {

        private PlaybackListener() {
        }

        @Override
        public void onPlayPrepared() {

        }

        @Override
        public void onPlayStart() {

        }

        @Override
        public void onPlayPause() {

        }

        @Override
        public void onPlayEnd() {
            // Restarts through start(), which first moves an out-of-window position back to
            // startTime.
            boolean mIsLoopPlay = isLooping();
            PlayerLog2.info("PlayDurationPlayerComponent", "onPlayEnd mIsLoopPlay: " + mIsLoopPlay);
            if (mIsLoopPlay) {
                start();
            }
        }

        @Override
        public void onPlayProgress(long currPos, long duration) {
            // Without both bounds set, progress is ignored and playback runs unclipped.
            if (!isDurationValid()) {
                return;
            }

            // Ticks at or past the full duration are skipped, leaving that case to onPlayEnd.
            if (currPos >= duration) {
                PlayerLog2.info("PlayDurationPlayerComponent", "currPos is end pos : " + currPos);
                return;
            }

            // With a window of 2000..5000, a tick at 5000 seeks to 2000 when looping or pauses a
            // playing player, a tick at 1500 seeks to 2000, and a tick at 3000 changes nothing.
            if (endTime <= currPos) {
                boolean realLoop = looping;
                PlayerLog2.info("PlayDurationPlayerComponent", "play to the end of clipping. isLooping:" + realLoop);
                if (realLoop) {
                    mvPlayer.seekAndPlay(startTime);
                } else {
                    if (mvPlayer.isPlaying()) {
                        mvPlayer.pause();
                    }
                }
            } else if (startTime > currPos) {
                PlayerLog2.info("PlayDurationPlayerComponent", "play to the start of clipping.");
                mvPlayer.seekAndPlay(startTime);
            }
        }
    }

    public void setPlayDuration(long startTime, long endTime) {
        PlayerLog2.warn("PlayDurationPlayerComponent", "setPlayDuration startTime:" + startTime + " endTime:" + endTime);
        // Negative starts are clamped, so -500 becomes 0. endTime is stored as given, and passing
        // -1 for it turns the window off.
        if (startTime < 0) {
            PlayerLog2.warn("PlayDurationPlayerComponent", "setPlayDuration startTime less than zero, set value zero!");
            startTime = 0;
        }
        this.startTime = startTime;
        this.endTime = endTime;
    }


    /**
     * 设置是否循环播放
     */
    public void setLooping(boolean looping) {
        PlayerLog2.info("PlayDurationPlayerComponent", "setLooping:" + looping);
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    private boolean isDurationValid() {
        return !(endTime == -1 || startTime == -1);
    }

    public void start() {
        PlayerLog2.info("PlayDurationPlayerComponent", "start");
        // Nothing happens before attachment, because mvPlayer stays null until onPlayerAttached
        // runs.
        if (mvPlayer != null) {
            checkPreStartPlayStatus();
            mvPlayer.start();
        }
    }

    private void checkPreStartPlayStatus() {
        PlayerLog2.info("PlayDurationPlayerComponent", "checkPreStartPlayStatus");
        boolean isDurationValid = isDurationValid();
        // An out-of-window position is moved with seekAndPlay before the player's start call. The
        // end bound counts as outside, so 5000 in 2000..5000 restarts from 2000, while 3000 is
        // kept.
        long currentPos = mvPlayer.getCurrentPosition();
        PlayerLog2.info("PlayDurationPlayerComponent", "isDurationValid:" + isDurationValid + " currentPos:" + currentPos);
        if (isDurationValid) {
            if (currentPos >= endTime) {
                PlayerLog2.info("PlayDurationPlayerComponent", "checkPreStartPlayStatus ,current pos is end, restart from " + startTime);
                mvPlayer.seekAndPlay(startTime);
            } else if (currentPos < startTime) {
                PlayerLog2.info("PlayDurationPlayerComponent", "checkPreStartPlayStatus ,current pos is less than cut start pos, restart to " + startTime);
                mvPlayer.seekAndPlay(startTime);
            } else {
                PlayerLog2.info("PlayDurationPlayerComponent", "restart");
            }
        }
    }

}
