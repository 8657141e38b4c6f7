/*
 * Carries the base URL and the platform name for the bind page as a Parcelable. The base URL
 * defaults to the MTAccountWebUI index page.
 */
package com.renvozo.library.account.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.webview.utils.MTCommandWebH5Utils;

/**
 * 绑定界面展示界面
 */
public class AccountSdkPlatExtra implements Parcelable {

    public String baseUrl;
    public String platFormName;//平台名称

    public AccountSdkPlatExtra() {
        baseUrl = MTCommandWebH5Utils.getAbsoluteIndexPath("MTAccountWebUI", "index.html");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeString(baseUrl);
        dest.writeString(platFormName);
    }

    protected AccountSdkPlatExtra(Parcel in) {
        // Fields are read in the same order writeToParcel writes them.
        baseUrl = in.readString();
        platFormName = in.readString();
    }

    public static final Parcelable.Creator<AccountSdkPlatExtra> CREATOR = new Parcelable.Creator<AccountSdkPlatExtra>() {
		@Override
        public AccountSdkPlatExtra createFromParcel(Parcel in) {
            return new AccountSdkPlatExtra(in);
        }

        @Override
        public AccountSdkPlatExtra[] newArray(int size) {
            return new AccountSdkPlatExtra[size];
        }
    };
}
