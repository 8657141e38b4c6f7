// Stand-in for the native MTMV engine's com.renvozo.media.mtmvcore.MTSubtitle: a text image shown
// over a time window.
package com.renvozo.media.mtmvcore;

public class MTSubtitle extends MTITrack {
    String textFile;
    final String plistFile;
    int textColor;
    float alpha = 1f;

    public MTSubtitle(String textFile, String plistFile, long startPos, long duration) {
        super(startPos, duration);
        this.textFile = textFile;
        this.plistFile = plistFile;
    }

    public void updateText(String textFile) {
        this.textFile = textFile;
    }

    public void setTextUseColor(boolean use) {
    }

    public void setTextAlphaPremultiplied(boolean premultiplied) {
    }

    public void setScale(float x, float y) {
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setFlip(int flag) {
    }

    public void setTextColor(int r, int g, int b) {
        textColor = 0xff000000 | (r << 16) | (g << 8) | b;
    }

    public void setTextWidthAndHeight(int width, int height) {
        setWidthAndHeight(width, height);
    }

    public void setRotateAngle(float angle) {
    }
}
