/*
 * Java handle for a native shader parameter object, built from a non-negative shader id and a
 * shader type. The static block loads the native library and runs native_init before any instance
 * exists, then native_setup builds the native side. Getters, setters and input sources all pass
 * through to native code, and finalize calls native_finalize.
 */
package com.renvozo.opengl;

import android.support.annotation.Keep;

import java.security.InvalidParameterException;

import unnamed.NativeLoader;

public final class GLShaderParam {
    @Keep
    private long mNativeContext;

    public GLShaderParam(int shaderId, int shaderType) {
        if (shaderId < 0) {
            throw new InvalidParameterException("Shader ID is invalid !");
        }
        native_setup(shaderId,shaderType);
    }

    static {
        // The library must be loaded before native_init can resolve, and both run before any
        // constructor reaches native_setup.
        NativeLoader.load();
        native_init();
    }

    /**
     * Package-private so Graphics can hand the handle to native registration.
     */
    final long getNativeContext() {
        return mNativeContext;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        native_finalize();
    }

    private native void native_finalize();
    private static native void native_init();
    private native void native_setup(int shaderId,int shaderType);
    public native int getShaderId();
    public native int getShaderType();
    public native void setPercent(float percent);
    public native float getPercent();
    public native void setInputSourceAtIndex(String path, int index, boolean alpha);
    public native void setInputSourceAtIndex(byte[] srcY, byte[] srcU, byte[] srcV, int width, int height, int lineSize);

}
