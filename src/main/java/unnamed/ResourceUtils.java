package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Reads the application's resources.
 */
public class ResourceUtils {
    public static String getString(int resId) {
        return AppContext.getApplication().getString(resId);
    }


    public static Resources getResources2() {
        return AppContext.getContext().getResources();
    }

    public static Drawable getDrawable2(int resId) {
        return AppContext.getContext().getDrawable(resId);
    }
}
