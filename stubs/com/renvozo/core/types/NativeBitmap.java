// Stand-in for libmttypes' NativeBitmap, an image in native memory.
package com.renvozo.core.types;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for libmttypes' NativeBitmap, an image in native memory that native code finds by its
 * handle: here an android Bitmap, found by the handle nativeInstance() gives until it is recycled.
 */
public class NativeBitmap {
    private static final Map<Long, NativeBitmap> INSTANCES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    private final long handle = NEXT_HANDLE.getAndIncrement();
    private Bitmap image;

    public static NativeBitmap createBitmap() {
        NativeBitmap bitmap = new NativeBitmap();
        INSTANCES.put(bitmap.handle, bitmap);
        return bitmap;
    }

    /** The live bitmap of a handle, or null. */
    public static NativeBitmap fromInstance(long handle) {
        return INSTANCES.get(handle);
    }

    public long nativeInstance() {
        return handle;
    }

    /** The image, which stays valid after this bitmap is recycled; null when nothing was decoded. */
    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public int getWidth() {
        return image == null ? 0 : image.getWidth();
    }

    public int getHeight() {
        return image == null ? 0 : image.getHeight();
    }

    /** A new bitmap of the image scaled to width x height. */
    public NativeBitmap scale(int width, int height) {
        NativeBitmap scaled = createBitmap();
        if (image != null) {
            scaled.image = Bitmap.createScaledBitmap(image, width, height, true);
        }
        return scaled;
    }

    public void recycle() {
        INSTANCES.remove(handle);
        image = null;
    }
}
