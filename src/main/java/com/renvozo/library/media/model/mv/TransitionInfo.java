/*
 * Holds an index, a type code and a list of path strings, and writes them to an Android Parcel and
 * reads them back in the order index, type, paths. The setter keeps the caller's list reference
 * rather than copying it.
 */
package com.renvozo.library.media.model.mv;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TransitionInfo implements Parcelable {

    private int mTransitionIndex;
    private int mTransitionType;
    private List<String> mMaterialPaths;

    public int getTransitionIndex() {
        return mTransitionIndex;
    }

    public void setTransitionIndex(int index) {
        mTransitionIndex = index;
    }

    public int getTransitionType() {
        return mTransitionType;
    }

    public void setTransitionType(int type) {
        mTransitionType = type;
    }

    public List<String> getMaterialPaths() {
        return mMaterialPaths;
    }

    /**
     * Stores the given reference as it is, so later edits the caller makes to that list change
     * this object too.
     */
    public void setMaterialPaths(List<String> materialPaths) {
        mMaterialPaths = materialPaths;
    }


    public static final Creator<TransitionInfo> CREATOR = new Creator<TransitionInfo>() {
        @Override
        public TransitionInfo createFromParcel(Parcel source) {
            return readParcel(source);
        }

        @Override
        public TransitionInfo[] newArray(int size) {
            return createArray(size);
        }

        public TransitionInfo readParcel(Parcel source) {
            return new TransitionInfo(source);
        }

        public TransitionInfo[] createArray(int size) {
            return new TransitionInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTransitionIndex);
        dest.writeInt(mTransitionType);
        // writeStringList accepts null, and createStringArrayList then yields null again, so a
        // missing path list survives the round trip as null rather than as an empty list.
        dest.writeStringList(mMaterialPaths);
    }

    public TransitionInfo() {
    }

    protected TransitionInfo(Parcel in) {
        mTransitionIndex = in.readInt();
        mTransitionType = in.readInt();
        mMaterialPaths = in.createStringArrayList();
    }
}
