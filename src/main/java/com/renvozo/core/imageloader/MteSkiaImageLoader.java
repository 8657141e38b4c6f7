/*
 * Decodes images from a file path or a byte array into a NativeBitmap through native calls into
 * the android-skia library, and can also produce an Android Bitmap, encode bitmaps to files and
 * read image header info. Loading creates an empty NativeBitmap and lets native code fill it
 * through its native address. The result is then shrunk on the Java side so its longer side is at
 * most maxSide. The Bitmap variants build on the NativeBitmap ones and recycle the intermediate.
 * The static initializer loads the native libraries when the class initializes, and init passes
 * the context and its asset manager to native code.
 */
package com.renvozo.core.imageloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.renvozo.core.MteApplication;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

import unnamed.LibraryLoader;

public class MteSkiaImageLoader implements IImageLoader {
    /**
     * Receives the app context and its AssetManager; it is called by ndkInit below.
     */
    protected static native boolean NDKInit(Context appContext, AssetManager assetManager);

    /**
     * Fills the native bitmap at scrAddr in place; the loaders below do not read its boolean
     * result.
     */
    private static native boolean decodeImageFromFile(long scrAddr, String imagePath,
            int maxSide, boolean limitSizeEnable, boolean isBitmapNative);

    private static native boolean decodeImageFromMemory(long scrAddr, byte[] memory,
            int maxSide, boolean limitSizeEnable, boolean isBitmapNative);

    private static native boolean encodeNativeBitmapToFile(long nativeBitmap, String imagePath,
            int compressFlag, int format);

    private static native boolean encodeBitmapToFile(Bitmap bitmap, String imagePath,
            int compressFlag, int format);

    /**
     * Yields four ints that readImageInfo unpacks as format ordinal, width, height and exif
     * ordinal; readImageInfo treats a null result as no info.
     */
    private static native int[] readImageInfoFromFile(String imagePath, boolean queryDecode);

    private static native int[] readImageInfoFromMemory(byte[] memory, boolean queryDecode);

