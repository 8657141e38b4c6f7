/*
 * Carries a list of metadata objects plus two output-size ints, and moves them between processes
 * through Android's Parcelable. Callers build it with the no-arg constructor and addMetaData.
 * CREATOR rebuilds it through the protected Parcel constructor, which must read width, height and
 * then the list in the same order writeToParcel writes them.
 */
package com.renvozo.library.media.model.mv;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class BaseMVInfo implements Parcelable {
    private int mMVOutputWidth;
    private int mMVOutputHeight;

    @Deprecated
    public int getMVOutputWidth() {
        return mMVOutputWidth;
    }

    @Deprecated
    public void setMVOutputWidth(int MVOutputWidth) {
        this.mMVOutputWidth = MVOutputWidth;
    }

    @Deprecated
    public int getMVOutputHeight() {
        return mMVOutputHeight;
    }

    @Deprecated
    public void setMVOutputHeight(int MVOutputHeight) {
        this.mMVOutputHeight = MVOutputHeight;
    }

    /**
     * The list is final and created once, so the Parcel constructor can fill it in place with
     * readList instead of assigning a new list.
     */
    private final List<AbsMVMetadata> mAbsMVMetadataList = new ArrayList<>();

    public void addMetaData(AbsMVMetadata metaData) {
        // Null entries are dropped, so the list only ever holds non-null items.
        if (metaData == null){
            return ;
        }
        mAbsMVMetadataList.add(metaData);
    }

    /**
     * Returns the live internal list, not a copy, so changes made through it show up in later
     * writeToParcel calls.
     */
    @NonNull
    public List<AbsMVMetadata> getMetadata() {
        return mAbsMVMetadataList;
    }

    public BaseMVInfo() {
    }

    public static final Creator<BaseMVInfo> CREATOR = new Creator<BaseMVInfo>() {
        @Override
        public BaseMVInfo createFromParcel(Parcel source) {
            return readParcel(source);
        }

        @Override
        public BaseMVInfo[] newArray(int size) {
            return createArray(size);
        }

        public BaseMVInfo readParcel(Parcel source) {
            return new BaseMVInfo(source);
        }

        public BaseMVInfo[] createArray(int size) {
            return new BaseMVInfo[size];
        }
    };

    protected BaseMVInfo(Parcel in) {
        // The deprecated width and height still take the first two ints of the stream, so removing
        // them from only one side would shift where the list is read.
        mMVOutputWidth = in.readInt();
        mMVOutputHeight = in.readInt();
        in.readList(mAbsMVMetadataList, AbsMVMetadata.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMVOutputWidth);
        dest.writeInt(mMVOutputHeight);
        dest.writeList(mAbsMVMetadataList);
    }
}
