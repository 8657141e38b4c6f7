// Stand-in for the filter library's native filter package behind com.renvozo.parse.FilterData (a
// Robolectric shadow): each package gets its own handle and keeps its alpha.
package com.renvozo.parse;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

@Implements(FilterData.class)
public class ShadowFilterData {
    private static final AtomicLong HANDLES = new AtomicLong();
    private float filterAlpha;

    @Implementation
    protected long nCreate() {
        return HANDLES.incrementAndGet();
    }

    @Implementation
    protected void nSetFilterAlpha(long nativeInstance, float alpha) {
        filterAlpha = alpha;
    }

    @Implementation
    protected float nGetFilterAlpha(long nativeInstance) {
        return filterAlpha;
    }
}
