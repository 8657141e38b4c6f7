package com.renvozo.webview.mtscript;

import java.util.HashMap;

/**
 * How a page asks the app to send an HTTP request: timeout in milliseconds and extra query parameters.
 */
public class NetworkConfig {

    /**
     * In milliseconds: 5000 is five seconds.
     */
    public int timeout;

    public HashMap<String, String> requestParams;
}
