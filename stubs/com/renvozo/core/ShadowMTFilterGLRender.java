// Stand-in for libfiltergl, the native side of MTFilterGLRender (a Robolectric shadow).
package com.renvozo.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow for libfiltergl's MTFilterGLRender: each renderer gets its own handle, takes
 * a filter package, and renders its source texture through unchanged (no effect shaders here).
 */
@Implements(MTFilterGLRender.class)
public class ShadowMTFilterGLRender {
    private static long nextHandle = 1;
    private long filterData;

    @Implementation
    protected synchronized long nCreate() {
        return nextHandle++;
    }

    @Implementation
    protected boolean nSetFilterData(long nativeInstance, long effect) {
        filterData = effect;
        return nativeInstance != 0 && effect != 0;
    }

    @Implementation
    protected int nRenderToOutTexture(long nativeInstance, int srcTexid, int width, int height, int textureType, int outTextureType, int renderType, float alpha) {
        return srcTexid;
    }
}
