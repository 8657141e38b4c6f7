/*
 * Static helpers for orientation math and small lookups. getDisplayOrientation builds on
 * getDisplayRotation and combines the display rotation in degrees with the camera's b() value.
 * getRelativeOrientation combines b() with a sensor orientation. Both pick the sign of the
 * combination from the camera facing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.renvozo.library.camera.MTCamera;

import java.util.List;

/**
 * Some tools to deal with camera stuff.
 *
 */
public class CameraUtils {
    /**
     * Get rotation for the given display
     * used to get the rotation offset between
     * device default and the current orientation
     *
     * @param activity
     * @return rotation 0, 90, 180, or 270 degrees
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        // Reached only if getRotation() returns a value outside the four Surface constants.
        return 0;
    }

    /**
     * An unknown orientation gives 0. The +360 keeps the front-facing difference non-negative
     * before the modulo: b() = 270 and orientation 90 give (270 - 90 + 360) % 360 = 180 for FRONT,
     * while a back camera with b() = 90 and orientation 90 also gives 180.
     */
    public static int getRelativeOrientation(MTCamera.d cameraInfo, int orientation) {
        int relativeOrientation = 0;
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            if (cameraInfo.c() == MTCamera.Facing.FRONT) {
                relativeOrientation = (cameraInfo.b() - orientation + 360) % 360;
            } else {  // back-facing
                relativeOrientation = (cameraInfo.b() + orientation) % 360;
            }
        }
        return relativeOrientation;
    }


    /**
     * Front cameras add the rotation, then negate modulo 360 to undo the mirror: b() = 270 at
     * rotation 90 gives 360 % 360 = 0, then (360 - 0) % 360 = 0. Back cameras subtract instead, so
     * b() = 90 at rotation 0 gives 90.
     */
    public static int getDisplayOrientation(MTCamera.d info, Activity activity) {
        int rotation = getDisplayRotation(activity);
        int degrees = 0;

        if (info.c() == MTCamera.Facing.FRONT) {
            degrees = (info.b() + rotation) % 360;
            degrees = (360 - degrees) % 360;  // compensate the mirror
        } else {  // back-facing
            degrees = (info.b() - rotation + 360) % 360;
        }
        return degrees;
    }

    /**
     * Scans the full list from getInstalledPackages(0) and compares names exactly. Entries with
     * empty names are skipped, so an empty packageName never matches.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfoList) {
            if (!TextUtils.isEmpty(packageInfo.packageName) && packageInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null item or a null list gives false instead of throwing.
     */
    public static <T> boolean containsItem(T item, List<T> list) {
        return (item != null && list != null && list.contains(item));
    }
}
