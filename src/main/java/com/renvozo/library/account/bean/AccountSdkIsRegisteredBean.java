/*
 * Maps the reply as getter-only beans: meta holds the code and messages, and response holds the
 * raw is_registered int and, when present, the user's screen name and avatar.
 */
package com.renvozo.library.account.bean;

/**
 * Reply of common/is_phone_registered.json: whether the phone has an account, and whose.
 */
public class AccountSdkIsRegisteredBean extends AccountSdkBaseBean {
    private MetaBean meta;
    private ResponseInfo response;

    public MetaBean getMeta() {
        return meta;
    }

    public ResponseInfo getResponse() {
        return response;
    }

    public static class MetaBean extends AccountSdkMetaBean {
    }

    public static class ResponseInfo extends AccountSdkBaseBean {
        /**
         * Kept as the reply's int, and 0 when the key is missing.
         */
        private int is_registered;
        /**
         * Null when the reply carries no user object.
         */
        private UserData user;

        public int getIs_registered() {
            return is_registered;
        }

        public UserData getUser() {
            return user;
        }
    }

    public static class UserData extends AccountSdkBaseBean {
        private String screen_name;
        private String avatar;

        public String getScreen_name() {
            return screen_name;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
