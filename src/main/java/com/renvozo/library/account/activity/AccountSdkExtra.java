/*
 * Carries the launch options for the account web page between activities as a Parcelable.
 * writeToParcel and the Parcel constructor must list the same fields in the same order.
 */
package com.renvozo.library.account.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.webview.utils.MTCommandWebH5Utils;

public class AccountSdkExtra implements Parcelable {

    public String baseUrl;
    public String url;

    public boolean mIsLocalUrl;
    public String mLocalModular;
    public String mLocalModularAssetsPath;

    /**
     * -1 is the value used when no account is set.
     */
    public int mAccountId = -1;
    // app是否重新设置设置MTAppClientInfo
    public boolean mIsInitMTAppClientInfo = true;
    public String mCurClientId;
    // 不需要展示界面，使用透明activity
    public boolean mIsInvisibleActivity = false;
    // 该账户登出需要通知服务器
    public boolean mIsNoticeLogout = true;

    public AccountSdkExtra(String clientId) {
		mCurClientId = clientId;
        // By default the base URL is the index.html page of the MTAccountWebUI module.
        baseUrl = getAccountLocalBaseUrl();
    }

    protected AccountSdkExtra(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them. Each boolean travels
        // as a byte, and any non-zero byte means true.
        mAccountId = in.readInt();

        baseUrl = in.readString();
        url = in.readString();

        mIsLocalUrl = in.readByte() != 0;
        mLocalModular = in.readString();
        mLocalModularAssetsPath = in.readString();

        mIsInitMTAppClientInfo = in.readByte() != 0;
        mCurClientId = in.readString();
        mIsInvisibleActivity = in.readByte() != 0;
        mIsNoticeLogout = in.readByte() != 0;
    }

    public static String getAccountLocalBaseUrl(){
        return MTCommandWebH5Utils.getAbsoluteIndexPath("MTAccountWebUI", "index.html");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract for the Parcel constructor; adding a field means
        // adding it at the same position in both places.
        dest.writeInt(mAccountId);

        dest.writeString(baseUrl);
        dest.writeString(url);

        dest.writeByte((byte) (mIsLocalUrl ? 1 : 0));
        dest.writeString(mLocalModular);
        dest.writeString(mLocalModularAssetsPath);

        dest.writeByte((byte) (mIsInitMTAppClientInfo ? 1 : 0));
        dest.writeString(mCurClientId);
        dest.writeByte((byte) (mIsInvisibleActivity ? 1 : 0));
        dest.writeByte((byte) (mIsNoticeLogout ? 1 : 0));
    }

    public static final Parcelable.Creator<AccountSdkExtra> CREATOR = new Parcelable.Creator<AccountSdkExtra>() {
		@Override
		public AccountSdkExtra createFromParcel(Parcel in) {
			return new AccountSdkExtra(in);
		}

		@Override
		public AccountSdkExtra[] newArray(int size) {
			return new AccountSdkExtra[size];
		}
	};
}
