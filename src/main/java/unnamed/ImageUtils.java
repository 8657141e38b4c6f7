/*
 * Bitmap helpers for rotating, mirroring and cropping, which transformBitmap chains as rotate,
 * then optional mirror, then crop. A further helper opens the app's system settings page. Each
 * bitmap method returns null for a null or recycled input. Each recycles its input only when asked
 * to and only when a different bitmap came back.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.support.annotation.Nullable;

public class ImageUtils {
    private static final String TAG = "MTCameraUtils";

    /**
     * <p>function:旋转bitmap</p>
     *
     * @param source         原始bitmap
     * @param degrees        旋转的角度
     * @param needRecycleSrc true:不再使用原bitmap，回收该bitmap的资源,false:不回收资源
     */
    @Nullable
    public static Bitmap rotateBitmap(Bitmap source, float degrees, boolean needRecycleSrc) {
        if (source == null) {
            return null;
        }
        if (source.isRecycled()) {
            return null;
        }
        // Returns the same object, not a copy. It is never recycled here, even when needRecycleSrc
        // is true, because it is the result.
        if (degrees == 0) {
            return (source);
        }

        long now = System.currentTimeMillis();
        Bitmap mResultBitmap = null;
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            mResultBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            // createBitmap can hand back the source itself, so recycling without this identity
            // check would destroy the returned bitmap.
            if (needRecycleSrc && mResultBitmap != source) {
                source.recycle();
            }
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
            CameraLog.error(TAG, "Failed to rotate bitmap: " + e.getMessage());
        } finally {
            CameraLog.debug(TAG, "Rotate bitmap: " + (System.currentTimeMillis() - now) + "ms");
        }
        return mResultBitmap;
    }

    /**
     * 变换图片 先旋转后裁剪
     *
     * @param srcBitmap  原始Bitmap
     * @param rotation   旋转角度
     * @param needmirror 是否需要镜像
     * @param cropView   裁剪矩形
     */
    @Nullable
    public static Bitmap transformBitmap(final Bitmap srcBitmap, int rotation,
                                         boolean needmirror, RectF cropView, boolean needRecycleSource) {
        Bitmap result = null;
        if (srcBitmap == null) {
            return null;
        }
        if (srcBitmap.isRecycled()) {
            return null;
        }
        try {
            // With needRecycleSource set, each stage recycles its own input, freeing the source
            // and each intermediate as the chain moves on. A null from any stage carries through
            // to the end: if rotate hits OOM and returns null, mirror returns null and crop
            // returns null.
            Bitmap rotatedImage = rotateBitmap(srcBitmap, rotation, needRecycleSource);
            if (needmirror) {
                rotatedImage = mirrorBitmap(rotatedImage, needRecycleSource);
            }
            result = cropBitmap(rotatedImage, cropView, needRecycleSource);
            return result;
        } catch (Exception pException) {
            pException.printStackTrace();
        }
        return null;
    }

    /**
     * Crop bitmap by specified ratio.
     *
     * @param cropRatioRect 宽和高都为 1 表示不需要裁剪
     * @throws OutOfMemoryError
     */
    @Nullable
    public static Bitmap cropBitmap(Bitmap bitmap, RectF cropRatioRect, boolean needRecycleSource) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // A null rect yields null, not the uncropped bitmap.
        if (cropRatioRect == null) {
            return null;
        }

        // no crop
        if (cropRatioRect.width() == 1f && cropRatioRect.height() == 1f) {
            return bitmap;
        }

        long now = System.currentTimeMillis();
        final int oldWidth = bitmap.getWidth();
        final int oldHeight = bitmap.getHeight();
        // Rect values are fractions of the bitmap size. For a 1000x800 bitmap and rect (0.1, 0.2,
        // 0.6, 0.7): startX=100, startY=160, newWidth=(int)(500+0.5)=500 and
        // newHeight=(int)(400+0.5)=400.
        int startX = (int) (oldWidth * cropRatioRect.left);
        int startY = (int) (oldHeight * cropRatioRect.top);
        int newWidth = (int) (oldWidth * cropRatioRect.width() + 0.5F);
        int newHeight = (int) (oldHeight * cropRatioRect.height() + 0.5F);
        // Width and height are clamped so the region ends at the bitmap edge. For example, a
        // bitmap 100 wide with left 0.5 and width 0.6 gives startX 50 and newWidth 60, which is
        // clamped to 50.
        final Bitmap resultBitmap =
                Bitmap.createBitmap(bitmap, startX, startY,
                        (startX + newWidth) > oldWidth ? oldWidth - startX : newWidth,
                        (startY + newHeight) > oldHeight ? oldHeight - startY : newHeight);

        if (needRecycleSource && resultBitmap != bitmap) {
            bitmap.recycle();
        }

        CameraLog.debug(TAG, "Crop bitmap: " + (System.currentTimeMillis() - now) + "ms");

        return resultBitmap;
    }

    public static Bitmap mirrorBitmap(Bitmap oldBitmap, boolean needRecycleOld) {
        Bitmap mirrorBitmap = null;
        if (oldBitmap == null) {
            return null;
        }
        if (oldBitmap.isRecycled()) {
            return null;
        }

        long now = System.currentTimeMillis();
        try {
            Matrix mirrorMatrix = new Matrix();
            // A scale of -1 on x flips the image left to right while keeping its size.
            mirrorMatrix.preScale(-1, 1);
            mirrorBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), mirrorMatrix, true);
            if (needRecycleOld && mirrorBitmap != oldBitmap) {
                oldBitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            CameraLog.error("CameraUtils", "mirror oom");
        } finally {
            CameraLog.debug(TAG, "Mirror bitmap: " + (System.currentTimeMillis() - now) + "ms");
        }

        return mirrorBitmap;
    }

    /**
     * 进入应用详情 setting 界面
     */
    public static void openAppSettings(Activity activity) {
        // Targets the system app-details screen for this package through a package: URI.
        // startActivity throws ActivityNotFoundException if nothing handles the intent.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
