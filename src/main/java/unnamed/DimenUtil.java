/*
 * Delegates to DeviceUtils, so density and screen height come from AppContext's context.
 */
package unnamed;

/**
 * dp conversions and screen size of the application's display.
 */
public final class DimenUtil {
    private DimenUtil() {
    }

    public static int dpToPx(float dp) {
        return DeviceUtils.dpToPx(dp);
    }

    /**
     * This int overload widens dp to float and rounds the same way.
     */
    public static int dpToPx(int dp) {
        return DeviceUtils.dpToPx(dp);
    }

    public static int dp2px(float dp) {
        return DeviceUtils.dpToPx(dp);
    }

    public static int getScreenHeight() {
        return DeviceUtils.getScreenHeight();
    }
}
