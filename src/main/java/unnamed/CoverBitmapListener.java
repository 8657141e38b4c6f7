/*
 * Callback interface that hands a single Bitmap to its one method, onBitmap.
 */
package unnamed;

import android.graphics.Bitmap;

public interface CoverBitmapListener {
    void onBitmap(Bitmap bitmap);
}
