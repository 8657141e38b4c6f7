package com.renvozo.core.mvFilterEffect;

import unnamed.ow;
import unnamed.zt;

public class NativeBaseClass {
    /**
     * zt.a() runs first in both branches. With a config context, the library is loaded through
     * ow.a; otherwise it is loaded by name through the system loader.
     */
    public static void loadMvEffectLibrary() {
        if (MTFilterEffectConfig.sContext != null) {
            zt.a();
            ow.a(MTFilterEffectConfig.sContext, "MvFilterEffect");
        } else {
            zt.a();
            System.loadLibrary("MvFilterEffect");
        }
    }

    static {
        loadMvEffectLibrary();
    }

    /**
     * Retries the action exactly once after loading the library. A second UnsatisfiedLinkError, or
     * any other error, goes up to the caller.
     */
    public static void trySyncRunNativeMethod(Runnable run){
        try {
            run.run();
        } catch (UnsatisfiedLinkError e){
            //native library not available yet, load it first
            loadMvEffectLibrary();
            //run again
            run.run();
        }
    }
}
