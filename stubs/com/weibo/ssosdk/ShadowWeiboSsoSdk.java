// Stand-in for the native part of Weibo's SSO SDK (libsharewind; a Robolectric shadow).
package com.weibo.ssosdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow standing in for the native part of Weibo's SSO SDK (libsharewind, loaded by
 * WeiboSsoSdk's static initializer, signs the visitor sign-in to Weibo's servers): the library is
 * not loaded and no request is made; the visitor sign-in answers at once with an empty session
 * (no aid), which completes the SDK's registration.
 */
@Implements(WeiboSsoSdk.class)
public class ShadowWeiboSsoSdk {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void visitorLogin(VisitorLoginListener listener) {
        listener.handler(new WeiboSsoSdk.VisitorLoginInfo());
    }
}
