/*
 * A plain settings holder whose field initialisers are the defaults every new instance starts
 * with. Each setter stores its one value as given, without any check.
 */
package com.renvozo.library.media.model.startegy;

/**
 * How the player behaves: autoplay, looping, progress interval, first-frame grab, prepare after save.
 */
public class PlayerStrategyInfo {
    private boolean autoPlay = true;
    private boolean looping = true;
    /**
     * Starts at 50. setUpdateProgressInterval stores any value, including zero or a negative one.
     */
    private long updateProgressInterval = 50;
    /**
     * Off by default, unlike the other three flags here, which all start true.
     */
    private boolean needFirstFrameBitmap;
    private boolean savedAutoPrepared = true;

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public long getUpdateProgressInterval() {
        return updateProgressInterval;
    }

    public void setUpdateProgressInterval(long updateProgressInterval) {
        this.updateProgressInterval = updateProgressInterval;
    }

    public boolean isNeedFirstFrameBitmap() {
        return needFirstFrameBitmap;
    }

    public void setIsNeedFirstFrameBitmap(boolean needFirstFrameBitmap) {
        this.needFirstFrameBitmap = needFirstFrameBitmap;
    }

    public boolean isSavedAutoPrepared() {
        return savedAutoPrepared;
    }

    public void setSavedAutoPrepared(boolean savedAutoPrepared) {
        this.savedAutoPrepared = savedAutoPrepared;
    }
}
