/*
 * Eagerly created singleton holding one Bitmap; each setBitmap replaces the previous reference,
 * and getBitmap returns null until one is set.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * 暂存裁剪后的照片
 */
public class CapturedImageHolder {
    private static CapturedImageHolder instance = new CapturedImageHolder();

    private Bitmap bitmap;

    public static CapturedImageHolder getInstance() {
        return instance;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

}
