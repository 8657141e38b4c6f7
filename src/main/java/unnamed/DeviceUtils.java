package unnamed;

import android.util.DisplayMetrics;

/**
 * Screen measures of the device.
 */
public class DeviceUtils {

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
