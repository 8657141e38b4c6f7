package com.renvozo.library.analytics.sdk.content;

/**
 * The analytics switches; the cloud-only ones are read from the cloud config, the others from the
 * local switch store.
 */
public enum Switcher {
    NETWORK("network", false),
    WIFI("wifi", false),
    LOCATION("location", true),
    APP_LIST("app_list", true);

    /**
     * The switch's key; the cloud-only switches, location and app list, ignore the local switch
     * store.
     */
    private final String name;
    private final boolean cloudControlOnly;

    Switcher(String name, boolean cloudControlOnly) {
        this.name = name;
        this.cloudControlOnly = cloudControlOnly;
    }

    public String getName() {
        return name;
    }

    public boolean isCloudControlOnly() {
        return cloudControlOnly;
    }
}
