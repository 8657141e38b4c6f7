/*
 * Holds four strings, path, parameter string, signature and signature time, with plain getters and
 * setters. The time is kept as a string, and no field is checked or parsed.
 */
package com.renvozo.library.account.webauth;

import com.renvozo.library.account.bean.AccountSdkBaseBean;

/**
 * What was signed, reported when the server refuses a signature.
 */
public class AccountSdkSigMessage extends AccountSdkBaseBean {
    private String path;
    private String param_str;
    private String sig;
    private String sigTime;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getParam_str() {
        return param_str;
    }

    public void setParam_str(String param_str) {
        this.param_str = param_str;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public String getSigTime() {
        return sigTime;
    }

    public void setSigTime(String sigTime) {
        this.sigTime = sigTime;
    }

}
