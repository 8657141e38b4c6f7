/*
 * Declares a single private native method taking a width, height and byte array.
 */
package com.renvozo.flymedia.glx.graphics.freetype;

public class GLXBitmap {
    private static native void nativeInitBitmapDC(int width, int height, byte[] array);
}
