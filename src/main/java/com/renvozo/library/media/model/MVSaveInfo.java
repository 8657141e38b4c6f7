/*
 * Holds the output settings for saving an MV: width, height, bitrate, a hardware-encoding switch
 * and the frame rate, and can be sent through a Parcel. Width, height and bitrate stay 0 until
 * set. Encoding starts as hardware and the rate starts at 30 fps.
 */
package com.renvozo.library.media.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.PlayerLog2;

public class MVSaveInfo implements Parcelable {
    private static final String TAG = "MVSaveInfo";
    private int mOutputWidth;
    private int mOutputHeight;
    private int mOutputBitrate;
    private boolean mIsHardWardSave = true;
    private static final int DEFAULT_FPS = 30;
    private int mFps = DEFAULT_FPS;

    public MVSaveInfo() {
    }

    protected MVSaveInfo(Parcel in) {
        // Fields come back in writeToParcel's order: width, height, bitrate, the hardware flag
        // byte, then fps. The 30 fps default is replaced by the sent value.
        mOutputWidth = in.readInt();
        mOutputHeight = in.readInt();
        mOutputBitrate = in.readInt();
        mIsHardWardSave = in.readByte() != 0;
        mFps = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mOutputWidth);
        dest.writeInt(mOutputHeight);
        dest.writeInt(mOutputBitrate);
        // The flag goes as one byte, 1 or 0, and is read back as true for any non-zero byte.
        dest.writeByte((byte) (mIsHardWardSave ? 1 : 0));
        dest.writeInt(mFps);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MVSaveInfo> CREATOR = new Parcelable.Creator<MVSaveInfo>() {
        @Override
        public MVSaveInfo createFromParcel(Parcel in) {
            return new MVSaveInfo(in);
        }

        @Override
        public MVSaveInfo[] newArray(int size) {
            return new MVSaveInfo[size];
        }
    };

    public void setOutputBitrate(int outputBitrate) {
        mOutputBitrate = outputBitrate;
    }

    public int getOutputBitrate() {
        return mOutputBitrate;
    }

    public int getOutputWidth() {
        return mOutputWidth;
    }

    /**
     * 设置输出视频的宽度
     *
     */
    public void setOutputWidth(int outputWidth) {
        this.mOutputWidth = outputWidth;
    }

    public int getOutputHeight() {
        return mOutputHeight;
    }

    /**
     * 设置输出视频的高度
     *
     */
    public void setOutputHeight(int outputHeight) {
        this.mOutputHeight = outputHeight;
    }

    public boolean isHardWardSave() {
        return mIsHardWardSave;
    }

    /**
     * 设置是否是硬件编码
     * 1.(默认ture编码方式是硬编码)
     *
     */
    public void setIsHardWardSave(boolean isHardWardSave) {
        this.mIsHardWardSave = isHardWardSave;
    }

    /**
     * 设置MV编码帧率
     */
    public void setFps(int fps) {
        // Logs each requested rate, then stores it unchanged. No range check is made, so 0 or a
        // negative value is kept as given.
        PlayerLog2.info(TAG, "setFPS:" + fps);
        this.mFps = fps;
    }

    public int getFps() {
        return mFps;
    }
}
