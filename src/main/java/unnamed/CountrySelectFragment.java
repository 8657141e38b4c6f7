/*
 * Shows the list of countries and reports a tapped country to the host activity through
 * OnCountryClickListener. The list is loaded in onAttach from PlaceUtils, and the adapter shows
 * each name plus an arrow whose visibility depends on AccountSdkSettings and on whether the
 * country has provinces. selectedIndex and shownIndex are kept across recreation through the saved
 * state.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.library.account.city.util.AccountSdkPlace;

import java.util.List;

public class CountrySelectFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static String TAG = "acf";

    private OnCountryClickListener listener;
    int selectedIndex = 0;
    int shownIndex = -1;
    List<AccountSdkPlace.Country> countries;

    public static CountrySelectFragment newInstance() {
        return new CountrySelectFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Loaded before the cast below, so it happens even when the cast then fails.
        countries = PlaceUtils.getCountryList(getActivity(), 0);
        try {
            // The host activity must implement OnCountryClickListener; otherwise a
            // ClassCastException naming the activity is thrown.
            this.listener = (OnCountryClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnItemClick");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.accountsdk_city_select, container, false);
        ListView contentList = (ListView) rootView.findViewById(R.id.city_select_lv);
        contentList.setAdapter(new CountryAdapter());
        contentList.setOnItemClickListener(this);
        // The restored indexes only go back into the fields; the list's selection is not set from
        // them.
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt("curChoice", 0);
            shownIndex = savedInstanceState.getInt("shownChoice", -1);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        // A position past the end of the list is ignored, though the index is still recorded.
        if (position < countries.size()) {
            AccountSdkPlace.Country country = countries.get(position);
            if (listener != null)
                listener.onCountrySelected(country);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", selectedIndex);
        outState.putInt("shownChoice", shownIndex);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    class CountryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (countries != null) {
                return countries.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (countries != null) {
                return countries.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Returns the country's id, or 0 for a missing list, an out-of-range position or a
            // null entry.
            if (countries != null && countries.size() > position) {
                AccountSdkPlace.Country country = countries.get(position);
                if (country != null) {
                    return country.id;
                }
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;
            // Both the title and the arrow are cached in the ViewHolder tag so a recycled row
            // skips findViewById.
            if (row == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                row = inflater.inflate(R.layout.accountsdk_city_select_city_item, null);
                holder.titleView = (TextView) row
                        .findViewById(R.id.tvw_item_title);
                holder.arrowView = (ImageView) row
                        .findViewById(R.id.ivw_arrow);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            AccountSdkPlace.Country country = (AccountSdkPlace.Country) getItem(position);
            if (country != null) {
                holder.titleView.setText(country.name);
            } else {
                holder.titleView.setText("");
            }
            // When isGuestLoginDisabled() is true, the arrow is visible for a country with
            // provinces and invisible, keeping its space, for an empty list, e.g. 3 provinces give
            // VISIBLE and 0 give INVISIBLE; a null country or province list leaves the recycled
            // row's visibility as it was. Otherwise the arrow is gone.
            if (AccountSdkSettings.isGuestLoginDisabled()) {
                if (country != null && country.provinceArrayList != null) {
                    holder.arrowView.setVisibility(
                            (country.provinceArrayList.size() > 0) ? View.VISIBLE : View.INVISIBLE
                    );
                }
            } else {
                holder.arrowView.setVisibility(View.GONE);
            }
            return row;
        }

        class ViewHolder {
            TextView titleView;
            ImageView arrowView;
        }

    }

    public interface OnCountryClickListener {
        void onCountrySelected(AccountSdkPlace.Country item);
    }
}
