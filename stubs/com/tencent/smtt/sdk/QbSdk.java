/* Stand-in for X5's QbSdk (not served): the X5 core is never installed, so the system WebView is used. */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    private QbSdk() {
    }

    /** Version of the installed X5 core; always 0 (none). */
    public static int getTbsVersion(Context context) {
        return 0;
    }
}
