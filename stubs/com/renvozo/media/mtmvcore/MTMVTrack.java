// Stand-in for the native MTMV engine's com.renvozo.media.mtmvcore.MTMVTrack: a video or music
// clip from a file, its source window, speed and volume.
package com.renvozo.media.mtmvcore;

public class MTMVTrack extends MTITrack {
    final String path;
    final long fileStartTime;
    final boolean video;
    float speed = 1f;
    float volume = 1f;
    boolean repeat;
    int rotateAngle;

    private MTMVTrack(String path, long startPos, long duration, long fileStartTime, boolean video) {
        super(startPos, duration);
        this.path = path;
        this.fileStartTime = fileStartTime;
        this.video = video;
    }

    public static MTMVTrack CreateVideoTrack(String path, long startPos, long duration, long fileStartTime) {
        return new MTMVTrack(path, startPos, duration, fileStartTime, true);
    }

    public static MTMVTrack CreateMusicTrack(String path, long startPos, long duration, long fileStartTime) {
        return new MTMVTrack(path, startPos, duration, fileStartTime, false);
    }

    public String getPath() {
        return path;
    }

    public void setContentRotateAngle(int angle) {
        rotateAngle = angle;
    }

    public void setUV(float left, float right, float bottom, float top) {
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