    static {
        // Runs once at class initialization, before any native method here is bound. Load failures
        // are printed and swallowed, so the class still initializes and a later native call throws
        // UnsatisfiedLinkError instead.
        final Context mContext = MteApplication.getInstance().getContext();
        if (mContext != null) {
            // When an application context is available, loading goes through LibraryLoader with that
            // context. Otherwise it falls back to the plain system loader. "mttypes" is loaded
            // before "android-skia" in both branches.
            try {
                LibraryLoader.loadLibrary(mContext, "mttypes");
                LibraryLoader.loadLibrary(mContext, "android-skia");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            try {
                System.loadLibrary("mttypes");
                System.loadLibrary("android-skia");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when the context or its AssetManager is null or when the native call throws.
     * The outer catch only rethrows, so an error from getAssets reaches the caller.
     */
    private static boolean ndkInit(Context mContext) {
        try {
            if (mContext != null) {
                AssetManager mAssetManager = mContext.getAssets();
                if (mAssetManager != null) {
                    try {
                        return NDKInit(mContext, mAssetManager);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
        } catch (Throwable e) {
            throw e;
        }
        return false;
    }

    @Override
    public void init(Context applicationContext) {
        // The success flag from ndkInit is dropped, so init cannot report a failed native setup.
        ndkInit(applicationContext);
    }

    // --------------------------------------------------------------------
    // ---------------------------- private method ------------------------
    private NativeBitmap resizeNativeBitmap(NativeBitmap srcNativeBitmap, int scaleSideLength, boolean recycleOldBitmap) {
        int srcMaxSize = Math.max(srcNativeBitmap.getWidth(), srcNativeBitmap.getHeight());
        // Shrinks only when the longer side exceeds a positive limit. A limit of zero or below, or
        // an image already within it, returns the same object, which is not recycled.
        if (srcMaxSize > scaleSideLength && scaleSideLength > 0) {
            NativeBitmap newNativeBitmap = null;
            if (srcNativeBitmap.getWidth() > srcNativeBitmap.getHeight()) {
                // Landscape case: the width becomes the limit and scale holds the new height. For
                // example, 4000x3000 with limit 1000 gives 3000*1000/4000 = 750, so the result is
                // 1000x750; the int cast truncates.
                float scale = srcNativeBitmap.getHeight() * scaleSideLength * 1.0f / srcNativeBitmap.getWidth();
                newNativeBitmap = srcNativeBitmap.scale(scaleSideLength, (int) scale);
            } else {
                // Portrait or square case: the height becomes the limit and scale is the aspect
                // ratio. For example, 3000x4000 with limit 1000 gives 0.75, so the result is
                // 750x1000.
                float scale = (1.0f * srcNativeBitmap.getWidth()) / srcNativeBitmap.getHeight();
                newNativeBitmap = srcNativeBitmap.scale((int) (scaleSideLength * scale), scaleSideLength);
            }
            // The source is freed only after scale has produced the new bitmap; a caller passing
            // true must not touch srcNativeBitmap afterwards.
            if (recycleOldBitmap) {
                srcNativeBitmap.recycle();
            }
            return newNativeBitmap;
        }
        return srcNativeBitmap;
    }

    @Override
    public NativeBitmap loadImageFromFileToNativeBitmap(String imagePath, int maxSide,
                                                        boolean limitSizeEnable, boolean queryExif) {
        NativeBitmap nativeBitmap = null;
        if (imagePath != null) {
            // A null path skips decoding and returns null. Otherwise an empty bitmap is created so
            // the native decoder can write into it through nativeInstance().
            nativeBitmap = NativeBitmap.createBitmap();
            long s = System.currentTimeMillis();
            // maxSide and limitSizeEnable also go to the native decoder; the Java resize that
            // follows enforces maxSide again whatever limitSizeEnable is.
            decodeImageFromFile(nativeBitmap.nativeInstance(), imagePath, maxSide, limitSizeEnable, queryExif);
            //java层二次缩放
            nativeBitmap = resizeNativeBitmap(nativeBitmap, maxSide, true);
        }
        return nativeBitmap;
    }

    @Override
    public Bitmap loadImageFromFileToBitmap(String imagePath, int maxSide,
                                            boolean limitSizeEnable, boolean queryExif) {
        Bitmap bitmap = null;
        NativeBitmap nativeBitmap = loadImageFromFileToNativeBitmap(imagePath, maxSide, limitSizeEnable, queryExif);
        if (nativeBitmap != null) {
            // The Bitmap is taken before the NativeBitmap is recycled, and the NativeBitmap itself
            // is never handed to the caller.
            bitmap = nativeBitmap.getImage();
            nativeBitmap.recycle();
        }
        return bitmap;
    }

    @Override
    public NativeBitmap loadImageFromMemoryToNativeBitmap(byte[] memory, int maxSide,
                                                          boolean limitSizeEnable, boolean queryExif) {
        NativeBitmap nativeBitmap = null;
        if (memory != null) {
            // Same flow as the file loader, but for a byte array; a null array returns null
            // without creating a bitmap.
            nativeBitmap = NativeBitmap.createBitmap();
            long s = System.currentTimeMillis();
            decodeImageFromMemory(nativeBitmap.nativeInstance(), memory, maxSide, limitSizeEnable, queryExif);
            //java层二次缩放
            nativeBitmap = resizeNativeBitmap(nativeBitmap, maxSide, true);
        }
        return nativeBitmap;
    }

    @Override
    public Bitmap loadImageFromMemoryToBitmap(byte[] memory, int maxSide,
                                              boolean limitSizeEnable, boolean queryExif) {
        Bitmap bitmap = null;
        NativeBitmap nativeBitmap = loadImageFromMemoryToNativeBitmap(memory, maxSide, limitSizeEnable, queryExif);
        if (nativeBitmap != null) {
            bitmap = nativeBitmap.getImage();
            nativeBitmap.recycle();
        }
        return bitmap;
    }

    @Override
    public boolean saveImageToDisk(NativeBitmap src, String filePath, int maxSide) {
        // Defaults the output format to JPEG.
        return saveImageToDisk(src, filePath, maxSide, ImageInfo.ImageFormat.JPEG);
    }

    @Override
    public boolean saveImageToDisk(NativeBitmap src, String filePath, int maxSide,
                                   ImageInfo.ImageFormat imageFormat) {
        boolean saved = false;
        if (src != null) {
            long s = System.currentTimeMillis();
            // maxSide goes into the native compressFlag argument and the format into its nativeInt
            // code. The result is the native success flag, or false for a null source.
            saved = encodeNativeBitmapToFile(src.nativeInstance(), filePath, maxSide, imageFormat.nativeInt);
            NDebug.i("lier","MteSkiaImageLoader saveImageToDisk [" + filePath + "] [" + src.getWidth() + "," + src.getHeight() + "] use " + (System.currentTimeMillis() - s) + " ms");
        }
        return saved;
    }

    @Override
    public boolean saveImageToDisk(Bitmap src, String filePath, int maxSide,
                                   ImageInfo.ImageFormat imageFormat) {
        boolean saved = false;
        if (src != null) {
            long s = System.currentTimeMillis();
            // Hands the Android Bitmap itself to native code; unlike the NativeBitmap variant it
            // does not log.
            saved = encodeBitmapToFile(src, filePath, maxSide, imageFormat.nativeInt);
        }
        return saved;
    }

    @Override
    public ImageInfo readImageInfo(String imagePath, boolean queryDecode) {
        ImageInfo info = null;
        if (imagePath != null) {
            try {
                // A format or exif ordinal outside its enum throws ArrayIndexOutOfBoundsException.
                // The empty catch turns that, and any native error, into a null return.
                int[] result = readImageInfoFromFile(imagePath, queryDecode);
                if (result != null) {
                    ImageInfo newInfo = new ImageInfo();
                    newInfo.setImageFormat(ImageInfo.ImageFormat.values()[result[0]]);
                    newInfo.setWidth(result[1]);
                    newInfo.setHeight(result[2]);
                    newInfo.setExif(ImageInfo.ImageExif.values()[result[3]]);
                    info = newInfo;
                }
            } catch (Throwable e) {
            }
        }
        return info;
    }

    @Override
    public ImageInfo readImageInfo(byte[] memory, boolean queryDecode) {
        ImageInfo info = null;
        if (memory != null) {
            try {
                // Uses the same four-slot layout and the same null-on-failure rule as the file
                // variant.
                int[] result = readImageInfoFromMemory(memory, queryDecode);
                if (result != null) {
                    ImageInfo newInfo = new ImageInfo();
                    newInfo.setImageFormat(ImageInfo.ImageFormat.values()[result[0]]);
                    newInfo.setWidth(result[1]);
                    newInfo.setHeight(result[2]);
                    newInfo.setExif(ImageInfo.ImageExif.values()[result[3]]);
                    info = newInfo;
                }
            } catch (Throwable e) {
            }
        }
        return info;
    }
}
