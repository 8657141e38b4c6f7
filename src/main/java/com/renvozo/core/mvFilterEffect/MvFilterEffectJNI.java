/*
 * Static entry points into the MvFilterEffect native library: they register shader parameters,
 * create a shader factory and build a timeline from source strings. Because the class extends
 * NativeBaseClass, that class's static initializer, which loads the library, runs before any
 * method here. The context stored by ndkInit supplies the AssetManager.
 */
package com.renvozo.core.mvFilterEffect;

import android.content.Context;
import android.content.res.AssetManager;

import com.renvozo.media.mtmvcore.MTMVTimeLine;

public  class MvFilterEffectJNI extends NativeBaseClass{

    private static Context applicationContext;

    public static void ndkInit(Context context){
        if (context != null){
            // Keeps the application context rather than the given one; a null argument leaves any
            // earlier value in place.
            applicationContext = context.getApplicationContext();
        }
    }

    @Deprecated
    public static int[] registerShaderParamWithFilterConfig(String filterConfigPath, int width, int height){
        if (filterConfigPath == null) return null;
        // Both trailing native flags are fixed to false; a null path returns null without a native
        // call.
        return nativeRegisterShaderParamWithFilterConfig(filterConfigPath, width,height,false, false);
    }

    public static int[] registerShaderParamWithFilterModel(MvFilterParameterJNI mtmvFilterParamJNI){
        if (mtmvFilterParamJNI == null) return  null;
        return  nativeRegisterShaderParamWithFilterModel(mtmvFilterParamJNI.getInstanceFilterInfo());
    }


    public static long CreateShaderFactory(){
        return nativeCreateShaderFactory();
    }

    private static native int[] nativeRegisterShaderParamWithFilterConfig(String filterConfigPath,
                                                                          int width, int height,boolean soure,boolean needSort);

    private static native int[] nativeRegisterShaderParamWithFilterModel(long filterParam);

    private static native long nativeCreateShaderFactory();

    public static AssetManager getAssetManager(){
        // Prefers the context from ndkInit and falls back to MTFilterEffectConfig.sContext; it
        // returns null when neither is set.
        if (applicationContext == null){
            if (MTFilterEffectConfig.sContext != null)
               return MTFilterEffectConfig.sContext.getAssets();
        }else{
            return applicationContext.getAssets();
        }
        return null;
    }

    public static MTMVTimeLine CreateMTMVTimeLine(String[] src){
        if (src == null) return null;
         // The returned native handle is wrapped as is in a new MTMVTimeLine; a null array returns
         // null.
         long dstEffectfilterPtr = nativeCreateTimeline(src);
         return new MTMVTimeLine(dstEffectfilterPtr);
    }
    private static native long nativeCreateTimeline(String src[]);


}
