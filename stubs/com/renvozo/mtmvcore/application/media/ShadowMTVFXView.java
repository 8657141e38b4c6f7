// Stand-in for libmtmvcore's native effect view behind MTVFXView (a Robolectric shadow).
package com.renvozo.mtmvcore.application.media;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow for libmtmvcore's MTVFXView: creation gives a non-zero handle per effect view.
 */
@Implements(MTVFXView.class)
public class ShadowMTVFXView {
    private static long nextHandle = 1;

    @Implementation
    protected static synchronized long nativeCreate(float recommandWidth, float recommandHeight, String dir, String group) {
        return nextHandle++;
    }

    @Implementation
    protected static long nativeCreate(float recommandWidth, float recommandHeight) {
        return nativeCreate(recommandWidth, recommandHeight, null, null);
    }
}
