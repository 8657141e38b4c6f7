/*
 * Describes one video source as an AbsMVMetadata entry: path, source start time and duration,
 * size, rotation, an optional clip rectangle, two volume levels and a speed factor. It parcels the
 * parent's state first through super, then its own fields. The Parcel constructor reads them back
 * in that exact sequence, so the writer and the reader must change together. The clip rectangle is
 * copied both when it is set and when it is read.
 */
package com.renvozo.library.media.model.mv;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.FloatRange;

public class VideoMetadata extends AbsMVMetadata implements Parcelable {
    private String mPath;
    /**
     * -1 is the value before any setDuration call; reading from a Parcel replaces it with whatever
     * was written.
     */
    private long mDuration = -1;
    private long mSourceStartTime;
    private int mWidth;
    private int mHeight;
    private int mRotateAngle;
    private Rect mClipRect;
    /**
     * Both volumes and the speed default to 1f, and neither VideoMetadata(String) nor the no-arg
     * constructor changes them.
     */
    private float mVideoOrigVolume = 1f;
    private float mVideoVolume = 1f;
    private float mSpeed = 1f;

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public long getSourceStartTime() {
        return mSourceStartTime;
    }

    public void setSourceStartTime(long sourceStartTime) {
        this.mSourceStartTime = sourceStartTime;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getRotateAngle() {
        return mRotateAngle;
    }

    public void setRotateAngle(int rotateAngle) {
        this.mRotateAngle = rotateAngle;
    }

    public Rect getClipRect() {
        // Returns a fresh Rect on each call, so callers can change the result without affecting
        // this object; returns null when no rectangle was ever set.
        return mClipRect == null ? null : new Rect(mClipRect);
    }

    public void setClipRect(Rect clipRect) {
        // Copies the values into a new Rect instead of keeping the caller's instance, so later
        // changes to that instance have no effect here.
        mClipRect = new Rect();
        mClipRect.set(clipRect);
    }

    public float getmVideoOrigVolume() {
        return mVideoOrigVolume;
    }

    public void setVideoOrigVolume(float videoOrigVolume) {
        mVideoOrigVolume = videoOrigVolume;
    }

    /**
     * The range annotation only guides lint; setVideoVolume stores any float as given.
     */
    public @FloatRange(from = 0, to = 1)
    float getVideoVolume() {
        return mVideoVolume;
    }

    public void setVideoVolume(float videoVolume) {
        mVideoVolume = videoVolume;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    public static final Creator<VideoMetadata> CREATOR = new Creator<VideoMetadata>() {
        @Override
        public VideoMetadata createFromParcel(Parcel source) {
            return readParcel(source);
        }

        @Override
        public VideoMetadata[] newArray(int size) {
            return createArray(size);
        }

        public VideoMetadata readParcel(Parcel source) {
            return new VideoMetadata(source);
        }

        public VideoMetadata[] createArray(int size) {
            return new VideoMetadata[size];
        }
    };

    public VideoMetadata() {
    }

    protected VideoMetadata(Parcel in) {
        super(in);
        mPath = in.readString();
        // The source start time comes before the duration here, matching the writer rather than
        // the order the fields are declared in.
        mSourceStartTime = in.readLong();
        mDuration = in.readLong();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mRotateAngle = in.readInt();
        // readParcelable returns null when writeParcelable was given null, so an unset clip
        // rectangle stays null.
        mClipRect = in.readParcelable(Rect.class.getClassLoader());
        // Speed is read last, after the two volumes.
        mVideoVolume = in.readFloat();
        mVideoOrigVolume = in.readFloat();
        mSpeed = in.readFloat();
    }

    public VideoMetadata(String path) {
        this.mPath = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mPath);
        dest.writeLong(mSourceStartTime);
        dest.writeLong(mDuration);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mRotateAngle);
        dest.writeParcelable(mClipRect, flags);
        dest.writeFloat(mVideoVolume);
        // getmVideoOrigVolume returns the field directly, so this writes the same value the
        // constructor reads as the second of the three floats.
        dest.writeFloat(getmVideoOrigVolume());
        dest.writeFloat(mSpeed);
    }
}
