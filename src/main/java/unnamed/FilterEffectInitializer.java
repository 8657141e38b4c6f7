/*
 * Initializes the native filter-effect configuration with the given context.
 */
package unnamed;

import android.content.Context;

import com.renvozo.core.mvFilterEffect.MTFilterEffectConfig;

public class FilterEffectInitializer {
    public static void initFilterEffect(Context context) {
        MTFilterEffectConfig.init(context);
    }
}
