/*
 * Describes one subtitle. The constructor requires its text file, plist file, start position and
 * duration, and every other value falls back to a default. Scales and alpha default to 1, visible
 * to true, and layout, colour, flip and animation-type fields to -1. setTextWidthAndHeight and
 * setCenter set a pair of fields at once, and the rest are plain accessors with no checks or
 * parcel support.
 */
package com.renvozo.library.media.model;

/**
 * A subtitle: its text image, time window, look and animations; -1 marks a value not set.
 */
public class SubtitleInfo {
    private String textFile;
    private String plistFile;
    private long startPos;
    private long duration;
    /**
     * The only boolean that starts true. The two text flags below start false.
     */
    private boolean visible = true;
    private boolean textUseColor;
    private boolean textAlphaPremultiplied;
    /**
     * scaleX, scaleY and alpha all start at 1f, unlike the -1 defaults that follow.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float alpha = 1f;
    /**
     * Flip flag, colour, width, height, centre and rotation all start at -1.
     */
    private int flipFlag = -1;
    private int textColor = -1;
    private int textWidth = -1;
    private int textHeight = -1;
    private float centerX = -1;
    private float centerY = -1;
    private float rotateAngle = -1;
    /**
     * Animation start times and durations start at 0, while the two animation types start at -1.
     */
    private long inAnimationStartTime;
    private long inAnimationDuration;
    private int inAnimationType = -1;
    private long outAnimationStartTime;
    private long outAnimationDuration;
    private int outAnimationType = -1;
    /**
     * Stays null unless set, and it is not part of the constructor.
     */
    private String textEffectMaterialPath;

    /**
     * Sets only the four required values, leaving every other field at its declared default.
     */
    public SubtitleInfo(String textFile, String plistFile, long startPos, long duration) {
        this.textFile = textFile;
        this.plistFile = plistFile;
        this.startPos = startPos;
        this.duration = duration;
    }

    /**
     * Does the same as calling setTextWidth and then setTextHeight, so both fields change
     * together.
     */
    public void setTextWidthAndHeight(int textWidth, int textHeight) {
        this.textWidth = textWidth;
        this.textHeight = textHeight;
    }

    /**
     * Does the same as setCenterX followed by setCenterY.
     */
    public void setCenter(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public String getTextFile() {
        return textFile;
    }

    public void setTextFile(String textFile) {
        this.textFile = textFile;
    }

    public String getPlistFile() {
        return plistFile;
    }

    public void setPlistFile(String plistFile) {
        this.plistFile = plistFile;
    }

    public long getStartPos() {
        return startPos;
    }

    public void setStartPos(long startPos) {
        this.startPos = startPos;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getTextUseColor() {
        return textUseColor;
    }

    public void setTextUseColor(boolean textUseColor) {
        this.textUseColor = textUseColor;
    }

    public boolean getTextAlphaPremultiplied() {
        return textAlphaPremultiplied;
    }

    public void setTextAlphaPremultiplied(boolean textAlphaPremultiplied) {
        this.textAlphaPremultiplied = textAlphaPremultiplied;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public int getFlipFlag() {
        return flipFlag;
    }

    public void setFlipFlag(int flipFlag) {
        this.flipFlag = flipFlag;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextWidth() {
        return textWidth;
    }

    public void setTextWidth(int textWidth) {
        this.textWidth = textWidth;
    }

    public int getTextHeight() {
        return textHeight;
    }

    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public long getInAnimationStartTime() {
        return inAnimationStartTime;
    }

    public void setInAnimationStartTime(long inAnimationStartTime) {
        this.inAnimationStartTime = inAnimationStartTime;
    }

    public long getInAnimationDuration() {
        return inAnimationDuration;
    }

    public void setInAnimationDuration(long inAnimationDuration) {
        this.inAnimationDuration = inAnimationDuration;
    }

    public int getInAnimationType() {
        return inAnimationType;
    }

    public void setInAnimationType(int inAnimationType) {
        this.inAnimationType = inAnimationType;
    }

    public long getOutAnimationStartTime() {
        return outAnimationStartTime;
    }

    public void setOutAnimationStartTime(long outAnimationStartTime) {
        this.outAnimationStartTime = outAnimationStartTime;
    }

    public long getOutAnimationDuration() {
        return outAnimationDuration;
    }

    public void setOutAnimationDuration(long outAnimationDuration) {
        this.outAnimationDuration = outAnimationDuration;
    }

    public int getOutAnimationType() {
        return outAnimationType;
    }

    public void setOutAnimationType(int outAnimationType) {
        this.outAnimationType = outAnimationType;
    }

    public String getTextEffectMaterialPath() {
        return textEffectMaterialPath;
    }

    public void setTextEffectMaterialPath(String textEffectMaterialPath) {
        this.textEffectMaterialPath = textEffectMaterialPath;
    }
}
