/*
 * Describes a chosen filter by id, strength percent and level, and can be passed through a Parcel
 * with the three fields written and read in the same order.
 */
package com.renvozo.library.media.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RestrictTo;

public class Filter implements Parcelable {
    /**
     * Stored into the float field as -1.0f, and both the one-argument and no-argument constructors
     * leave this value in place.
     */
    private static final int DEFAULT_PERCENT = -1;
    public static final int DEFAULT_FILTER_LEVEL = 0;
    private int mFilterId = 0;
    private float mPercent = DEFAULT_PERCENT;//默认不强制设置
    /**
     * Starts at 0, the same value as DEFAULT_FILTER_LEVEL, and changes only through setFilterLevel
     * or a Parcel.
     */
    private int mFilterLevel;//用来标记滤镜等级

    public Filter() {

    }

    public Filter(int filterId, float percent) {
        mFilterId = filterId;
        mPercent = percent;
    }

    protected Filter(Parcel in) {
        // The order must mirror writeToParcel: id, then percent, then level.
        mFilterId = in.readInt();
        mPercent = in.readFloat();
        mFilterLevel = in.readInt();
    }

    public static final Creator<Filter> CREATOR = new Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel in) {
            return new Filter(in);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };

    public Filter(int filterId) {
        // Keeps percent at -1, e.g. new Filter(5) gives id 5, percent -1.0 and level 0.
        this(filterId, DEFAULT_PERCENT);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mFilterId);
        dest.writeFloat(mPercent);
        dest.writeInt(mFilterLevel);

    }

    public int getFilterId() {
        return mFilterId;
    }

    /**
     * 设置滤镜id
     *
     */
    public void setFilterId(int filterId) {
        mFilterId = filterId;
    }

    public float getPercent() {
        return mPercent;
    }

    /**
     * 设置滤镜百分比
     *
     */
    public void setPercent(float percent) {
        mPercent = percent;
    }

    /**
     * 返回滤镜等级
     *
     * @hide
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public int getFilterLevel() {
        return mFilterLevel;
    }

    /**
     * 设置滤镜等级
     *
     * @hide
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setFilterLevel(int mFilterLevel) {
        this.mFilterLevel = mFilterLevel;
    }
}
