package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

/**
 * Screen measures and ids of the device; each id getter gives its default when the id is unknown or
 * not permitted.
 */
public class DeviceUtils {

    private static String orDefault(String value, String def) {
        return TextUtils.isEmpty(value) ? def : value;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static class DeviceIdUtil {
        public static String getDeviceId2(Context context, String def) {
            try {
                return orDefault(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(), def);
            } catch (Exception e) {
                return def;
            }
        }

        public static String getSimSerial(Context context, String def) {
            try {
                return orDefault(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber(), def);
            } catch (Exception e) {
                return def;
            }
        }

        public static String getAndroidId(Context context, String def) {
            return orDefault(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), def);
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static class NetworkUtil {
        public static String getWifiMacAddress(Context context, String def) {
            try {
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                return orDefault(wifi.getConnectionInfo().getMacAddress(), def);
            } catch (Exception e) {
                return def;
            }
        }
    }

    private static DisplayMetrics metrics() {
        return AppContext.getContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * getDensity());
    }
}
