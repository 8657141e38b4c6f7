/*
 * Wraps a native audio tempo object held by the handle cPtr: the public constructor creates it and
 * takes ownership, and each method forwards cPtr and this to MediaRecorderModuleJNI and returns
 * the native result. delete frees the native object at most once, finalize calls delete as a
 * fallback, and afterwards cPtr is zero for any later call.
 */
package com.renvozo.media.utils;

import android.util.Log;

import unnamed.RecorderLibraryLoader;

public class AudioTempoUtils {

    private static String tag = "MediaRecordCore";
    /**
     * Native object address; it becomes zero once delete has run, and later calls then pass that
     * zero on.
     */
    private transient long cPtr
            ;
    /**
     * Whether delete must free the native object; a wrapper built with false over another owner's
     * handle never frees it.
     */
    protected transient boolean ownsHandle;

    static {
        RecorderLibraryLoader.load();
    }

    protected AudioTempoUtils(long cPtr, boolean cMemoryOwn) {
        ownsHandle = cMemoryOwn;
        this.cPtr = cPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Synchronized, and ownsHandle is cleared before the native free, so repeated or concurrent
     * calls, including the one from finalize, free the handle at most once.
     */
    public synchronized void delete() {
        if(cPtr != 0) {
            if(ownsHandle) {
        	ownsHandle = false;
                MediaRecorderModuleJNI.delete_AudioTempoUtils(cPtr);
            }
            cPtr = 0;
        }
    }

    public AudioTempoUtils()	{
        this(MediaRecorderModuleJNI.new_AudioTempoUtils(), true);
    }

    public int init()	{
        return MediaRecorderModuleJNI.AudioTempoUtils_init(cPtr, this);
    }

    public int setInAudioParam(int inSampleRate, int inChannels, int inFormat)	{
        return MediaRecorderModuleJNI.AudioTempoUtils_setInAudioParam(cPtr, this, inSampleRate, inChannels, inFormat);
    }

    public int setRate(float rate)	{
    	// Logs the requested rate under the MediaRecordCore tag before forwarding it.
    	android.util.Log.d(tag, "set rate " +rate);
        return MediaRecorderModuleJNI.AudioTempoUtils_setRecordRate(cPtr, this, rate);
    }

    public int setRecordPitch(float pitch)	{
        android.util.Log.d(tag, "setRecordPitch " +pitch);
            return MediaRecorderModuleJNI.AudioTempoUtils_setRecordPitch(cPtr, this, pitch);
        }

    public int setDropFrame(float dropFrames[], int size)  {
        return MediaRecorderModuleJNI.AudioTempoUtils_setDropFrame(cPtr, this, dropFrames, size);
    }

    /**
     * Hands the caller's buffer and nbBuffSize to the native side and returns the byte array that
     * call yields.
     */
    public byte [] transfer(byte []inputbuffer, int nbBuffSize)	{
        return MediaRecorderModuleJNI.AudioTempoUtils_transfer(cPtr, this, inputbuffer, nbBuffSize);
    }

    public  byte [] flush()	{
        return MediaRecorderModuleJNI.AudioTempoUtils_flush(cPtr, this);

    }

    public int release() {
        return  MediaRecorderModuleJNI.AudioTempoUtils_release(cPtr, this);
    }

    public int setOutDataLimitDuration(long outDuration)	{
        return MediaRecorderModuleJNI.AudioTempoUtils_setOutDataLimitDuration(cPtr, this, outDuration);
    }

    /**
     * 设置声音非线性变速曲线参数
     */
    public int setNolinearBezierParam(float a, float b, float curve, float inputDuration, float userInputedOriginAudioDuration) {
        return MediaRecorderModuleJNI.AudioTempoUtils_setNolinearBezierParam(cPtr, this, a, b, curve, inputDuration, userInputedOriginAudioDuration);
    }
}
