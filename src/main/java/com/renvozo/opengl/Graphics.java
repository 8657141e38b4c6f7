/*
 * Static bridge that registers GLShaderParam objects with native code by passing each one's native
 * context, and unregisters them by shader id. The list and varargs forms both funnel into the
 * single-parameter form, which does the null check and the native call.
 */
package com.renvozo.opengl;

import android.support.annotation.Keep;

import com.renvozo.media.tools.utils.debug.Logger;

import java.util.List;

@Keep
public final class Graphics {
    private static final String TAG = "Graphics";

    /**
     * 创建base shader工厂
     */
    public static native long createBaseShaderFactory();

    /**
     * 注册 Shader 参数
     */
    public static boolean registerShaderParam(List<GLShaderParam> list) {
        // toArray fills the array, which is sized exactly to the list.
        GLShaderParam[] array = new GLShaderParam[list.size()];
        list.toArray(array);
        return registerShaderParam(array);
    }

    /**
     * 注册 Shader 参数，返回最后一个非空参数的注册结果
     */
    public static boolean registerShaderParam(GLShaderParam... params) {
        // Stays false for an empty array or one with only nulls. For params [a, b, c] where b
        // fails and c succeeds, b's failure is logged but true is returned.
        boolean ret = false;
        for (GLShaderParam param : params) {
            if (param != null) {
                ret = registerShaderParam(param);
                if (!ret) {
                    Logger.logError(TAG, "registerShaderParam " + param.getShaderId() + " fail!");
                }
            }
        }
        return ret;
    }

    public static boolean registerShaderParam(GLShaderParam param) {
        if (param == null) {
            // Unlike the varargs form, which skips nulls, a null here throws.
            throw new NullPointerException("parse param must not be null");
        }
        return registerShaderParam(param.getNativeContext());
    }

    /**
     * 注册 Shader 参数
     */
    private static native boolean registerShaderParam(long param);

    /**
     * 取消参数注册
     */
    public static native void unregisterShaderParam(int shaderId);
}
