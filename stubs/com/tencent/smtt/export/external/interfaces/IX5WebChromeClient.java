/* Stand-in for X5's IX5WebChromeClient (not served): only the nested CustomViewCallback is used. */
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

    /** Handed to WebChromeClient.onShowCustomView; tells the page the custom (fullscreen) view was dismissed. */
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
