/*
 * Persists and reads camera settings in the private "setting_config" SharedPreferences file. The
 * save methods turn each size in a list into a b + "x" + c string and store the sorted set under a
 * key chosen by facing. The readers return an auto-mirror flag and a per-facing orientation
 * integer. Every public method goes through getPreferences, so a null Context turns saves into
 * no-ops and makes reads return false or 0.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.Nullable;

import com.renvozo.library.camera.MTCamera;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CameraPrefs {

    /**
     * Any facing other than FRONT, including null, uses the back key. The TreeSet sorts the
     * strings and drops duplicates, so two sizes with equal b and c are stored once, and apply()
     * replaces any earlier set under that key.
     */
    public static void saveSupportedPreviewSizes(Context context, MTCamera.Facing facing, List<MTCamera.p> supportedSizes) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            String key = (facing == MTCamera.Facing.FRONT) ? "supported_preview_sizes_of_front" : "supported_preview_sizes_of_back";
            Set<String> set = new TreeSet<>();
            for (MTCamera.p s : supportedSizes) {
                String ss = s.b + "x" + s.c;
                set.add(ss);
            }
            preferences.edit().putStringSet(key, set).apply();
        }
    }

    public static void saveSupportedPictureSizes(Context context, MTCamera.Facing facing, List<MTCamera.n> supportedSizes) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            String key = (facing == MTCamera.Facing.FRONT) ? "supported_picture_sizes_of_front" : "supported_picture_sizes_of_back";
            Set<String> set = new TreeSet<>();
            for (MTCamera.q s : supportedSizes) {
                String ss = s.b + "x" + s.c;
                set.add(ss);
            }
            preferences.edit().putStringSet(key, set).apply();
        }
    }

    public static boolean isAutoMirror(Context context) {
        // The default is true for every Build.MODEL except "M032". A stored "auto_mirror" value
        // overrides it, but a null Context yields false rather than this default.
        boolean defaultAutoMirror = !"M032".equals(Build.MODEL);
        SharedPreferences preferences = getPreferences(context);
        return preferences != null && preferences.getBoolean("auto_mirror", defaultAutoMirror);

    }

    @Nullable
    private static SharedPreferences getPreferences(Context context) {
        if (context == null)
            return null;
        return context.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 both when the Context is null and when nothing was stored for that facing.
     */
    public static int getImageOrientation(Context context, MTCamera.Facing facing) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null ? preferences.getInt((facing == MTCamera.Facing.FRONT) ? "NEW_FRONT_IMAGE_ORITATION_NEW" : "NEW_REAR_IMAGE_ORITATION_NEW", 0) : 0;
    }
}
