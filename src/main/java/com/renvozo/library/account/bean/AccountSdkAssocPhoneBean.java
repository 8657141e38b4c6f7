/*
 * Maps the reply as getter-only beans: meta carries the code and messages, and response carries
 * the bound phone, its country code, the associated uid and the encoded phone, all as strings.
 */
package com.renvozo.library.account.bean;

/**
 * Reply of account/assoc_phone.json and account/create_and_assoc_phone.json: the phone now bound.
 */
public class AccountSdkAssocPhoneBean extends AccountSdkBaseBean {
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

    /**
     * These four fields have matching setters on AccountSdkLoginSuccessBean.UserBean; response is
     * null when the reply has none.
     */
    public static class ResponseBean extends AccountSdkBaseBean {
        private String assoc_phone;
        private String assoc_phone_cc;
        private String assoc_uid;
        private String assoc_phone_encoded;

        public String getAssoc_phone() {
            return assoc_phone;
        }

        public String getAssoc_phone_cc() {
            return assoc_phone_cc;
        }

        public String getAssoc_uid() {
            return assoc_uid;
        }

        public String getAssoc_phone_encoded() {
            return assoc_phone_encoded;
        }
    }
}
