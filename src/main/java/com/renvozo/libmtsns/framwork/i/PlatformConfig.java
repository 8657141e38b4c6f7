package com.renvozo.libmtsns.framwork.i;

/**
 * One platform's settings from ShareSDK.xml: each XML attribute names a field and its setter.
 */
public class PlatformConfig {
    /**
     * The capitalised names follow the XML attributes, so renaming a field or setter breaks
     * loading that attribute.
     */
    private String Name;
    private String AppKey;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAppKey() {
        return AppKey;
    }

    public void setAppKey(String appKey) {
        AppKey = appKey;
    }
}
