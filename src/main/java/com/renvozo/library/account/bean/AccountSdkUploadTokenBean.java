/*
 * Maps the reply as getter-only beans: meta holds the code and messages, and response.main holds a
 * storage key, an upload token, the upload host and a url.
 */
package com.renvozo.library.account.bean;

/**
 * Reply of storage/get_upload_token.json.
 */
public class AccountSdkUploadTokenBean extends AccountSdkBaseBean {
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
         * Null when the reply has no main object.
         */
        private MainData main;

        public MainData getMain() {
            return main;
        }

    }

    public static class MainData extends AccountSdkBaseBean {
        /**
         * Each of these four strings is null when the reply leaves it out.
         */
        private String key;
        private String token;
        private String upload_host;
        private String url;

        public String getKey() {
            return key;
        }

        public String getToken() {
            return token;
        }

        public String getUpload_host() {
            return upload_host;
        }

        public String getUrl() {
            return url;
        }

    }

}
