/*
 * Gathers device facts from display metrics, Build fields, system services (telephony, Wi-Fi,
 * connectivity, activity manager, settings) and kernel files read through readLine. Nested classes
 * group the battery, CPU, storage, id and network readings. Getters that take a default catch any
 * exception and return that default, except getAndroidId; orDefault also maps null or empty values
 * to the default. Nothing is cached, so every call queries the system again.
 */
package unnamed;

import java.util.UUID;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Screen metrics and device identifiers of the running device.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * dp to pixels at the screen density, rounded to the nearest pixel.
     */
    public static int dpToPx(float dp) {
        return dpToPx(AppContext.getContext(), dp);
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds half up: 10 dp at density 2.75 is 27.5 px, returned as 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float pxToDp(Context context, float px) {
        // Not rounded: 45 px at density 3.0 gives 15.0, and 50 px gives about 16.67.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float getDensity() {
        return AppContext.getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Same result as dpToPx(float); dip2px and dp below are further aliases of it.
     */
    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int screenWidth() {
        return getScreenWidth(AppContext.getContext());
    }

    public static int getScreenWidth() {
        return screenWidth();
    }

    public static int getScreenHeight() {
        return AppContext.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The device id from the telephony service; null when it cannot be read.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOs() {
        return Build.VERSION.RELEASE;
    }

    /**
     * A stable id derived from ANDROID_ID, or null when the device has none.
     */
    @SuppressLint("HardwareIds")
    public static String getFallbackId() {
        String androidId = Settings.Secure.getString(AppContext.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        // nameUUIDFromBytes builds a name-based (MD5, version 3) UUID from the id's bytes in the
        // platform charset, so the same ANDROID_ID always yields the same string.
        return androidId == null ? null : UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
    }

    public static String getImei() {
        try {
            TelephonyManager manager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // A missing permission or service throws, and the catch turns that into null. A null
            // id from the service is also returned as it is.
            return manager.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    private static String orDefault(String value, String def) {
        // Treats null and empty alike, e.g. orDefault("", "n/a") gives "n/a".
        return TextUtils.isEmpty(value) ? def : value;
    }

    /**
     * First line of a system file, or null when it cannot be read.
     */
    private static String readLine(String path, String prefix) {
        // try-with-resources closes the reader on every exit. Unreadable or missing files end in
        // the catch and give null.
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // With no prefix the first line is returned, which suits single-value sysfs files.
                if (prefix == null) {
                    return line.trim();
                }
                if (line.startsWith(prefix)) {
                    // Takes the text after the first colon, e.g. "Hardware : X" gives "X". A line
                    // with no colon gives indexOf -1 + 1 = 0, so the whole trimmed line is
                    // returned.
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when the file ends without a matching line or when reading failed.
        return null;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Battery state from the sticky ACTION_BATTERY_CHANGED broadcast.
     */
    public static final class BatteryUtil {
        private static Intent battery(Context context) {
            // A null receiver registers nothing and only returns the last sticky battery
            // broadcast, or null if none has been sent.
            Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // An empty Intent is used instead, so every getIntExtra below returns its default
            // rather than failing on null.
            return intent == null ? new Intent() : intent;
        }

        public static String getHealthStatus(Context context) {
            // A missing extra reads as 0, which matches no case and gives "unknown". Any health
            // code not listed here also gives "unknown".
            switch (battery(context).getIntExtra(BatteryManager.EXTRA_HEALTH, 0)) {
                case BatteryManager.BATTERY_HEALTH_GOOD: return "good";
                case BatteryManager.BATTERY_HEALTH_OVERHEAT: return "overheat";
                case BatteryManager.BATTERY_HEALTH_DEAD: return "dead";
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: return "over_voltage";
                case BatteryManager.BATTERY_HEALTH_COLD: return "cold";
                default: return "unknown";
            }
        }

        public static String getChargeStatus(Context context) {
            switch (battery(context).getIntExtra(BatteryManager.EXTRA_STATUS, 0)) {
                case BatteryManager.BATTERY_STATUS_CHARGING: return "charging";
                case BatteryManager.BATTERY_STATUS_DISCHARGING: return "discharging";
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING: return "not_charging";
                case BatteryManager.BATTERY_STATUS_FULL: return "full";
                default: return "unknown";
            }
        }

        /** Percent, or -1 when unknown. */
        public static int getBatteryLevel(Context context) {
            Intent intent = battery(context);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Integer math scales the reading to a percent: level 3 of scale 5 gives 60, and level
            // 45 of 100 gives 45. A missing level or a non-positive scale gives -1, which also
            // avoids dividing by zero.
            return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
        }

        /** Degrees Celsius. */
        public static float getTemperature(Context context) {
            // The extra is in tenths of a degree, so 312 becomes 31.2. A missing extra gives 0.0.
            return battery(context).getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
        }

        /** Millivolts. */
        public static int getVoltage(Context context) {
            // A missing extra gives 0.
            return battery(context).getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        }
    }

    public static final class CpuUtil {
        /**
         * The cpufreq directory of the first core, so both frequency readers report cpu0 only.
         */
        private static final String CPU0 = "/sys/devices/system/cpu/cpu0/cpufreq/";

        /** kHz, as the kernel reports it; "" when unknown. */
        public static String getMaxCpuFreq(Context context) {
            return orDefault(readLine(CPU0 + "cpuinfo_max_freq", null), "");
        }

        public static String getMinCpuFreq(Context context) {
            return orDefault(readLine(CPU0 + "cpuinfo_min_freq", null), "");
        }

        public static String getCpuModel(Context context) {
            String model = readLine("/proc/cpuinfo", "Hardware");
            // Tries the Hardware line, then the model name line, then Build.HARDWARE when the
            // result is null or empty. An empty Hardware value is not null, so model name is
            // skipped and Build.HARDWARE is used.
            return orDefault(model != null ? model : readLine("/proc/cpuinfo", "model name"), Build.HARDWARE);
        }

        public static int getCpuCoreCount(Context context) {
            // The number of processors the runtime reports, read fresh on each call.
            return Runtime.getRuntime().availableProcessors();
        }

        public static String getCpuAbiList() {
            // Joined with commas in Build's order of preference, e.g. "arm64-v8a,armeabi-v7a".
            return TextUtils.join(",", Build.SUPPORTED_ABIS);
        }
    }

    /**
     * Sizes in bytes, as {total, free}.
     */
    public static final class StorageUtil {
        public static String[] getMemoryInfo(Context context) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
            // Both values are byte counts as decimal strings, total first and available second.
            return new String[]{String.valueOf(info.totalMem), String.valueOf(info.availMem)};
        }

        public static String[] getDataStorage(Context context) {
            return statFs(Environment.getDataDirectory());
        }

        public static String[] getExternalStorage(Context context) {
            File dir = context.getExternalFilesDir(null);
            // With no external files directory, both total and free are reported as zero.
            return dir == null ? new String[]{"0", "0"} : statFs(dir);
        }

        private static String[] statFs(File dir) {
            // StatFs reports the whole filesystem that holds the directory, not the directory's
            // own size.
            StatFs stat = new StatFs(dir.getPath());
            return new String[]{String.valueOf(stat.getTotalBytes()), String.valueOf(stat.getAvailableBytes())};
        }
    }

    /**
     * Device identifiers; each returns def when the value cannot be read.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static final class DeviceIdUtil {
        public static String getDeviceId2(Context context, String def) {
            try {
                // A null or empty id and a thrown exception both end in def. The next two getters
                // follow the same pattern.
                return orDefault(telephony(context).getDeviceId(), def);
            } catch (Exception e) {
                return def;
            }
        }

        public static String getSimSerial(Context context, String def) {
            try {
                return orDefault(telephony(context).getSimSerialNumber(), def);
            } catch (Exception e) {
                return def;
            }
        }

        public static String getSubscriberId(Context context, String def) {
            try {
                return orDefault(telephony(context).getSubscriberId(), def);
            } catch (Exception e) {
                return def;
            }
        }

        public static String getAndroidId(Context context, String def) {
            // There is no try here, so only a null or empty value is mapped to def.
            return orDefault(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), def);
        }

        public static String getSerialNumber(Context context) {
            try {
                // Throws when the caller lacks the needed permission; the catch then returns
                // Build.UNKNOWN.
                return Build.getSerial();
            } catch (Exception e) {
                return Build.UNKNOWN;
            }
        }

        /** An id made from the build's fields, the same on every device of one build. */
        public static String getBuildFingerprintId() {
            // No per-device value is read, so the result changes only when one of these Build
            // fields differs.
            return MD5Tool.getMD5(Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT);
        }

        public static boolean isRooted(Context context) {
            // Stops at the first of the four directories that holds an su file. This only checks
            // that the file exists.
            for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
                if (new File(dir + "su").exists()) {
                    return true;
                }
            }
            return false;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static final class NetworkUtil {
        public static String getWifiMacAddress(Context context, String def) {
            try {
                // The Wi-Fi service comes from the application context, not from the context
                // passed in.
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                return orDefault(wifi.getConnectionInfo().getMacAddress(), def);
            } catch (Exception e) {
                return def;
            }
        }

        public static String getOperatorName(Context context, String def) {
            try {
                return orDefault(telephony(context).getNetworkOperatorName(), def);
            } catch (Exception e) {
                return def;
            }
        }

        /** "wifi", "mobile" and the like; def when offline. */
        public static String getNetworkType(Context context, String def) {
            try {
                NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // Lowercases the type name in the default locale, e.g. "WIFI" becomes "wifi". No
                // active network, or one not yet connected, gives def.
                return info == null || !info.isConnected() ? def : info.getTypeName().toLowerCase();
            } catch (Exception e) {
                return def;
            }
        }
    }
}
