/*
 * Holds a mask image path, its pixel size and its time window, with plain getters and setters. It
 * moves across a Parcel by writing each value with writeValue and reading it back with readValue
 * in the same fixed order.
 */
package com.renvozo.library.media.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A mask image shown over the video for a time window.
 */
public class VideoMaskInfo implements Parcelable {
    private String maskPath;
    /**
     * Width and height start at 0, and nothing checks that they are positive.
     */
    private int width;
    private int height;
    private long startTime;
    private long duration;

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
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

    public VideoMaskInfo() {
    }

    /**
     * Reads the five values in exactly the order writeToParcel writes them. The Integer and Long
     * casts unbox values that are always written non-null, while a null path comes back as null.
     */
    protected VideoMaskInfo(Parcel in) {
        maskPath = (String) in.readValue(null);
        width = (Integer) in.readValue(null);
        height = (Integer) in.readValue(null);
        startTime = (Long) in.readValue(null);
        duration = (Long) in.readValue(null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each primitive is boxed and written with its own type tag before the value.
        dest.writeValue(maskPath);
        dest.writeValue(width);
        dest.writeValue(height);
        dest.writeValue(startTime);
        dest.writeValue(duration);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are held.
        return 0;
    }

    /**
     * Parcelable requires this static field to rebuild instances through the protected
     * constructor.
     */
    public static final Creator<VideoMaskInfo> CREATOR = new Creator<VideoMaskInfo>() {
        @Override
        public VideoMaskInfo createFromParcel(Parcel in) {
            return new VideoMaskInfo(in);
        }

        @Override
        public VideoMaskInfo[] newArray(int size) {
            return new VideoMaskInfo[size];
        }
    };
}
