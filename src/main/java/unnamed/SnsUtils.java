/*
 * Helpers that check whether a bitmap is present and not recycled, and that return a context's
 * package name.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

public class SnsUtils {
    public static boolean isBitmapUsable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
