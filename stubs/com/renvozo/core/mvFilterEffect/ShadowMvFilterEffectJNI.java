// Stand-in for the MvFilterEffect native library's filter calls (a Robolectric shadow of
// MvFilterEffectJNI): a filter model's plist ("assets/..." from the app's assets, else a file) is read
// with the library's MtePlistParser, each of its FilterPart entries is registered as a shader whose id
// goes back to the caller for the timeline, and a shader factory is a fresh handle.
package com.renvozo.core.mvFilterEffect;

import com.renvozo.core.parse.MteDict;
import com.renvozo.core.parse.MtePlistParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

@Implements(MvFilterEffectJNI.class)
public class ShadowMvFilterEffectJNI {
    private static final AtomicLong FACTORIES = new AtomicLong();

    /** One shader id per FilterPart: the plist's FilterID * 10 + 1, + 2, ...; null without a plist. */
    @Implementation
    protected static int[] nativeRegisterShaderParamWithFilterModel(long filterParam) {
        MvFilterParameterJNI model = MvFilterParameterJNI.fromHandle(filterParam);
        if (model == null || model.plistPath == null) {
            return null;
        }
        MteDict root;
        synchronized (MtePlistParser.class) {
            root = new MtePlistParser().parse(model.plistPath.replaceFirst("^assets/", ""), MvFilterEffectJNI.getAssetManager());
        }
        Object filter = root == null ? null : root.objectForIndex(0);
        MteDict parts = filter instanceof MteDict ? ((MteDict) filter).dictForKey("FilterPart") : null;
        if (parts == null) {
            return null;
        }
        int[] ids = new int[parts.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((MteDict) filter).intValueForKey("FilterID") * 10 + i + 1;
        }
        return ids;
    }

    @Implementation
    protected static long nativeCreateShaderFactory() {
        return FACTORIES.incrementAndGet();
    }
}
