/*
 * Holds the container ViewGroup and the display options for the player view, with plain getters
 * and setters. It has no parcel support, because it holds a live view reference.
 */
package com.renvozo.library.media.model;

/**
 * Where and how the player view is shown.
 */
public class PlayViewInfo {
    /**
     * A strong reference to the container, which stays reachable for as long as this object is.
     */
    private android.view.ViewGroup playViewContainer;
    private int playViewType;
    private int backgroundColor;
    private boolean enableNativeTouch;
    private boolean useImmersiveMode;
    /**
     * Starts at -1 rather than 0, while every other field starts at zero, false or null.
     */
    private int systemUiVisibility = -1;

    public android.view.ViewGroup getPlayViewContainer() {
        return playViewContainer;
    }

    public void setPlayViewContainer(android.view.ViewGroup playViewContainer) {
        this.playViewContainer = playViewContainer;
    }

    public int getPlayViewType() {
        return playViewType;
    }

    public void setPlayViewType(int playViewType) {
        this.playViewType = playViewType;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isEnableNativeTouch() {
        return enableNativeTouch;
    }

    public void setEnableNativeTouch(boolean enableNativeTouch) {
        this.enableNativeTouch = enableNativeTouch;
    }

    public boolean isUseImmersiveMode() {
        return useImmersiveMode;
    }

    public void setUseImmersiveMode(boolean useImmersiveMode) {
        this.useImmersiveMode = useImmersiveMode;
    }

    public int getSystemUiVisibility() {
        return systemUiVisibility;
    }

    public void setSystemUiVisibility(int systemUiVisibility) {
        this.systemUiVisibility = systemUiVisibility;
    }
}
