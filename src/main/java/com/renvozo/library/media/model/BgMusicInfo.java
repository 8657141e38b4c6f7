/*
 * Stores how a background music track is placed under the video, with plain getters and setters
 * and no checks. Each field is written to a Parcel with writeValue and read back with readValue in
 * the same fixed order.
 */
package com.renvozo.library.media.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Background music laid under the video: file, source window, place on the timeline, speed, repeat.
 */
public class BgMusicInfo implements Parcelable {
    private String musicPath;
    private long startTime;
    private long duration;
    private long sourceStartTime;
    /**
     * The only field with a non-zero default. The other numbers start at 0, repeat at false and
     * the path at null.
     */
    private float speed = 1f;
    private boolean repeat;

    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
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

    public long getSourceStartTime() {
        return sourceStartTime;
    }

    public void setSourceStartTime(long sourceStartTime) {
        this.sourceStartTime = sourceStartTime;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public BgMusicInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field added must go in at
     * the same position in both methods, or later values are read into the wrong fields. The
     * primitive fields always write a non-null boxed value, so unboxing here never meets null.
     */
    protected BgMusicInfo(Parcel in) {
        musicPath = (String) in.readValue(null);
        startTime = (Long) in.readValue(null);
        duration = (Long) in.readValue(null);
        sourceStartTime = (Long) in.readValue(null);
        speed = (Float) in.readValue(null);
        repeat = (Boolean) in.readValue(null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(musicPath);
        dest.writeValue(startTime);
        dest.writeValue(duration);
        dest.writeValue(sourceStartTime);
        dest.writeValue(speed);
        dest.writeValue(repeat);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors to declare.
        return 0;
    }

    /**
     * Parcelable requires this static field to rebuild instances, through the protected
     * constructor.
     */
    public static final Creator<BgMusicInfo> CREATOR = new Creator<BgMusicInfo>() {
        @Override
        public BgMusicInfo createFromParcel(Parcel in) {
            return new BgMusicInfo(in);
        }

        @Override
        public BgMusicInfo[] newArray(int size) {
            return new BgMusicInfo[size];
        }
    };
}
