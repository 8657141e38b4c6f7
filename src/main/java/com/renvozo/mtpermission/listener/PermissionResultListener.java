package com.renvozo.mtpermission.listener;

/**
 * Result of a permission request, by request code.
 */
public interface PermissionResultListener {
    /**
     * Every callback carries the request code set with Permission.requestCode.
     */
    void onGrand(int requestCode);

    void onDined(int requestCode, String[] permissions);

    void onNoShowRationable(int requestCode, String[] permissions, String[] noShowPermissions);
}
