/*
 * Holds a chosen location as a country with an optional province and city, each known by a numeric
 * id and an optional display name. The Integer constructor keeps only a leading chain of levels,
 * and getText and getTextTwoSpace print names down that same chain, stopping at the first missing
 * or unnamed level. Country, Province and City order and compare by id alone, ignoring names.
 * equals on the whole place walks country, then province, then city, and treats a level present on
 * one side but absent on the other as unequal.
 */
package com.renvozo.library.account.city.util;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class AccountSdkPlace implements Serializable {
    /**
     * Null means no place is set; province and city are only read below a non-null country.
     */
    public Country country;
    public Province province;
    public City city;

    public AccountSdkPlace(Country country,
                           Province province,
                           City city) {
        this.country = country;
        this.province = province;
        this.city = city;
    }

    /**
     * A level is kept only when its id is positive and every level above it was kept, and only ids
     * are set, so names stay null. For example (86, 0, 5) yields just a Country with id 86,
     * because the city check sits inside the province check.
     */
    public AccountSdkPlace(Integer country,
                           Integer province,
                           Integer city) {
        if (country != null && country > 0) {
            this.country = new Country(country);
            if (province != null && province > 0) {
                this.province = new Province(province);
                if (city != null && city > 0) {
                    this.city = new City(city);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "Place{" +
                "country=" + country +
                ", province=" + province +
                ", city=" + city +
                '}';
    }

    /**
     * Names are joined with single spaces, so country "A", province "B" and city "C" give "A B C".
     * An empty province name stops the output at "A" even when a city name exists. A null country
     * name is appended as the text null.
     */
    public String getText() {
        StringBuilder stringBuilder = new StringBuilder();
        if (country != null) {
            stringBuilder.append(country.name);
            if (province != null && !TextUtils.isEmpty(province.name)) {
                stringBuilder.append(" " + province.name);
                if (city != null && !TextUtils.isEmpty(city.name)) {
                    stringBuilder.append(" " + city.name);
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Same walk as getText but with two spaces between names, so the example above gives "A  B
     * C".
     */
    public String getTextTwoSpace() {
        StringBuilder stringBuilder = new StringBuilder();
        if (country != null) {
            stringBuilder.append(country.name);
            if (province != null && !TextUtils.isEmpty(province.name)) {
                stringBuilder.append("  " + province.name);
                if (city != null && !TextUtils.isEmpty(city.name)) {
                    stringBuilder.append("  " + city.name);
                }
            }
        }
        return stringBuilder.toString();
    }


    /**
     * Ordering and equality use only id, so two cities with the same id but different names are
     * equal.
     */
    public static class City implements Serializable, Comparable {
        public String name;
        public int id;

        public City(int id) {
            this.id = id;
        }

        public City() {
        }

        /**
         * Returns the id difference, so a lower id sorts first: ids 3 and 7 give -4. Any non-City
         * argument compares as 0.
         */
        @Override
        public int compareTo(Object o) {
            if (o instanceof City) {

                return this.id - ((City) o).id;
            } else {
                return 0;
            }
        }

        @Override
        public String toString() {
            return "City{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof City) {
                return ((City) obj).id == id;
            } else {
                // Non-City arguments fall back to Object identity, which is false for any other
                // object.
                return super.equals(obj);
            }

        }
    }

    public static class Province implements Serializable, Comparable {
        public String name;
        public int id;

        /**
         * Starts empty in both constructors, so callers can add cities without a null check.
         */
        public ArrayList<City> cityArrayList;

        public Province() {
            this.cityArrayList = new ArrayList<City>();
        }

        public Province(int id) {
            this.id = id;
            this.cityArrayList = new ArrayList<City>();
        }

        @Override
        public int compareTo(Object o) {
            if (o instanceof Province) {
                return this.id - ((Province) o).id;
            } else {
                return 0;
            }
        }

        @Override
        public String toString() {
            return "Province{" +
                    "name='" + name + '\'' +
                    ", id=" + id +
                    '}';
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof Province) {
                return ((Province) obj).id == id;
            } else {
                return super.equals(obj);
            }
        }
    }

    public static class Country implements Serializable, Comparable {
        public int id;
        public String name;
        /**
         * Starts empty in both constructors, like Province.cityArrayList.
         */
        public ArrayList<Province> provinceArrayList;

        public Country() {
            this.provinceArrayList = new ArrayList<Province>();
        }

        public Country(int id) {
            this.id = id;
            this.provinceArrayList = new ArrayList<Province>();
        }

        @Override
        public int compareTo(Object o) {
            if (o instanceof Country) {
                return this.id - ((Country) o).id;
            } else {
                return 0;
            }
        }

        @Override
        public String toString() {
            return "Country{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof Country) {
                return ((Country) obj).id == id;
            } else {
                return super.equals(obj);
            }
        }
    }

    /**
     * Two places are equal when both lack a country. Otherwise, equality needs matching country
     * ids. If both provinces exist, their ids must match and the cities then decide. When only one
     * side has a province or city, the reference comparison gives false, and two nulls give true.
     * Example: both places have country 1, one has province 2 and the other none, so they are not
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof AccountSdkPlace) {
            AccountSdkPlace temp = (AccountSdkPlace) obj;
            if (temp.country == null || this.country == null) {
                return temp.country == this.country;
            }
            if (this.country.equals(temp.country)) {
                if (temp.province != null && this.province != null) {
                    if (temp.province.id != this.province.id) {
                        return false;
                    }
                    if (temp.city != null && this.city != null) {
                        // Once both provinces are present and their ids match, the city ids
                        // decide equality.
                        return temp.city.id == this.city.id;
                    }
                    return temp.city == this.city;
                }
                return temp.province == this.province;
            }
        }
        // Reached when the country ids differ or obj is not a place. Object.equals then compares
        // identity, which cannot hold here.
        return super.equals(obj);
    }
}
