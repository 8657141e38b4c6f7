// Stand-in for libmtmvcore's camera preview JNI (CameraJNI).
package com.renvozo.mtmvcore.application.media;

/**
 * Stands in for libmtmvcore's camera preview JNI: CameraPreview's native object is never made on
 * the JVM, so there is nothing to free.
 */
public class CameraJNI {
    public static void delete_CameraPreview(long nativePointer) {
    }
}
