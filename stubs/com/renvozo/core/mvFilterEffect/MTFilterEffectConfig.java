// Stand-in for the MvFilterEffect library's com.renvozo.core.mvFilterEffect.MTFilterEffectConfig:
// holds the application context the filter library loads and reads assets with.
package com.renvozo.core.mvFilterEffect;

import android.content.Context;

public class MTFilterEffectConfig {
    public static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        MvFilterEffectJNI.ndkInit(sContext);
    }
}
