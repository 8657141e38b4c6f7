// Stand-in for libmtcrypt's native loading in NativeBaseClass (a Robolectric shadow).
package com.renvozo.secret;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow: libmtcrypt is not loaded on the JVM, ShadowMtSecret does its work.
 */
@Implements(NativeBaseClass.class)
public class ShadowNativeBaseClass {
    @Implementation
    protected static void __staticInitializer__() {
    }
}
