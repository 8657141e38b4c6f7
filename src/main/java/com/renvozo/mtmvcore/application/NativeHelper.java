/*
 * Hands the Android context and its asset manager to native code once, using a static flag so
 * later initialize calls do nothing.
 */
package com.renvozo.mtmvcore.application;

import android.content.Context;
import android.content.res.AssetManager;

public class NativeHelper {
    private static boolean initialized = false;

    public static void initialize(Context context) {
        if (!initialized) {
            nativeSetContext(context, context.getAssets());
            // Set only after the native call returns, so if that call throws, a later call tries
            // again.
            initialized = true;
        }

    }

    private static native void nativeSetContext(Context context, AssetManager asset);
}
