/*
 * Describes one upload task: file path and type, access token, retry counters, upload key, client
 * id and token data, plus a listener and an uploader reference. The Parcel constructor reads back,
 * in the same fixed order, only the fields that writeToParcel writes. The listener, token bean,
 * uploader and get-token fail count are not parcelled, so a bean rebuilt from a Parcel has them
 * null or 0. Equality depends on client id, upload key and id, while hashing uses the id alone.
 */
package com.renvozo.mtuploader.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import unnamed.MtUploader;
import unnamed.UploadListener;

/**
 * 上传任务实体类
 */
public class MtUploadBean implements Parcelable {
    /**
     * The two path-based constructors set this to the file path, and the listener constructor
     * leaves it null. A bean with a null id can then equal only itself, since equals rejects a
     * null id on the other bean and a non-null id never equals null.
     */
    private String mId;
    private String mClientId;
    private String mUploadKey;
    private String mFile;
    private String mFileType;
    private int mFailCount;
    private String mAccessToken;
    private UploadListener mCallback;
    private String mSuffix;
    /**
     * Separate from mFailCount, starts at 0 and is not parcelled, so it resets when the bean
     * crosses a Parcel.
     */
    private int mGetTokenFailCount;
    private MtUploadRequestTokenBean mUploadRequestTokenBean;

    //不要手动给mTokenBean赋值，否则你会后悔的
    private MtTokenBean mTokenBean;
    private MtUploader mMtUploader;

    public MtUploadBean() {
    }

    /**
     * @param mAccessToken     token
     * @param originExportPath 文件路径
     * @param mFailCount       失败次数
     */
    public MtUploadBean(String mAccessToken, String originExportPath, String fileType, int mFailCount) {
        this.mAccessToken = mAccessToken;
        this.mFile = originExportPath;
        this.mFileType = fileType;
        this.mFailCount = mFailCount;
        // Using the path as the id means two tasks for the same file share an id and a hash code.
        setId(mFile);
    }

    public MtUploadBean(String accessToken, String filePath, int failCount) {
        this.mAccessToken = accessToken;
        this.mFile = filePath;
        this.mFailCount = failCount;
        setId(mFile);
    }

    /**
     * Sets neither id nor file type, so both stay null until their setters are called.
     */
    public MtUploadBean(String mAccessToken, String mFile, UploadListener uploadCallBack) {
        this.mFailCount = 0;
        this.mFile = mFile;
        this.mAccessToken = mAccessToken;
        this.mCallback = uploadCallBack;
    }

    /**
     * Each read must match writeToParcel in position and type; reordering one side without the
     * other shifts every later field.
     */
    protected MtUploadBean(Parcel in) {
        mId = in.readString();
        mClientId = in.readString();
        mUploadKey = in.readString();
        mFile = in.readString();
        mFileType = in.readString();
        mFailCount = in.readInt();
        mAccessToken = in.readString();
        mSuffix = in.readString();
        // The nested bean's class loader is passed so the nested Parcelable's class can be found.
        mUploadRequestTokenBean = in.readParcelable(MtUploadRequestTokenBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mClientId);
        dest.writeString(mUploadKey);
        dest.writeString(mFile);
        dest.writeString(mFileType);
        dest.writeInt(mFailCount);
        dest.writeString(mAccessToken);
        dest.writeString(mSuffix);
        // Last, so it must also be read last; a null request token bean is written and read back
        // as null.
        dest.writeParcelable(mUploadRequestTokenBean, flags);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are among the written contents.
        return 0;
    }

    public static final Creator<MtUploadBean> CREATOR = new Creator<MtUploadBean>() {
        @Override
        public MtUploadBean createFromParcel(Parcel in) {
            return new MtUploadBean(in);
        }

        @Override
        public MtUploadBean[] newArray(int size) {
            return new MtUploadBean[size];
        }
    };

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public UploadListener getCallback() {
        return mCallback;
    }

    public void setCallback(UploadListener mCallback) {
        this.mCallback = mCallback;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String mAccessToken) {
        this.mAccessToken = mAccessToken;
    }

    public String getFile() {
        return mFile;
    }

    public void setFile(String mFile) {
        this.mFile = mFile;
    }

    @Nullable
    public String getFileType() {
        return mFileType;
    }

    public String getUploadKey() {
        return mUploadKey;
    }

    public void setUploadKey(String uploadKey) {
        this.mUploadKey = uploadKey;
    }

    public void setFileType(@Nullable String mFileType) {
        this.mFileType = mFileType;
    }

    public String getSuffix() {
        return mSuffix;
    }

    public void setSuffix(@Nullable String suffix) {
        this.mSuffix = suffix;
    }

    public int getFailCount() {
        return mFailCount;
    }

    public void setFailCount(int mFailCount) {
        this.mFailCount = mFailCount;
    }

    /**
     * 上传类额外保存一个token
     * 内部使用，不对外暴露
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public MtTokenBean getTokenBean() {
        return mTokenBean;
    }

    /**
     * 上传类额外保存一个token
     * 内部使用，不对外暴露
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setTokenBean(MtTokenBean mTokenBean) {
        this.mTokenBean = mTokenBean;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public MtUploader getMtUploader() {
        return mMtUploader;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setMtUploader(MtUploader mMtUploader) {
        this.mMtUploader = mMtUploader;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public String getClientId() {
        return mClientId;
    }

    public MtUploadRequestTokenBean getRequestTokenBean() {
        return mUploadRequestTokenBean;
    }

    public void setRequestTokenBean(MtUploadRequestTokenBean requestTokenBean) {
        this.mUploadRequestTokenBean = requestTokenBean;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setClientId(String mClientId) {
        this.mClientId = mClientId;
    }

    /**
     * 内部使用，不对外暴露
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public int getGetTokenFailCount() {
        return mGetTokenFailCount;
    }

    /**
     * 内部使用，不对外暴露
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setGetTokenFailCount(int mGetTokenFailCount) {
        this.mGetTokenFailCount = mGetTokenFailCount;
    }

    @Deprecated
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        // Client ids must both be null or be equal; upload key and id must be non-null on the
        // other bean and equal to this bean's.
        if (obj instanceof MtUploadBean) {
            MtUploadBean bean = (MtUploadBean) obj;
            if (bean.getClientId() != null) {
                if (!bean.getClientId().equals(getClientId())) {
                    return false;
                }
            } else if (getClientId() != null) {
                return false;
            }
            // Example: two distinct beans with id "/a.jpg", no client id and no upload key compare
            // unequal, because the other bean's upload key is null.
            if (bean.getUploadKey() == null || !bean.getUploadKey().equals(mUploadKey)) {
                return false;
            }
            if (bean.getId() == null || !bean.getId().equals(mId)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Hashes only the id, which equals requires to match, so equal beans always hash alike;
     * a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return mId == null ? 0 : mId.hashCode();
    }
}
