package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers of the photo crop and the share thumbnails: validity, a down-sampled decode,
 * saving to a file, a square crop.
 */
public class BitmapUtils {
    public static boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    /** Decodes the file at a power-of-two sample size that keeps it at least maxWidth x maxHeight. */
    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass allocates no pixels, and fills outWidth and outHeight for sampled.
        BitmapFactory.decodeFile(path, options);
        return BitmapFactory.decodeFile(path, sampled(options, maxWidth, maxHeight));
    }

    /** As decodeFile, from encoded bytes. */
    public static Bitmap decodeByteArray(byte[] data, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return BitmapFactory.decodeByteArray(data, 0, data.length, sampled(options, maxWidth, maxHeight));
    }

    private static BitmapFactory.Options sampled(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        options.inSampleSize = 1;
        // This doubles while halving still keeps both sides at least the max. For 4000x3000 with
        // max 1000x1000 it stops at 2, giving 2000x1500. A failed bounds decode leaves outWidth at
        // -1, so the size stays 1.
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        // This is cleared so the second decode returns pixels.
        options.inJustDecodeBounds = false;
        return options;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (!isBitmapValid(bitmap)) {
            return false;
        }
        File file = new File(path);
        // mkdirs' result is ignored. If the directory is missing, opening fails and false is
        // returned.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100. PNG ignores the quality value.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The centred square of the bitmap; recycle drops the source once copied. */
    public static Bitmap cropToSquare(Bitmap bitmap, boolean recycle) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // For 1200x800, size is 800 and the crop starts at x 200, y 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        // createBitmap can return the source itself when the crop is the whole image, so it must
        // not be recycled then.
        if (recycle && square != bitmap) {
            bitmap.recycle();
        }
        return square;
    }

    /** The drawable drawn at its intrinsic size (at least 1 x 1). */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Drawables without an intrinsic size report -1, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
