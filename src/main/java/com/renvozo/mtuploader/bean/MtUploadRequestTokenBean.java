/*
 * Carries one request-server string across a Parcel; writeToParcel and the Parcel constructor move
 * just that string. The only constructor is the protected Parcel one, so instances come from
 * CREATOR.
 */
package com.renvozo.mtuploader.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How an upload asks for its token: a request server set here replaces the default token server.
 */
public class MtUploadRequestTokenBean implements Parcelable {
    private String requestServer;


    protected MtUploadRequestTokenBean(Parcel in) {
        // readString gives back null when writeString wrote null, so an unset server survives the
        // round trip as null.
        requestServer = in.readString();
    }

    public String getRequestServer() {
        return requestServer;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestServer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MtUploadRequestTokenBean> CREATOR = new Creator<MtUploadRequestTokenBean>() {
        @Override
        public MtUploadRequestTokenBean createFromParcel(Parcel in) {
            return new MtUploadRequestTokenBean(in);
        }

        @Override
        public MtUploadRequestTokenBean[] newArray(int size) {
            return new MtUploadRequestTokenBean[size];
        }
    };
}
