package com.renvozo.utils.system;

import android.os.Build;

/**
 * Facts about the device the editor needs.
 */
public class SystemUtils {
    /**
     * Evaluated once when the class loads; JELLY_BEAN_MR2 is API level 18.
     */
    public static final boolean isApi18OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    /** When set, HardwareVideoCutter leaves the source's rotation out of its transform. */
    public static boolean ignoreVideoRotation;
}
