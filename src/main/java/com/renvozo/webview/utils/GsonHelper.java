package com.renvozo.webview.utils;

import com.google.gson.Gson;

/**
 * The one Gson the web view library uses for page JSON.
 */
public class GsonHelper {

    /**
     * Gson is thread-safe, so one instance serves every caller.
     */
    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
