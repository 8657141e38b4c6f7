package com.renvozo.mtpermission.utils;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

/**
 * Reads the AppOps mode that stands behind a permission.
 */
public class AppOpsChecker {
    /**
     * Permissions whose op in MODE_DEFAULT still counts as allowed.
     */
    public static final String[] sDefaultAllowedAppOps = {
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final AppOpsManager mAppOpsManager;

    public AppOpsChecker(Context context) {
        // The application context keeps this object from holding on to an Activity.
        mAppOpsManager = (AppOpsManager) context.getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
    }

    /**
     * A permission without an op is MODE_ALLOWED.
     */
    public int checkOpNoThrow(String permission, String packageName) {
        // permissionToOp returns null when no op stands behind the permission.
        String op = AppOpsManager.permissionToOp(permission);
        if (op == null) {
            return AppOpsManager.MODE_ALLOWED;
        }
        // Checks this process's own uid; the NoThrow variant returns MODE_ERRORED instead of
        // throwing.
        return mAppOpsManager.checkOpNoThrow(op, Process.myUid(), packageName);
    }
}
