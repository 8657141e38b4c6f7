/*
 * Declares the Java side of a native VFX view that keeps no Java state of its own. The static
 * nativeCreate overloads return a raw handle, and every instance method takes such a handle as its
 * first argument, so the caller keeps the handle and passes it to each call. Through it the native
 * view's content size, color, rotation, speed and duration are set or read, and its rendering,
 * recording, tail and visibility are switched on or off. Touch positions and time ranges are fed
 * in through it, and it can be attached to a timeline track.
 */
package com.renvozo.mtmvcore.application.media;

import com.renvozo.media.mtmvcore.MTMVTimeLine;

public class MTVFXView {
    /**
     * Of the two create overloads, this one also takes a directory and a group string; both take a
     * recommended width and height and return the handle the instance methods expect.
     */
    public  static  native long nativeCreate(float recommandWidth, float recommandHeight, String dir, String group);
    public  native  void nativeRelease(long nativeHandle);
    public  static  native long nativeCreate(float recommandWidth, float recommandHeight);

    public  native  void nativeSetContentSize(long nativeHandle, float size);
    public  native  float nativeGetContentSize(long nativeHandle);
    public  native  float nativeGetMinSize(long nativeHandle);
    public  native  float nativeGetMaxSize(long nativeHandle);
    public  native  boolean nativeIsEnableSize(long nativeHandle);

    public  native  void nativeSetUpdateMode(long nativeHandle, int updateMode);
    public  native  int nativeGetUpdateMode(long nativeHandle);

    public native   void nativeSetContentColor(long nativeHandle, int startColor, int endColor);
    public native   boolean nativeIsEnableColor(long nativeHandle);

    public native   void nativeSetContentRotation(long nativeHandle, float value);
    public native   float nativeGetContentRotation(long nativeHandle);
    public native   boolean nativeIsEnableRotation(long nativeHandle);

    public native   void nativeSetContentSpeed(long nativeHandle, float value);
    public native   void nativeSetDuration(long nativeHandle, float value);
    public native   float nativeGetDuration(long nativeHandle);

    public native int nativeGetVFXType(long nativeVFXHandle);
    public native void nativeAddToTimeLine(long nativeHandle,long nativeVFXTrackHandle, MTMVTimeLine timeline);
    public native boolean nativeSetConfigs(long nativeHandle, String key, String value);
    public native float nativeGetMemorySize(long nativeHandle);

    /**
     * Hands native code both this Java view object and the callback.
     */
    public native void nativeSetTouchCallback(long nativeHandle, MTVFXView vfxView, MTTouchInterface callback);

    public native  void nativeEnableTouchEvent(long nativeHandle);
    public native  void nativeDisableTouchEvent(long nativeHandle);
    public native  void nativeEndTouchEvent(long nativeHandle);

    /**
     * Touch start and end offsets are passed and returned as long, unlike the float duration and
     * content values.
     */
    public native  void nativeSetTouchStartTime(long nativeHandle,long offset);
    public native  void nativeSetTouchEndTime(long nativeHandle,long offset);
    public native  long nativeGetTouchStartTime(long nativeHandle);
    public native  long nativeGetTouchEndTime(long nativeHandle);

    public native   void  nativeTouchTo(long nativeHandle, float x, float y);
    public native   void  nativeTouchBy(long nativeHandle, float x, float y);

    public native   void  nativePauseRender(long nativeHandle);
    public native   void  nativeResumeRender(long nativeHandle);
    public native   long  nativeGetTrack(long nativeVFXHandle);

    public native   void nativeStopRender(long nativeVFXHandle);

    public native   void nativeEnableRecordAction(long nativeVFXHandle);
    public native   void nativeDisableRecordAction(long nativeVFXViewHandle);
    public native   void nativeEnableTail( long nativeVFXViewHandle);
    public native   void nativeDisableTail( long nativeVFXViewHandle);
    public native   void nativeEnableRender( long nativeVFXViewHandle);
    public native   void  nativeDisableRender(long nativeVFXViewHandle);
    public native   void nativeShow(long nativeVFXViewHandle);
    public native   void nativeHide(long nativeVFXViewHandle);

    public native   void  nativeStartRender(long nativeVFXViewHandle);

}
