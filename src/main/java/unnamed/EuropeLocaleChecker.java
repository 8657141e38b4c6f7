/*
 * Tells whether the device's primary locale has a country code in a fixed list.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EuropeLocaleChecker {
    /**
     * Matching is exact and case-sensitive against Locale.getCountry(), so an empty country code
     * never matches.
     */
    private static List<String> euCountryCodes = Arrays.asList("AT", "IT", "BE", "BG", "LV", "LT", "HR", "LU", "CY", "MT", "CZ", "CS", "NL", "DK", "PL", "EE", "PT", "FI", "SF", "RO", "SK", "FR", "DE", "SI", "GR", "ES", "HU", "SE", "IE", "GB");

    public static boolean isEuropeanCountry(Context context) {
        // From API 24 the first entry of the default LocaleList is used; older versions fall back
        // to the single default locale.
        Locale locale = Build.VERSION.SDK_INT >= 24 ? LocaleList.getDefault().get(0) : Locale.getDefault();
        return euCountryCodes.contains(locale.getCountry());
    }
}
