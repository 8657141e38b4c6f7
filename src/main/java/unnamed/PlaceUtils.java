package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.library.account.city.util.AccountSdkPlace;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Place lookups for the account SDK, over the region list in the assets (countries, each with its
 * provinces and their cities, in the form of AccountSdkPlace's classes).
 */
public class PlaceUtils {
    private static final String PLACE_ASSET = "account_place.json";

    /**
     * null stays null. Otherwise leading and trailing whitespace is removed.
     */
    public static String normalizeName(String name) {
        return name == null ? null : name.trim();
    }

    public static List<AccountSdkPlace.Country> getCountryList(Context context, int parentId) {
        // The asset is read and parsed on every call. A read failure gives an empty list.
        try (Reader reader = new InputStreamReader(context.getAssets().open(PLACE_ASSET), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<List<AccountSdkPlace.Country>>() { }.getType());
        } catch (IOException e) {
            LogUtil.logThrowable(e);
            return new ArrayList<>();
        }
    }

    public static AccountSdkPlace.Country getCountry(Context context, int id) {
        // Re-reads the whole list on every call. Returns null when no country has the id or the
        // asset cannot be read.
        for (AccountSdkPlace.Country country : getCountryList(context, 0)) {
            if (country.id == id) {
                return country;
            }
        }
        return null;
    }
}
