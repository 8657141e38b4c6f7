// Stand-in for the native MTMV engine's com.renvozo.media.mtmvcore.MTWatermark: an image laid over
// the video for a time window.
package com.renvozo.media.mtmvcore;

public class MTWatermark extends MTITrack {
    final String imagePath;

    private MTWatermark(String imagePath, int width, int height) {
        super(0, Long.MAX_VALUE);
        this.imagePath = imagePath;
        setWidthAndHeight(width, height);
    }

    public static MTWatermark WatermarkWithImagePath(String imagePath, int width, int height, String configPath) {
        return new MTWatermark(imagePath, width, height);
    }

    public static MTWatermark WatermarkWithImagePath(String imagePath) {
        return new MTWatermark(imagePath, 0, 0);
    }

    public void setAlphaPremultiplied(boolean premultiplied) {
    }
}
