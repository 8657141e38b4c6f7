/* Stand-in for X5's IX5WebViewExtension (not served): the X5 core never loads, so WebView.getX5WebViewExtension() is always null. */
package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;

public interface IX5WebViewExtension {
    Object invokeMiscMethod(String method, Bundle bundle);
}
