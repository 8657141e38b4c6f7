/*
 * Static shortcuts that resolve strings, colors and drawables through the Context that
 * AppContext.getContext returns at each call. getResources2 and getColor2 only forward to
 * getResources and getColor, and the private constructor blocks instances.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Reads the application's resources.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static String getString(int resId) {
        return AppContext.getContext().getString(resId);
    }

    public static Resources getResources() {
        return AppContext.getContext().getResources();
    }

    public static Resources getResources2() {
        return getResources();
    }

    public static int getColor(int resId) {
        return getResources().getColor(resId);
    }

    public static int getColor2(int resId) {
        return getColor(resId);
    }

    public static Drawable getDrawable2(int resId) {
        return getResources().getDrawable(resId);
    }
}
