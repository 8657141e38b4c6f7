/*
 * Stores the application context for the filter library and hands out its AssetManager, falling
 * back to the context MteApplication finds when none was stored.
 */
package com.renvozo.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.Keep;

@Keep
public class MTFilterLibrary {

    private static Context applicationContext = null;

    public static boolean ndkInit(Context context) {
        if (context != null) {
            applicationContext = context.getApplicationContext();
        }
        // Returns false whatever the context, even after storing it.
        return false;
    }

    public static AssetManager getAssetManager() {

        if (applicationContext == null) {
            if (MteApplication.getInstance().getContext() == null) {
                return null;
            } else {
                return MteApplication.getInstance().getContext().getAssets();
            }
        } else {
            return applicationContext.getAssets();
        }
    }

}
