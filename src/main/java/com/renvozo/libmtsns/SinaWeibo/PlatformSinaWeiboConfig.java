/*
 * Adds Sina Weibo's settings to the shared name and app key: RediretUrl, Scope and UserInterval,
 * each a plain field with a getter and a setter that store and return values unchecked.
 */
package com.renvozo.libmtsns.SinaWeibo;

import com.renvozo.libmtsns.framwork.i.PlatformConfig;

public class PlatformSinaWeiboConfig extends PlatformConfig {
    private String RediretUrl;
    private String Scope;
    private long UserInterval;

    public String getRediretUrl() {
        return RediretUrl;
    }

    public void setRediretUrl(String rediretUrl) {
        RediretUrl = rediretUrl;
    }

    public String getScope() {
        return Scope;
    }

    public void setScope(String scope) {
        Scope = scope;
    }

    public long getUserInterval() {
        return UserInterval;
    }

    public void setUserInterval(long userInterval) {
        UserInterval = userInterval;
    }
}
