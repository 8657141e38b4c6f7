package unnamed;

import android.content.Context;

import com.renvozo.library.account.city.util.AccountSdkPlace;

import java.util.ArrayList;
import java.util.List;

/**
 * Place lookups for the account SDK. The repository ships no region data, so the country list is
 * empty and every lookup finds nothing.
 */
public class PlaceUtils {
    public static String normalizeName(String name) {
        return name == null ? null : name.trim();
    }

    public static List<AccountSdkPlace.Country> getCountryList(Context context, int parentId) {
        return new ArrayList<>();
    }

    public static AccountSdkPlace.Country getCountry(Context context, int id) {
        for (AccountSdkPlace.Country country : getCountryList(context, 0)) {
            if (country.id == id) {
                return country;
            }
        }
        return null;
    }
}
