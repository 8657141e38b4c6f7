package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import java.util.UUID;

/**
 * Device facts: screen measures, model and OS, and ids; each id getter gives its default when the id
 * is unknown or not permitted.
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


    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOs() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The caller checks READ_PHONE_STATE first.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        TelephonyManager manager = (TelephonyManager) AppContext.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? null : manager.getImei();
    }

    /**
     * A stable id derived from ANDROID_ID, or null when the device has none.
     */
    @SuppressLint("HardwareIds")
    public static String getFallbackId() {
        String androidId = Settings.Secure.getString(AppContext.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? null : UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
    }
}
