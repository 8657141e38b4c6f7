package com.renvozo.webview.mtscript;

/**
 * Options of a page's request to open another web view screen; none is read yet.
 */
public class OpenWebViewConfig {
}
