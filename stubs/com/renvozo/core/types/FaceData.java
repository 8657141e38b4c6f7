// Stand-in for libmttypes' FaceData, the native core's face data holder.
package com.renvozo.core.types;

/**
 * Stands in for the native core's face data holder (libmttypes' FaceData): a handle the filter
 * renderer passes to its native side; without a face detector it holds no faces (handle 0).
 */
public class FaceData {
    public long nativeInstance() {
        return 0;
    }

    /** Faces held; a detector would fill them. */
    public int getFaceCount() {
        return 0;
    }

    public void copyTo(FaceData other) {
    }
}
