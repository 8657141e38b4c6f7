package com.renvozo.core.mvFilterEffect;

import unnamed.LibraryLoader;
import unnamed.NativeLoader;

public class NativeBaseClass {
    /**
     * NativeLoader.load() runs first in both branches. With a config context, the library is loaded through
     * LibraryLoader.loadLibrary; otherwise it is loaded by name through the system loader.
     */
    public static void loadMvEffectLibrary() {
        if (MTFilterEffectConfig.sContext != null) {
            NativeLoader.load();
            LibraryLoader.loadLibrary(MTFilterEffectConfig.sContext, "MvFilterEffect");
        } else {
            NativeLoader.load();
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
