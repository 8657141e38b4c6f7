/*
 * A Parcelable holder of four crop box settings, set through its public fields. They are written
 * and read in one fixed order: padding, radius, ratio, then width.
 */
package com.renvozo.library.account.photocrop;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The crop box of AccountSdkPhotoCropActivity: padding, corner radius, width/height ratio and
 * border width.
 */
public class AccountSdkCropExtra implements Parcelable {
    public int mClipBoxPadding;
    public float mClipBoxRadius;
    public float mClipBoxRatio;
    public int mClipBoxWidth;

    /**
     * All fields start at zero until a caller sets them.
     */
    public AccountSdkCropExtra() {
    }

    /**
     * Must read in the same order as writeToParcel; changing one without the other shifts every
     * field.
     */
    protected AccountSdkCropExtra(Parcel in) {
        mClipBoxPadding = in.readInt();
        mClipBoxRadius = in.readFloat();
        mClipBoxRatio = in.readFloat();
        mClipBoxWidth = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mClipBoxPadding);
        dest.writeFloat(mClipBoxRadius);
        dest.writeFloat(mClipBoxRatio);
        dest.writeInt(mClipBoxWidth);
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors, so no content flags.
        return 0;
    }

    /**
     * Android rebuilds instances from a parcel through this field.
     */
    public static final Creator<AccountSdkCropExtra> CREATOR = new Creator<AccountSdkCropExtra>() {
        @Override
        public AccountSdkCropExtra createFromParcel(Parcel in) {
            return new AccountSdkCropExtra(in);
        }

        @Override
        public AccountSdkCropExtra[] newArray(int size) {
            return new AccountSdkCropExtra[size];
        }
    };
}
