package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Device facts sent with every request.
 */
public class DeviceUtils {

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
