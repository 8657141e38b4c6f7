package com.renvozo.mtuploader;

/**
 * Holds the uploader's GlobalConfig, read through a().
 */
public class MtUploadService {
    private static GlobalConfig config = GlobalConfig.a().a();

    public static GlobalConfig a() {
        return config;
    }

    /**
     * Replaces the whole config; a() returns whatever was last set, null included.
     */
    public static void setConfig(GlobalConfig globalConfig) {
        config = globalConfig;
    }
}
