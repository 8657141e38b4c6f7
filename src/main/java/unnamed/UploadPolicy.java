package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.renvozo.library.analytics.sdk.content.Switcher;

/**
 * Whether the SDK may talk to its server now (network switch on, INTERNET granted).
 */
final class UploadPolicy {
    /**
     * Both conditions must hold. Only a switched-off network is logged under tag; a missing
     * permission is not logged.
     */
    static boolean isAllowed(SdkContext context, String tag) {
        if (!context.isSwitchOn(Switcher.NETWORK)) {
            Logger2.info(tag, "Network switch is off.");
            return false;
        }
        return hasPermission(context.getContext(), "android.permission.INTERNET");
    }

    static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
