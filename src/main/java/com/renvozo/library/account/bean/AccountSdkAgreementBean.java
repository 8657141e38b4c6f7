package com.renvozo.library.account.bean;

/**
 * The app's own agreement shown by the sign-in page: text, link and delimiter.
 */
public class AccountSdkAgreementBean extends AccountSdkBaseBean {
    /**
     * There are no getters; the values leave only by serialization. The field names are therefore
     * the keys the page reads.
     */
    private String text;
    private String url;
    private String delimiter;

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }
}
