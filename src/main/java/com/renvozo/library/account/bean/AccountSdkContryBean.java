package com.renvozo.library.account.bean;

/**
 * The calling code picked for the page: {country:int}.
 */
public class AccountSdkContryBean extends AccountSdkBaseBean {
    /**
     * An int, so it serializes as a JSON number, not a string.
     */
    private int country;

    public void setCountry(int country) {
        this.country = country;
    }
}
