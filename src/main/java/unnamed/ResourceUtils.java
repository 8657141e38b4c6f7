package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * The app's resources.
 */
public class ResourceUtils {

    public static Resources getResources2() {
        return AppContext.getContext().getResources();
    }

    public static Drawable getDrawable2(int resId) {
        return AppContext.getContext().getDrawable(resId);
    }
}
