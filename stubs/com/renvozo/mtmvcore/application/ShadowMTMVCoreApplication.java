// Stand-in for libmtmvcore's application natives (MTMVCoreApplication; a Robolectric shadow).
package com.renvozo.mtmvcore.application;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for libmtmvcore's application (a Robolectric shadow): creation gives the application a
 * non-zero native handle, so the player's events are delivered and frames are rendered. The other
 * natives (GL init, render, touches) do nothing: there is no native renderer.
 */
@Implements(MTMVCoreApplication.class)
public class ShadowMTMVCoreApplication {
    private static final AtomicLong HANDLES = new AtomicLong();

    @RealObject
    private MTMVCoreApplication real;

    @Implementation
    protected void nativeCreate() {
        ReflectionHelpers.setField(real, "mNativeApplication", HANDLES.incrementAndGet());
    }
}
