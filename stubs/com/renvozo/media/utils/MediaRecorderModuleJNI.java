// Stand-in for the media recorder's native tempo changer (MediaRecorderModuleJNI).
package com.renvozo.media.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the media recorder's JNI tempo changer (AudioTempoUtils): transfer returns the
 * PCM frames played at the set rate (a rate of 2 keeps every second frame), without pitch work.
 */
public class MediaRecorderModuleJNI {
    private static final Map<Long, float[]> tempos = new ConcurrentHashMap<>();
    private static long nextHandle = 1;

    /** [channels, bytes per sample, rate] */
    public static synchronized long new_AudioTempoUtils() {
        long handle = nextHandle++;
        tempos.put(handle, new float[]{1, 2, 1});
        return handle;
    }

    public static void delete_AudioTempoUtils(long ptr) {
        tempos.remove(ptr);
    }

    public static int AudioTempoUtils_init(long ptr, AudioTempoUtils self) {
        return 0;
    }

    /** Formats as AudioFormat: 3 is 8-bit PCM, 4 float, others 16-bit. */
    public static int AudioTempoUtils_setInAudioParam(long ptr, AudioTempoUtils self, int sampleRate, int channels, int format) {
        float[] tempo = tempos.get(ptr);
        tempo[0] = Math.max(1, channels);
        tempo[1] = format == 3 ? 1 : format == 4 ? 4 : 2;
        return 0;
    }

    public static int AudioTempoUtils_setRecordRate(long ptr, AudioTempoUtils self, float rate) {
        if (rate <= 0) {
            return -1;
        }
        tempos.get(ptr)[2] = rate;
        return 0;
    }

    public static int AudioTempoUtils_setRecordPitch(long ptr, AudioTempoUtils self, float pitch) {
        return 0;
    }

    public static int AudioTempoUtils_setDropFrame(long ptr, AudioTempoUtils self, float[] dropFrames, int size) {
        return 0;
    }

    public static byte[] AudioTempoUtils_transfer(long ptr, AudioTempoUtils self, byte[] input, int size) {
        float[] tempo = tempos.get(ptr);
        int frameBytes = (int) (tempo[0] * tempo[1]);
        int inFrames = size / frameBytes;
        int outFrames = (int) (inFrames / tempo[2]);
        byte[] out = new byte[outFrames * frameBytes];
        for (int i = 0; i < outFrames; i++) {
            System.arraycopy(input, (int) (i * tempo[2]) * frameBytes, out, i * frameBytes, frameBytes);
        }
        return out;
    }

    public static byte[] AudioTempoUtils_flush(long ptr, AudioTempoUtils self) {
        return new byte[0];
    }

    public static int AudioTempoUtils_release(long ptr, AudioTempoUtils self) {
        return 0;
    }

    public static int AudioTempoUtils_setOutDataLimitDuration(long ptr, AudioTempoUtils self, long outDuration) {
        return 0;
    }

    public static int AudioTempoUtils_setNolinearBezierParam(long ptr, AudioTempoUtils self, float a, float b, float curve, float inputDuration, float originDuration) {
        return 0;
    }
}
