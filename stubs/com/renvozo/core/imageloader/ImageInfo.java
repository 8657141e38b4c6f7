// Stand-in for the native image library's image description (ImageInfo).
package com.renvozo.core.imageloader;

/** Stands in for the native image library's image description: format, size and EXIF orientation. */
public class ImageInfo {
    /** Formats under the numbers the native encoder takes. */
    public enum ImageFormat {
        JPEG(0), PNG(1), WEBP(2);

        public final int nativeInt;

        ImageFormat(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    /** EXIF orientations, in the order of their EXIF values (0 = undefined). */
    public enum ImageExif {
        UNDEFINED, NORMAL, FLIP_HORIZONTAL, ROTATE_180, FLIP_VERTICAL, TRANSPOSE, ROTATE_90, TRANSVERSE, ROTATE_270
    }

    private ImageFormat imageFormat;
    private int width, height;
    private ImageExif exif;

    public void setImageFormat(ImageFormat imageFormat) {
        this.imageFormat = imageFormat;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setExif(ImageExif exif) {
        this.exif = exif;
    }
}
