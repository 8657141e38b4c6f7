/*
 * Parses CountryCodeProvider's codes as a JSON array of objects, each read as one name and code
 * pair. It fills two lists in step, beans and display labels, so a clicked position picks the
 * matching bean. That bean goes back under the key "MOBILE_CODE_BEAN".
 */
package com.renvozo.library.account.city.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvozo.library.account.city.util.AccountSdkMobileCodeBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.CountryCodeProvider;

/**
 * Lists the calling codes of CountryCodeProvider; the picked one goes back as MOBILE_CODE_BEAN.
 */
public class AccountSdkMobilePhoneCodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Codes and labels are appended in the same iteration and must stay the same length.
        final List<AccountSdkMobileCodeBean> codes = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(new CountryCodeProvider().getCountryCodes());
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Only the first key of each object is read, as the country name; its value is the
                // code.
                String name = item.keys().next();
                codes.add(new AccountSdkMobileCodeBean(name, item.getString(name)));
                // A name N with code C is shown as "N  +C".
                labels.add(name + "  +" + item.getString(name));
            }
        } catch (JSONException e) {
            // A parse error stops the loop; items read before it stay listed, so the list may be
            // partial or empty.
            e.printStackTrace();
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Callers must read the result with this same key string.
                setResult(RESULT_OK, new Intent().putExtra("MOBILE_CODE_BEAN", codes.get(position)));
                finish();
            }
        });
        setContentView(listView);
    }
}
