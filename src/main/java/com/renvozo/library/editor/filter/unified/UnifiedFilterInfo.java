/*
 * Carries the data needed to apply one filter to a video: the plist file path and its directory,
 * filter and child ids, a strength percent, a start time and duration for animated filters, a
 * level and a dark-corner switch. Instances are built through the constructors and setters, or
 * rebuilt from a Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. The shader pointer list stays within the process, since writeToParcel
 * never writes it.
 */
package com.renvozo.library.editor.filter.unified;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RestrictTo;

import java.util.List;

/**
 * 处理视频所需要的滤镜信息,原始资源信息
 */
public class UnifiedFilterInfo implements Parcelable {
    private String mPlistFilePath;//滤镜文件路径
    private String mPlistDir;//plist资源所在目录
    private int mFilterId;
    private int mChildId;///保留字段
    /**
     * Instances built by a constructor start at full strength 1.0, while an instance rebuilt from
     * a Parcel takes the value that was sent.
     */
    private float mPercent = 1.0f;
    private long mRawStartPos;//只针对动图,默认0
    private long mRawDuration;//只针对动图,默认0
    private int mFilterLevel;//用来标记滤镜等级
    private boolean mIsEnableDarkCorner;//是否启动暗角,默认不启用
    /**
     * Left out of writeToParcel, so an instance created by CREATOR has this list null until
     * setShaderPointers is called.
     */
    private transient List<Long> mShaderPointers;//滤镜内部信息,用来数据传输交互

    public UnifiedFilterInfo(int filterId, int childId, String plistFilePath, String plistDir) {
        this.mFilterId = filterId;
        this.mChildId = childId;
        this.mPlistFilePath = plistFilePath;
        this.mPlistDir = plistDir;
    }

    /**
     * 参数均未使用,各字段保持默认值
     */
    public UnifiedFilterInfo(int filterId, String plistFilePath, String plistDir, int filterLevel,
                             String hashKey, String type, float percent) {
    }

    /**
     * 只保存childId,其余参数未使用
     */
    public UnifiedFilterInfo(int filterId, int childId, String plistFilePath, String plistDir,
                             int filterLevel, String hashKey, String type, float percent) {
        this.mChildId = childId;
    }

    public UnifiedFilterInfo(int filterId, String plistFilePath, String plistDir) {
        // Delegates with childId 0, and the other fields keep their defaults, e.g. percent 1.0 and
        // both raw times 0.
        this(filterId, 0, plistFilePath, plistDir);
    }

    public String getPlistDir() {
        return mPlistDir;
    }

    public void setPlistDir(String plistDir) {
        this.mPlistDir = plistDir;
    }

    public String getPlistFilePath() {
        return mPlistFilePath;
    }

    public void setPlistFilePath(String plistFilePath) {
        this.mPlistFilePath = plistFilePath;
    }

    public int getFilterId() {
        return mFilterId;
    }

    public void setFilterId(int filterId) {
        this.mFilterId = filterId;
    }

    public int getChildId() {
        return mChildId;
    }

    public void setChildId(int childId) {
        this.mChildId = childId;
    }

    public float getPercent() {
        return mPercent;
    }

    public void setPercent(float percent) {
        this.mPercent = percent;
    }

    public long getRawStartPos() {
        return mRawStartPos;
    }

    /**
     * 视频滤镜效果,动图滤镜的起始start时间
     */
    public void setRawStartPos(long rawStartPos) {
        this.mRawStartPos = rawStartPos;
    }

    public long getRawDuration() {
        return mRawDuration;
    }

    /**
     * 视频滤镜效果,动图滤镜的持续时间
     */
    public void setRawDuration(long rawDuration) {
        this.mRawDuration = rawDuration;
    }

    public int getFilterLevel() {
        return mFilterLevel;
    }

    public void setFilterLevel(int filterLevel) {
        this.mFilterLevel = filterLevel;
    }

    public boolean isEnableDarkCorner() {
        return mIsEnableDarkCorner;
    }

    public void setEnableDarkCorner(boolean enableDarkCorner) {
        this.mIsEnableDarkCorner = enableDarkCorner;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public List<Long> getShaderPointers() {
        return mShaderPointers;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list are seen through
     * getShaderPointers.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setShaderPointers(List<Long> shaderPointers) {
        this.mShaderPointers = shaderPointers;
    }

    protected UnifiedFilterInfo(Parcel in) {
        // Reads must follow writeToParcel exactly: directory, path, the two ids, percent, the two
        // raw times, level, then the flag. Swapping two reads of the same type would silently
        // exchange the values rather than fail.
        mPlistDir = in.readString();
        mPlistFilePath = in.readString();
        mFilterId = in.readInt();
        mChildId = in.readInt();
        mPercent = in.readFloat();
        mRawStartPos = in.readLong();
        mRawDuration = in.readLong();
        mFilterLevel = in.readInt();
        // Any non-zero byte is taken as true, and writeToParcel only ever writes 1 or 0.
        mIsEnableDarkCorner = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPlistDir);
        dest.writeString(mPlistFilePath);
        dest.writeInt(mFilterId);
        dest.writeInt(mChildId);
        dest.writeFloat(mPercent);
        dest.writeLong(mRawStartPos);
        dest.writeLong(mRawDuration);
        dest.writeInt(mFilterLevel);
        // The flag is encoded as one byte, 1 for true and 0 for false, matching the readByte check
        // in the Parcel constructor.
        dest.writeByte((byte) (mIsEnableDarkCorner ? 1 : 0));
    }

    public static final Parcelable.Creator<UnifiedFilterInfo> CREATOR = new Parcelable.Creator<UnifiedFilterInfo>() {
        @Override
        public UnifiedFilterInfo createFromParcel(Parcel in) {
            return new UnifiedFilterInfo(in);
        }

        @Override
        public UnifiedFilterInfo[] newArray(int size) {
            return new UnifiedFilterInfo[size];
        }
    };
}
