/*
 * Thin Java front end for native pixel-format routines in the yuvwrapper library. Its public
 * static methods pass their arguments unchanged to private native overloads, choosing between the
 * byte[] and ByteBuffer forms. Only rgbaToGray with a ByteBuffer source makes that choice at run
 * time. The class keeps no state of its own.
 */
package com.renvozo.library.yuvutils;

import android.support.annotation.NonNull;

import java.nio.ByteBuffer;

public final class YuvUtils {

    static {
        // Runs once when the class is first initialized, so the library is loaded before any
        // native method here can be called. If loading fails, System.loadLibrary throws
        // UnsatisfiedLinkError, and later uses of the class fail as well.
        System.loadLibrary("yuvwrapper");
    }

    public static void convertNv21ToRgbaRotateScale(@NonNull final byte[] srcY,
                                                    @NonNull final byte[] srcUV,
                                                    final int srcWidth,
                                                    final int srcHeight,
                                                    final int dstWidth,
                                                    final int dstHeight,
                                                    final int rotate,
                                                    final boolean flipH,
                                                    final boolean flipV,
                                                    final byte[] dst
    ) {
        // No checks happen in Java: the arrays, both sizes, rotate and the flip flags pass
        // straight through. Because every buffer argument is a byte[], the compiler binds the
        // byte[] overload, not the ByteBuffer one.
        NV21ToRGBARotateScale(srcY, srcUV, srcWidth, srcHeight,
                dstWidth, dstHeight, rotate, flipH, flipV, dst);
    }

    /**
     * These overloaded natives share one Java name, so JNI tells them apart by argument signature,
     * and each overload needs its own matching native export.
     */
    private static native void NV21ToRGBARotateScale(final ByteBuffer srcY,
                                                     final byte[] srcUV,
                                                     final int srcWidth,
                                                     final int srcHeight,
                                                     final int dstWidth,
                                                     final int dstHeight,
                                                     final int rotate,
                                                     final boolean flipH,
                                                     final boolean flipV,
                                                     final ByteBuffer dst
    );

    private static native void NV21ToRGBARotateScale(final byte[] srcY,
                                                     final byte[] srcUV,
                                                     final int srcWidth,
                                                     final int srcHeight,
                                                     final int dstWidth,
                                                     final int dstHeight,
                                                     final int rotate,
                                                     final boolean flipH,
                                                     final boolean flipV,
                                                     final byte[] dst
    );

    /**
     * The annotations mark both arrays as non-null for lint, but nothing enforces that at run
     * time.
     */
    public static void rgbaToGray(@NonNull final byte[] src,
                                  final int srcOffset,
                                  @NonNull final byte[] dst,
                                  final int dstOffset,
                                  final int length
    ) {
        // The offsets and the length go through unchanged, with no bounds check against either
        // array on the Java side.
        RGBA8888ToGray(src, srcOffset, dst, dstOffset, length);
    }

    private static native void RGBA8888ToGray(final byte[] src,
                                              final int srcOffset,
                                              final byte[] dst,
                                              final int dstOffset,
                                              final int length);

    public static void rgbaToGray(@NonNull final ByteBuffer src,
                                  final int srcOffset,
                                  @NonNull final byte[] dst,
                                  final int dstOffset,
                                  final int length
    ) {
        // JNI can reach a direct buffer's memory through its address, so a direct buffer goes to
        // the ByteBuffer overload. A heap buffer is unwrapped into its backing array and sent down
        // the byte[] path instead.
        if (src.isDirect()) {
            RGBA8888ToGray(src, srcOffset, dst, dstOffset, length);
        } else {
            // array() throws ReadOnlyBufferException for a read-only heap buffer, so such input
            // fails here before reaching native code.
            rgbaToGray(src.array(), srcOffset, dst, dstOffset, length);
        }
    }

    private static native void RGBA8888ToGray(final ByteBuffer src,
                                              final int srcOffset,
                                              final byte[] dst,
                                              final int dstOffset,
                                              final int length);

    private static native void RGBA8888ToGray(final ByteBuffer src,
                                              final int srcOffset,
                                              final ByteBuffer dst,
                                              final int dstOffset,
                                              final int length);

    private static native void RGBA8888ToGray(final byte[] src,
                                              final int srcOffset,
                                              final ByteBuffer dst,
                                              final int dstOffset,
                                              final int length);

    private static native void ARGB8888ToGray(final ByteBuffer src,
                                              final int srcOffset,
                                              final byte[] dst,
                                              final int dstOffset,
                                              final int length);

    private static native void ARGB8888ToGray(final byte[] src,
                                              final int srcOffset,
                                              final byte[] dst,
                                              final int dstOffset,
                                              final int length);

    private static native void ARGB8888ToNV12(final ByteBuffer src,
                                              final byte[] dst,
                                              final int width,
                                              final int height);

    private static native void ARGB8888ToNV12(final byte[] src,
                                              final byte[] dst,
                                              final int width,
                                              final int height);

}
