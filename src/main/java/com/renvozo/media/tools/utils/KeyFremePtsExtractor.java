package com.renvozo.media.tools.utils;

import unnamed.ToolsLibraryLoader;

public class KeyFremePtsExtractor
{
    static {
        // Loads the native library when the class is first used, so the native method below is
        // bound before any call.
        ToolsLibraryLoader.load();
    }

    /**
     * 获取所有关键帧Pts时间
     * @param srcFile
     * @return long [] list
     */
    public static native long[] getKeyFremePtsTimeList(String srcFile);

}
