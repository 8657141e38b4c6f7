// Stand-in for the native MTMV engine's com.renvozo.media.mtmvcore.MTMVConfig: the global output
// settings (size, bitrates, frame rate, log level).
package com.renvozo.media.mtmvcore;

public class MTMVConfig {
    private static int mvWidth, mvHeight;
    private static long videoBitrate = 4_000_000L;
    private static long audioBitrate = 128_000L;
    private static int frameRate = 30;
    private static float crf = 23f;
    private static int logLevel;

    public static void setMVSize(int width, int height) {
        mvWidth = width;
        mvHeight = height;
    }

    public static int getMVSizeWidth() {
        return mvWidth;
    }

    public static int getMVSizeHeight() {
        return mvHeight;
    }

    public static void setVideoOutputBitrate(long bitrate) {
        videoBitrate = bitrate;
    }

    public static long getVideoOutputBitrate() {
        return videoBitrate;
    }

    public static long getAudioOutputBitrate() {
        return audioBitrate;
    }

    public static void setVideoOutputFrameRate(int fps) {
        frameRate = fps;
    }

    public static int getVideoOutputFrameRate() {
        return frameRate;
    }

    public static void setVideoCRF(float value) {
        crf = value;
    }

    public static float getVideoCRF() {
        return crf;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
