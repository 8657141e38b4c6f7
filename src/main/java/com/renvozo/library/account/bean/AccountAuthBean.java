/*
 * Maps the reply as nested beans with getters only: meta holds the code and messages,
 * response.data lists groups, and each group's cookies list holds entries with host, domain and
 * client_id. Without setters, the fields are filled only when a reply is parsed into this class.
 */
package com.renvozo.library.account.bean;

import java.util.List;

/**
 * Reply of api/web_view_auth/auth_list.json: the hosts that get the token cookies.
 */
public class AccountAuthBean extends AccountSdkBaseBean {
    private MetaBean meta;
    private ResponseBean response;

    public MetaBean getMeta() {
        return meta;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class MetaBean extends AccountSdkMetaBean {
    }

    public static class ResponseBean extends AccountSdkBaseBean {
        private List<Cookies> data;

        public List<Cookies> getData() {
            return data;
        }

    }

    public static class Cookies extends AccountSdkBaseBean {
        private List<AuthBean> cookies;

        public List<AuthBean> getCookies() {
            return cookies;
        }

    }

    /**
     * Each getter returns null for a key the reply leaves out.
     */
    public static class AuthBean extends AccountSdkBaseBean {
        private String host;
        private String domain;
        private String client_id;

        public String getHost() {
            return host;
        }

        public String getDomain() {
            return domain;
        }

        public String getClient_id() {
            return client_id;
        }

    }

}
