// Stand-in for the native image library's loader interface (IImageLoader).
package com.renvozo.core.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvozo.core.types.NativeBitmap;

/** Stands in for the native image library's loader interface: decode, encode and probe images. */
public interface IImageLoader {
    void init(Context applicationContext);

    NativeBitmap loadImageFromFileToNativeBitmap(String imagePath, int maxSide, boolean limitSizeEnable, boolean queryExif);

    Bitmap loadImageFromFileToBitmap(String imagePath, int maxSide, boolean limitSizeEnable, boolean queryExif);

    NativeBitmap loadImageFromMemoryToNativeBitmap(byte[] memory, int maxSide, boolean limitSizeEnable, boolean queryExif);

    Bitmap loadImageFromMemoryToBitmap(byte[] memory, int maxSide, boolean limitSizeEnable, boolean queryExif);

    boolean saveImageToDisk(NativeBitmap src, String filePath, int maxSide);

    boolean saveImageToDisk(NativeBitmap src, String filePath, int maxSide, ImageInfo.ImageFormat imageFormat);

    boolean saveImageToDisk(Bitmap src, String filePath, int maxSide, ImageInfo.ImageFormat imageFormat);

    ImageInfo readImageInfo(String imagePath, boolean queryDecode);

    ImageInfo readImageInfo(byte[] memory, boolean queryDecode);
}
