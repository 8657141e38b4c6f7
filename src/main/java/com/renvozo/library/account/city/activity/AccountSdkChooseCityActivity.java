/*
 * A three-level place picker on one ListView, whose state is the chosen country and province
 * fields. Each click fills the first level that is still unset, then either returns an
 * AccountSdkPlace or redraws the list with the next level. It returns when a city is picked or
 * when the next level for the pick is empty, so province and city may come back null.
 */
package com.renvozo.library.account.city.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvozo.library.account.city.util.AccountSdkPlace;

import java.util.ArrayList;
import java.util.List;

import unnamed.PlaceUtils;

/**
 * Lists the countries PlaceUtils knows, then the picked country's provinces, then the picked
 * province's cities; the place picked at the last level the list has goes back as EXTRA_PLACE.
 */
public class AccountSdkChooseCityActivity extends Activity {
    public static final String EXTRA_PLACE = "EXTRA_PLACE";

    private List<AccountSdkPlace.Country> countries;
    private AccountSdkPlace.Country country;
    private AccountSdkPlace.Province province;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once; positions at the first level index this list.
        countries = PlaceUtils.getCountryList(this, 0);
        listView = new ListView(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // City stays null unless the click is at the third level, where both country and
                // province are set.
                AccountSdkPlace.City city = null;
                // The order of these null checks decides the level: no country means the click
                // picks a country, no province means it picks a province.
                if (country == null) {
                    country = countries.get(position);
                } else if (province == null) {
                    province = country.provinceArrayList.get(position);
                } else {
                    city = province.cityArrayList.get(position);
                }
                // Returns when a city was picked or the level under the pick has no entries.
                // Example: a country with an empty province list returns a place of (country,
                // null, null); a province with no cities returns (country, province, null).
                if (city != null || (province == null ? country.provinceArrayList : province.cityArrayList).isEmpty()) {
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_PLACE, new AccountSdkPlace(country, province, city)));
                    finish();
                } else {
                    // Otherwise the list is rebuilt for the newly reached level.
                    showLevel();
                }
            }
        });
        // Both fields are null here, so the countries are shown.
        showLevel();
        setContentView(listView);
    }

    /**
     * Names are added in the same order as the backing list, so a clicked position indexes that
     * list.
     */
    private void showLevel() {
        List<String> names = new ArrayList<>();
        if (country == null) {
            for (AccountSdkPlace.Country c : countries) {
                names.add(c.name);
            }
        } else if (province == null) {
            for (AccountSdkPlace.Province p : country.provinceArrayList) {
                names.add(p.name);
            }
        } else {
            for (AccountSdkPlace.City c : province.cityArrayList) {
                names.add(c.name);
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
