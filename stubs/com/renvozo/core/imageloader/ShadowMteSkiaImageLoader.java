// Stand-in for the native Skia image library behind MteSkiaImageLoader (a Robolectric shadow).
package com.renvozo.core.imageloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.renvozo.core.types.NativeBitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Robolectric shadow for the Skia image library's native methods of MteSkiaImageLoader, over
 * android.graphics.BitmapFactory: decodes into the NativeBitmap of a handle (with a size limit,
 * by powers of two down towards maxSide), encodes as JPEG, PNG or WEBP at full quality, and reads
 * an image's [format, width, height, EXIF orientation], null for another format than the three.
 */
@Implements(MteSkiaImageLoader.class)
public class ShadowMteSkiaImageLoader {
    private static final Bitmap.CompressFormat[] FORMATS = {Bitmap.CompressFormat.JPEG, Bitmap.CompressFormat.PNG,
            Bitmap.CompressFormat.WEBP};

    @Implementation
    protected static boolean NDKInit(Context appContext, AssetManager assetManager) {
        return true;
    }

    @Implementation
    protected static boolean decodeImageFromFile(long scrAddr, String imagePath, int maxSide, boolean limitSizeEnable, boolean isBitmapNative) {
        try {
            return decodeImageFromMemory(scrAddr, Files.readAllBytes(Paths.get(imagePath)), maxSide, limitSizeEnable, isBitmapNative);
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected static boolean decodeImageFromMemory(long scrAddr, byte[] memory, int maxSide, boolean limitSizeEnable, boolean isBitmapNative) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(memory, 0, memory.length, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (limitSizeEnable && maxSide > 0 && Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        Bitmap image = BitmapFactory.decodeByteArray(memory, 0, memory.length, options);
        NativeBitmap bitmap = NativeBitmap.fromInstance(scrAddr);
        if (image == null || bitmap == null) {
            return false;
        }
        bitmap.setImage(image);
        return true;
    }

    @Implementation
    protected static boolean encodeNativeBitmapToFile(long nativeBitmap, String imagePath, int compressFlag, int format) {
        NativeBitmap bitmap = NativeBitmap.fromInstance(nativeBitmap);
        return bitmap != null && encodeBitmapToFile(bitmap.getImage(), imagePath, compressFlag, format);
    }

    @Implementation
    protected static boolean encodeBitmapToFile(Bitmap bitmap, String imagePath, int compressFlag, int format) {
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        try (FileOutputStream out = new FileOutputStream(imagePath)) {
            boolean done = bitmap.compress(FORMATS[format], 100, encoded);
            encoded.writeTo(out);
            return done;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected static int[] readImageInfoFromFile(String imagePath, boolean queryDecode) throws IOException {
        return readImageInfoFromMemory(Files.readAllBytes(Paths.get(imagePath)), queryDecode);
    }

    @Implementation
    protected static int[] readImageInfoFromMemory(byte[] memory, boolean queryDecode) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(memory, 0, memory.length, options);
        int format = Arrays.asList("image/jpeg", "image/png", "image/webp").indexOf(options.outMimeType);
        return format < 0 ? null : new int[]{format, options.outWidth, options.outHeight,
                new ExifInterface(new ByteArrayInputStream(memory)).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)};
    }
}
