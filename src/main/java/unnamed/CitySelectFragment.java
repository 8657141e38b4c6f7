/*
 * Shows the cities of one province in a list and reports a tapped city to the host activity
 * through OnCityClickListener. The province arrives as a serializable argument from newInstance,
 * its city list is read in onCreate, and the adapter serves rows from that list. selectedIndex and
 * shownIndex survive recreation through the saved state.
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
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.library.account.city.util.AccountSdkPlace;

import java.util.ArrayList;

/**
 * 城市选择列表
 */
public class CitySelectFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static String TAG = "ace";
    /**
     * Key under which newInstance stores the province and onCreate reads it back.
     */
    private static String PROVINCE_ARG = "PROVINCE";
    /**
     * Updated on every tap and saved as curChoice; shownIndex starts at -1 and is only saved and
     * restored here.
     */
    int selectedIndex = 0;
    int shownIndex = -1;
    private OnCityClickListener listener;
    ArrayList<AccountSdkPlace.City> cities;

    public static CitySelectFragment newInstance(AccountSdkPlace.Province province) {
        CitySelectFragment fragment = new CitySelectFragment();
        Bundle args = new Bundle();
        args.putSerializable(PROVINCE_ARG, province);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnCityClickListener; otherwise the cast fails and a
            // ClassCastException naming the activity is thrown.
            this.listener = (OnCityClickListener) activity;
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
        contentList.setAdapter(new CityAdapter());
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must exist, as newInstance sets them; the city list may still be null, which
        // the adapter treats as empty.
        AccountSdkPlace.Province province = (AccountSdkPlace.Province) getArguments().getSerializable(PROVINCE_ARG);
        cities = province.cityArrayList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        // A position past the end of the list is ignored, though the index is still recorded.
        if (position < cities.size()) {
            AccountSdkPlace.City city = cities.get(position);
            if (listener != null)
                listener.onCitySelected(city);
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

    class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (cities != null) {
                return cities.size();
            } else {
                return 0;
            }
        }

        /**
         * No bounds check here, so positions must be below getCount.
         */
        @Override
        public Object getItem(int position) {
            if (cities != null) {
                return cities.get(position);
            } else {
                return null;
            }
        }

        /**
         * Returns the city's id, or 0 for a missing list, an out-of-range position or a null
         * entry.
         */
        @Override
        public long getItemId(int position) {
            if (cities != null && cities.size() > position) {
                AccountSdkPlace.City city = cities.get(position);
                if (city != null) {
                    return city.id;
                }
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;
            // A row is inflated only when no recycled one is offered; its TextView is cached in a
            // ViewHolder tag so reuse skips findViewById.
            if (row == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                row = inflater.inflate(R.layout.accountsdk_city_select_city_item, null);
                holder.titleView = (TextView) row
                        .findViewById(R.id.tvw_item_title);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            AccountSdkPlace.City city = (AccountSdkPlace.City) getItem(position);
            // A null entry clears the text so a recycled row does not keep the old name.
            if (city != null) {
                holder.titleView.setText(city.name);
            }else{
                holder.titleView.setText("");
            }
            return row;
        }

        class ViewHolder {
            TextView titleView;
        }

    }

    public interface OnCityClickListener {
        void onCitySelected(AccountSdkPlace.City city);
    }
}
