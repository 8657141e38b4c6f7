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
 * Lists the countries PlaceUtils knows; the picked one goes back as EXTRA_PLACE.
 */
public class AccountSdkChooseCityActivity extends Activity {
    public static final String EXTRA_PLACE = "EXTRA_PLACE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<AccountSdkPlace.Country> countries = PlaceUtils.getCountryList(this, 0);
        List<String> names = new ArrayList<>();
        for (AccountSdkPlace.Country country : countries) {
            names.add(country.name);
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AccountSdkPlace place = new AccountSdkPlace(countries.get(position), null, null);
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_PLACE, place));
                finish();
            }
        });
        setContentView(listView);
    }
}
