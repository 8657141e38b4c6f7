package com.renvozo.webview.utils;

import java.io.File;

import unnamed.AppContext;

/**
 * TEMPORARY compile stand-in for the first-commit MTCommandWebH5Utils (issue 14, the web view library):
 * only the H5 module folder that AccountDataMigrator resets, under the default webH5 folder.
 * Delete this file when the real one is built.
 */
public class MTCommandWebH5Utils {
    public static File getH5ModularPath(String modularName) {
        return new File(new File(AppContext.getContext().getExternalFilesDir(null), "webH5"), modularName);
    }
}
