/*
 * Builds a JSON string describing the device and app for event reporting. A static cache filled
 * through put supplies channel, uid, advertising id, A/B data and location. Identifiers read from
 * the device pass through resolveId, so the first non-empty value saved in the SDK's cloud store
 * wins over later readings. CPU, memory, storage and battery facts are nested as JSON objects
 * built by the private helpers. Values must be put before getDeviceInfoJson runs to appear in its
 * output; otherwise the getters return their defaults.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONObject;

import unnamed.DeviceUtils.BatteryUtil;
import unnamed.DeviceUtils.CpuUtil;
import unnamed.DeviceUtils.DeviceIdUtil;
import unnamed.DeviceUtils.NetworkUtil;
import unnamed.DeviceUtils.StorageUtil;
import unnamed.GidApi.GidResult;
import unnamed.JsonHelper.JsonWrapper;

public class DeviceInfoCollector {
    /**
     * Static, so values put here last for the process and are shared by every getDeviceInfoJson
     * call.
     */
    private static final JsonWrapper cache = JsonHelper.parse("");

    /**
     * The keys the getters read are location, ads, channel, uid, ab_info and ab.
     */
    public static void put(String key, String value) {
        cache.put(key, value);
    }

    /**
     * Returns an empty JSON object when sdk.isOtherProcess() is true. Otherwise it reads
     * identifiers and, through resolveId, may write first-seen values into the cloud store.
     */
    public static String getDeviceInfoJson(Context context) {
        final SdkContext sdk = SdkContext.getInstance();
        final JsonWrapper builder = JsonHelper.parse(new JSONObject());
        if (sdk.isOtherProcess()) {
            return builder.build().toString();
        }

        final SharedStore store = sdk.getCloudStore();
        // 获取imei
        final String imei = DeviceIdUtil.getDeviceId2(context, null);
        // 如果存储了imei，则使用存储的，没有存储，就存储当前获取到的，如果result为空，则使用存储的返回
        final String imeiOutput = resolveId(store, PrefKeys.IMEI, imei);
        // Both the stored-first value and the fresh reading are sent, so a change since the first
        // sighting shows as imei differing from current_imei.
        builder.put("imei", imeiOutput);
        builder.put("current_imei", imei);
        // 获取iccid
        final String iccid = DeviceIdUtil.getSimSerial(context, null);
        // 如果存储了iccid，则使用存储的，没有存储，就存储当前获取到的，如果result为空，则使用存储的返回
        final String iccidOutput = resolveId(store, PrefKeys.ICC_ID, iccid);
        builder.put("iccid", iccidOutput);
        builder.put("current_iccid", iccid);
        // 获取Mac地址
        final String macAddr = NetworkUtil.getWifiMacAddress(context, null);
        // 如果存储了mac地址，则使用存储的，没有存储，就存储当前获取到的，如果result为空，则使用存储的返回
        final String macAddrOutput = resolveId(store, PrefKeys.MAC, macAddr);
        // Only the resolved MAC is sent; unlike the other identifiers there is no current_
        // counterpart.
        builder.put("mac_addr", macAddrOutput);
        // 获取androidId
        final String androidId = DeviceIdUtil.getAndroidId(context, null);
        // 如果存储了adroidId，则使用存储的，没有存储，就存储当前获取到的，如果result为空，则使用存储的返回
        final String androidIdOutput = resolveId(store, PrefKeys.ANDROID_ID, androidId);
        builder.put("android_id", androidIdOutput);
        builder.put("current_android_id", androidId);
        // 获取AAID
        final String adsId = getAdsId();
        // 如果存储了AAID，则使用存储的，没有存储，就存储当前获取到的，如果result为空，则使用存储的返回
        final String adsIdOutput = resolveId(store, PrefKeys.ADVERTISING_ID, adsId);
        builder.put("advertising_id", adsIdOutput);
        builder.put("current_advertising_id", adsId);
        // 渠道号
        builder.put("channel", getChannel(null));
        builder.put("app_version", DeviceInfo3.getAppVersion(context));
        builder.put("sdk_version", "3.5.0");
        // 设置设备名
        builder.put("device_model", Build.MODEL);
        builder.put("carrier", NetworkUtil.getOperatorName(context, null));
        builder.put("network", NetworkUtil.getNetworkType(context, null));
        builder.put("os_version", Build.VERSION.RELEASE);

        // 语言
        final String[] locales = AppSignature.getLocaleParts();
        // Assumes getLocaleParts returns at least two elements; for example, parts zh and CN
        // produce zh_CN.
        builder.put("language", locales[0] + "_" + locales[1]);
        // 是否root
        builder.put("is_root", DeviceIdUtil.isRooted(context) ? 1 : 2);
        // uid
        builder.put("uid", getUid());
        // 时区
        builder.put("timezone", AppSignature.getTimezone());
        // 设置厂商名
        builder.put("brand", Build.BRAND);
        // 获取经纬度
        final GeoLocation location = LocationUtils.getLocation(cache.get("location", (String) null));
        builder.put("longitude", location == null ? 0 : location.getLongitude());
        builder.put("latitude", location != null ? location.getLatitude() : 0);
        // 设备唯一标示
        builder.put("pseudo_unique_id", DeviceIdUtil.getBuildFingerprintId());
        builder.put("hardware_serial_number", DeviceIdUtil.getSerialNumber(context));
        // gid
        final GidResult gidResult = sdk.getEventCallback().getGidInfo(sdk, false);
        builder.put("gid", gidResult.getGid());
        builder.put("gid_status", String.valueOf(gidResult.getStatus()));

        // Uses the SDK's stored context rather than the context argument used by the other
        // lookups.
        builder.put("imsi", DeviceIdUtil.getSubscriberId(sdk.getContext(), null));
        builder.put("ab_info", getAbInfo());
        builder.put("ab_codes", getAbCodes());

        // Each group below becomes a nested JSON object; camera_info always receives null from
        // getCameraInfo.
        builder.put("cpu_info", getCpuInfo(context));
        builder.put("ram_info", getRamInfo(context));
        builder.put("rom_info", getRomInfo(context));
        builder.put("sd_card_info", getSdCardInfo(context));
        builder.put("battery_info", getBatteryInfo(context));
        builder.put("camera_info", getCameraInfo(context));

        return builder.build().toString();
    }

    /**
     * Returns the stored value if non-empty, else newValue, and writes newValue only when it is
     * non-empty and nothing is stored, so the first reading sticks. For example, stored empty with
     * new A returns A and saves A. Stored A with new B returns A without writing. Stored empty
     * with new empty returns the new value and writes nothing.
     */
    public static String resolveId(SharedStore store, PrefKeys<String> key, String newValue) {
        String oldValue = store.get(key);
        if (!TextUtils.isEmpty(newValue) && TextUtils.isEmpty(oldValue)) {
            store.put(key, newValue);
        }
        return !TextUtils.isEmpty(oldValue) ? oldValue : newValue;
    }

    private static String getAdsId() {
        return cache.get("ads", null);
    }

    /**
     * key is the fallback returned when no channel is cached; getDeviceInfoJson passes null.
     */
    public static String getChannel(String key) {
        return cache.get("channel", key);
    }

    public static String getUid() {
        return cache.get("uid", null);
    }

    private static String getAbInfo() {
        return cache.get("ab_info", (String) null);
    }

    private static String getAbCodes() {
        return cache.get("ab", (String) null);
    }

    private static JSONObject getCpuInfo(Context context) {
        final JsonWrapper wrapper = JsonHelper.parse(new JSONObject());
        wrapper.put("cpu_max_freq", CpuUtil.getMaxCpuFreq(context));
        wrapper.put("cpu_min_freq", CpuUtil.getMinCpuFreq(context));
        wrapper.put("cpu_processor", CpuUtil.getCpuModel(context));
        wrapper.put("cpu_kernels", CpuUtil.getCpuCoreCount(context));
        wrapper.put("cpu_abis", CpuUtil.getCpuAbiList());

        return wrapper.build();
    }

    private static JSONObject getRamInfo(Context context) {
        final JsonWrapper builder = JsonHelper.parse(new JSONObject());
        // StorageUtil results are read as total at index 0 and free at index 1; the data and
        // external storage helpers below assume the same layout.
        final String[] values = StorageUtil.getMemoryInfo(context);
        builder.put("ram_total", values[0]);
        builder.put("ram_free", values[1]);

        return builder.build();
    }

    private static JSONObject getRomInfo(Context context) {
        final JsonWrapper builder = JsonHelper.parse(new JSONObject());
        final String[] values = StorageUtil.getDataStorage(context);
        builder.put("rom_total", values[0]);
        builder.put("rom_free", values[1]);

        return builder.build();
    }

    private static JSONObject getSdCardInfo(Context context) {
        final JsonWrapper builder = JsonHelper.parse(new JSONObject());
        final String[] values = StorageUtil.getExternalStorage(context);
        builder.put("sd_card_total", values[0]);
        builder.put("sd_card_free", values[1]);
        return builder.build();
    }

    private static JSONObject getBatteryInfo(Context context) {
        final JsonWrapper builder = JsonHelper.parse(new JSONObject());
        builder.put("battery_health", BatteryUtil.getHealthStatus(context));
        builder.put("battery_status", BatteryUtil.getChargeStatus(context));
        builder.put("battery_level", BatteryUtil.getBatteryLevel(context));
        builder.put("battery_temperature", BatteryUtil.getTemperature(context));
        builder.put("battery_voltage", BatteryUtil.getVoltage(context));
        return builder.build();
    }

    private static JSONObject getCameraInfo(Context context) {
        return null;
    }

}
