/*
 * Holds a watermark image's paths, size, centre, time window and flags, and moves them across a
 * Parcel. writeToParcel writes each field as a type-tagged value in a fixed order, and the Parcel
 * constructor reads them back in that same order. CREATOR connects the two for the Parcelable
 * framework.
 */
package com.renvozo.library.media.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A watermark image and its placement; Float.MAX_VALUE centres mean "not given".
 */
public class WaterMarkInfo implements Parcelable {
    private String imagePath;
    private String configPath;
    private int width;
    private int height;
    private float centerX = Float.MAX_VALUE;
    private float centerY = Float.MAX_VALUE;
    private long startTime;
    private long duration;
    private boolean alphaPremultiplied;
    /**
     * Starts true, so a new watermark is shown unless setVisible(false) is called.
     */
    private boolean visible = true;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getConfigPath() {
        return configPath;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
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

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean getIsAlphaPremultiplied() {
        return alphaPremultiplied;
    }

    public void setAlphaPremultiplied(boolean alphaPremultiplied) {
        this.alphaPremultiplied = alphaPremultiplied;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public WaterMarkInfo() {
    }

    /**
     * Must read in exactly the order writeToParcel writes. If a field is moved or added on one
     * side only, values land in the wrong fields, or a cast such as (Integer) meets a Float and
     * throws ClassCastException.
     */
    protected WaterMarkInfo(Parcel in) {
        // Each value is a String or a boxed primitive, which Parcel reads without loading classes,
        // so a null class loader is enough.
        imagePath = (String) in.readValue(null);
        configPath = (String) in.readValue(null);
        // The cast unboxes the value. It holds because writeToParcel always boxes a non-null
        // Integer into this slot.
        width = (Integer) in.readValue(null);
        height = (Integer) in.readValue(null);
        centerX = (Float) in.readValue(null);
        centerY = (Float) in.readValue(null);
        startTime = (Long) in.readValue(null);
        duration = (Long) in.readValue(null);
        alphaPremultiplied = (Boolean) in.readValue(null);
        visible = (Boolean) in.readValue(null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type. A null imagePath or configPath is written as a
        // null and read back as null, not as an empty string.
        dest.writeValue(imagePath);
        dest.writeValue(configPath);
        dest.writeValue(width);
        dest.writeValue(height);
        dest.writeValue(centerX);
        dest.writeValue(centerY);
        dest.writeValue(startTime);
        dest.writeValue(duration);
        dest.writeValue(alphaPremultiplied);
        dest.writeValue(visible);
    }

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * The Parcelable framework looks up this static field to rebuild instances; newArray gives
     * typed arrays of the requested size.
     */
    public static final Creator<WaterMarkInfo> CREATOR = new Creator<WaterMarkInfo>() {
        @Override
        public WaterMarkInfo createFromParcel(Parcel in) {
            return new WaterMarkInfo(in);
        }

        @Override
        public WaterMarkInfo[] newArray(int size) {
            return new WaterMarkInfo[size];
        }
    };
}
