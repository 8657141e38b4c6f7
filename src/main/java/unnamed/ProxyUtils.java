/*
 * Sets or clears the http and https proxy system properties; the WebView overloads only pass on
 * the view's context.
 */
package unnamed;

import android.content.Context;
import android.webkit.WebView;

/**
 * Points the web views' HTTP traffic at a proxy through the process's proxy properties, which
 * the system web view reads.
 */
public class ProxyUtils {
    public static boolean setProxy(WebView webView, String host, int port, String applicationClassName) {
        return setProxy(webView.getContext(), host, port, applicationClassName);
    }

    public static boolean setProxy(Context context, String host, int port, String applicationClassName) {
        for (String scheme : new String[] {"http", "https"}) {
            // System properties are process-wide, so this proxy applies to every component in the
            // process that reads them, not just one web view.
            System.setProperty(scheme + ".proxyHost", host);
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
        return true;
    }

    public static boolean clearProxy(WebView webView, String applicationClassName) {
        return clearProxy(webView.getContext(), applicationClassName);
    }

    public static boolean clearProxy(Context context, String applicationClassName) {
        for (String scheme : new String[] {"http", "https"}) {
            // Both properties are removed for each scheme, and true is returned once that is done.
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        return true;
    }
}
