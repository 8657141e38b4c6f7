// Stand-in for the mtcrypt library's MTCryptConfig.
package com.renvozo.secret;

import android.content.Context;

/**
 * Stands in for the mtcrypt library's MTCryptConfig: keeps the context the native library is
 * loaded with.
 */
public class MTCryptConfig {
    public static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }
}
