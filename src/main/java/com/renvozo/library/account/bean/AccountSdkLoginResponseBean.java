package com.renvozo.library.account.bean;

import com.google.gson.JsonObject;

/**
 * Reply of oauth/access_token.json: the response is kept whole (tokens, user, suggested_info)
 * for the sign-in success handling, which reads it as JSON.
 */
public class AccountSdkLoginResponseBean extends AccountSdkBaseBean {
    private MetaBean meta;
    /**
     * Kept as a JsonObject, so no key is dropped by a bean mapping. A reply without response gives
     * null.
     */
    private JsonObject response;

    public MetaBean getMeta() {
        return meta;
    }

    public JsonObject getResponse() {
        return response;
    }

    public static class MetaBean extends AccountSdkMetaBean {
    }
}
