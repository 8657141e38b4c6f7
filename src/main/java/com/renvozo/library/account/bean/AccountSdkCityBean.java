/*
 * Setter-only bean: since no getter exists, the values can leave it only through reflection-based
 * serialization.
 */
package com.renvozo.library.account.bean;

/**
 * The region picked for the page: ids and names of country, province and city.
 */
public class AccountSdkCityBean extends AccountSdkBaseBean {
    /**
     * Each id field pairs with its _str field, which holds the name; each setter stores one field
     * on its own, so a pair can be left half set.
     */
    private String country;
    private String country_str;
    private String province;
    private String province_str;
    private String city;
    private String city_str;

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountry_str(String country_str) {
        this.country_str = country_str;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setProvince_str(String province_str) {
        this.province_str = province_str;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCity_str(String city_str) {
        this.city_str = city_str;
    }
}
