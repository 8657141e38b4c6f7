/*
 * Loads the tools native library when the class initializes and exposes two static native calls
 * that take a media path and metadata tag strings.
 */
package com.renvozo.media.tools.utils;

import unnamed.ToolsLibraryLoader;

public class MediaUtils {
    static {
        ToolsLibraryLoader.load();
    }
    public static native String  getMetaDataUtils(String path,String KyeMatdata);
    public static native int  mediaMetaDataUtils(String path, String tagSharing, String tagCreatedTime,String tagModifyTime,boolean Isdebug);
}
