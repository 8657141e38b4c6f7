/*
 * Wraps one native filter renderer whose handle is created in the constructor and released when
 * the object is finalized. Each method forwards its arguments plus that handle to a matching
 * native call. A filter package and face data are attached by their own native handles, and tuning
 * calls adjust uniforms, masks, scale, orientation and body texture. renderToTexture draws a
 * source texture into an output texture. Because the handle stays fixed for the object's life,
 * every call works on the same native state.
 */
package com.renvozo.core;

import android.graphics.RectF;
import android.support.annotation.Keep;
import android.support.annotation.WorkerThread;

import com.renvozo.core.types.FaceData;
import com.renvozo.parse.FilterData;

/**
 * 特效渲染入口；nativeInstance为一个特效实例句柄
 */
@Keep
public class MTFilterGLRender {

    static {
        // Loaded in this order when the class initializes, before the constructor can call
        // nCreate.
        System.loadLibrary("mttypes");
        System.loadLibrary("android-skia");
        System.loadLibrary("mtimageloader");
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("filtergl");
    }

    /**
     * Alpha sent with every render call; it starts fully opaque at 1.0, and setRenderAlpha
     * replaces it.
     */
    protected float falpha = 1.0f;
    /**
     * 特效实例句柄
     */
    protected long nativeInstance = 0;

    public MTFilterGLRender() {
        nativeInstance = nCreate();
    }

    /**
     * 配置一个特效包到实例句柄
     *
     * @param pFilterData 配置当前特效实例的特效包处理类；
     * @return 返回是否配置成功；
     */
    protected boolean setFilterData(FilterData pFilterData) {
        // A null package is sent as handle 0 instead of being dereferenced; the native result
        // reports whether the package was applied.
        return nSetFilterData(nativeInstance, pFilterData != null ? pFilterData.nativeInstance : 0);
    }

    protected void changeUniformValue(int nodeId, String uniformName, float v, int index) {
        nChangeUniformValue(nativeInstance, nodeId, uniformName, v, index);
    }

    /**
     * 渲染到纹理；
     *
     * @param srcTexid       输入渲染的原始纹理；
     * @param width          输入渲染的原始纹理宽；
     * @param height         输入渲染的原始纹理高；
     * @param textureType    输入渲染的原始纹理类型；
     * @param outTextureType 输出渲染的纹理类型；
     * @param render_type    渲染语义；
     * @return 渲染结果纹理；
     */
    @WorkerThread
    public int renderToTexture(int srcTexid, int width, int height, int textureType, int outTextureType, int render_type) {
        return nRenderToOutTexture(nativeInstance, srcTexid, width, height, textureType, outTextureType, render_type, falpha);
    }

    /**
     * 设置人脸
     */
    public void setFaceData(FaceData ptFaceData) {
        // As with filter data, null face data is sent as handle 0.
        nSetFaceData(nativeInstance, ptFaceData != null ? ptFaceData.nativeInstance() : 0);
    }

    private void setRenderAlpha(float alpha) {
        this.falpha = alpha;
    }

    protected void isNeedBlurAlongMask(boolean is) {
        nIsNeedBlurAlongMask(nativeInstance, is);
    }

    public void setFilterScaleType(MTFilterType.MTFilterScaleType filterScaleType) {
        // Maps the enum to the integer code the native side takes: 4:3 is 1, 16:9 is 2 and 1:1 is
        // 3, while Filter_Scale_NO falls to the default 0.
        int type = 0;
        switch (filterScaleType) {
            case Filter_Scale_4_3:
                type = 1;
                break;
            case Filter_Scale_16_9:
                type = 2;
                break;
            case Filter_Scale_1_1:
                type = 3;
                break;
            default:
                type = 0;
                break;
        }
        nSetFilterScaleType(nativeInstance, type);
    }

    public void setDisPlayView(RectF displayView) {
        // 参数未使用，始终传入完整视图区域
        nSetDisPlayView(nativeInstance, new float[]{0.0f, 0.0f, 1.0f, 1.0f});
    }

    public void setOrientation(int orientation) {
        nSetOrientation(nativeInstance, orientation);
    }

    @WorkerThread
    public void setBodyTexture(int textureId) {
        // Forwards the texture id unchanged; like renderToTexture, it is marked for a worker
        // thread.
        nSetFabbyTexture(nativeInstance, textureId);
    }

    public void isNeedEyeMouthMask(boolean need) {
        nIsNeedEyeMouthMask(nativeInstance, need);
    }

    private native long nCreate();//创建nativeInstance

    private native void nFinalizer(long nativeInstance);//回收nativeInstance

    private native boolean nSetFilterData(long nativeInstance, long effect);//配置一个特效包数据到nativeInstance

    private native void nChangeUniformValue(long nativeInstance, int nodeId, String uniformName, float v, int index);//改变特效包中的对应参数值

    private native int nRenderToOutTexture(long nativeInstance, int srcTexid, int width, int height, int textureType, int outTextureType, int render_type, float alpha);

    /**
     * 将人脸数据传入nativeInstance
     */
    private native void nSetFaceData(long nativeInstance, long pFaceData);

    private native void nIsNeedBlurAlongMask(long nativeInstance, boolean is);

    private native void nSetFilterScaleType(long nativeInstance, int type);

    private native void nSetDisPlayView(long nativeInstance, float[] floats);

    private native void nSetOrientation(long nativeInstance, int orientation);

    private native void nSetFabbyTexture(long nativeInstance, int textureID);

    private native void nIsNeedEyeMouthMask(long nativeInstance, boolean need);

    /**
     * 覆写对象的finalize方法
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            // Releases the native handle before the superclass finalizer runs, and the finally
            // block makes sure that finalizer runs even if the native release throws.
            this.nFinalizer(this.nativeInstance);
        } finally {
            super.finalize();
        }
    }
}
