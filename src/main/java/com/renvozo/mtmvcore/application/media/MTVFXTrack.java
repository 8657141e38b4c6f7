/*
 * Wraps a native VFX track handle as an MTITrack; clone() and cloneTrack() copy it by duplicating
 * the native object and wrapping the new handle.
 */
package com.renvozo.mtmvcore.application.media;

import com.renvozo.media.mtmvcore.MTITrack;

public class MTVFXTrack extends MTITrack {

    @Override
    public Object clone() {
        return cloneTrack();
    }
    public  MTVFXTrack cloneTrack(){
        long Handle = nativeClone(mNativeContext);
        // A zero handle means nothing was cloned, so both clone methods can return null.
        return  (Handle == 0) ? null : new MTVFXTrack(Handle);

    }
    private native long nativeClone(long nativeHandle);

    public MTVFXTrack(long Handle) {
        super(Handle);

    }

    private static native long nativeCreate(String dir, long width, long height);
    private static native long nativeCreateEx(String dir, long width, long height, int reverse);

    private native boolean nativeSaveToFile(long nativeHandle, String filePath);
    private native void nativeDispose(long nativeHandle);

    private native String nativeGetConfigDirPath(long nativeHandle);
    private native void nativeSetConfigDirPath(long nativeHandle, String dir);

    private native float nativeGetMemorySize(long nativeHandle);

}
