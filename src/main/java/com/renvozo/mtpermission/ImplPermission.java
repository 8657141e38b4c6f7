/*
 * Carries out one permission request for a bound Activity or Fragment. The fluent setters store
 * the permission list, request code and an optional pre-request listener, and request() then picks
 * a path by API level. Below 19 every permission is reported granted; from 19 to 22 all are
 * granted unless AppOps checking is asked for, in which case each op mode decides. From 23 up the
 * listener may cancel, then only permissions not yet granted go to the system dialog, or an
 * all-granted result is sent at once. Results are delivered by calling the bound object's own
 * onRequestPermissionsResult.
 */
package com.renvozo.mtpermission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.renvozo.mtpermission.impl.Permission;
import com.renvozo.mtpermission.listener.PreRequesListener;
import com.renvozo.mtpermission.utils.AppOpsChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImplPermission implements Permission {
    /**
     * Set by permissions(); request() reads its length and order, so permissions() must run first.
     */
    private String[] mPermissions;
    /**
     * Written only on the API 23 path, holding the subset of mPermissions not yet granted.
     */
    private String[] mDeniedPermissions;
    private Object mRequstObject;
    /**
     * Stays -1 unless requestCode() is called; the listener and every result callback receive it
     * unchanged.
     */
    private int mRequestCode = -1;
    private PreRequesListener mPreRequestListener;

    /**
     * Only null is rejected here; the Activity or Fragment type is checked later, when requests or
     * results are dispatched.
     */
    public ImplPermission(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("You should bind Activity or Fragment");
        }
        this.mRequstObject = object;
    }

    @Override
    public Permission permissions(String... permissions) {
        // A null array is refused, but an empty one is kept and later yields empty result arrays.
        if (permissions == null) {
            throw new IllegalArgumentException("The permissions can not be null.");
        }
        mPermissions = permissions;
        return this;
    }

    @Override
    public Permission requestCode(int requestCode) {
        this.mRequestCode = requestCode;
        return this;
    }

    @Override
    public Permission preRequest(PreRequesListener listener) {
        this.mPreRequestListener = listener;
        return this;
    }

    /**
     * start request permissions.
     *
     * @param activity
     */
    @Override
    public void request(Context activity) {
        request(activity, false);
    }

    @Override
    public void request(Context activity, boolean checkAppOps) {
        //api<19
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below API 19 nothing is checked: each entry is marked PERMISSION_GRANTED in
            // mPermissions order and the result callback runs immediately on this thread.
            int[] tempGrans = new int[mPermissions.length];
            for (int i = 0; i < tempGrans.length; i++) {
                tempGrans[i] = PackageManager.PERMISSION_GRANTED;
            }
            invokeOnRequestPermissionsResult(mRequstObject, mRequestCode, mPermissions, tempGrans);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //Android 4.4~Android 5.1.1 涉及到AppOpsManager的权限需要做单独的处理
            if (!checkAppOps) {
                int[] tempGrans = new int[mPermissions.length];
                for (int i = 0; i < tempGrans.length; i++) {
                    tempGrans[i] = PackageManager.PERMISSION_GRANTED;
                }
                invokeOnRequestPermissionsResult(mRequstObject, mRequestCode, mPermissions, tempGrans);
            } else {
                //将AppOpsManager权限和一般权限做区分处理
                AppOpsChecker appOpsChecker = new AppOpsChecker(activity);
                List<String> needRequestPermission = new ArrayList<String>();
                int[] tempGrans = new int[mPermissions.length];
                for (int i = 0; i < mPermissions.length; i++) {
                    String tempP = mPermissions[i];
                    // Example of the op-mode rule: MODE_ALLOWED is granted; MODE_DEFAULT is
                    // granted only for ops listed in sDefaultAllowedAppOps; any other mode, or
                    // MODE_DEFAULT for an unlisted op, is marked PERMISSION_DENIED.
                    int opMode = appOpsChecker.checkOpNoThrow(tempP, activity.getPackageName());
                    boolean hasPermission = opMode == AppOpsManager.MODE_ALLOWED;

                    if (!hasPermission) {
                        boolean isDanderousOps = opMode == AppOpsManager.MODE_DEFAULT && Arrays.asList(AppOpsChecker.sDefaultAllowedAppOps).contains(tempP);
                        if (!isDanderousOps) {
                            needRequestPermission.add(tempP);
                            tempGrans[i] = PackageManager.PERMISSION_DENIED;
                        } else
                            tempGrans[i] = PackageManager.PERMISSION_GRANTED;
                    } else {
                        tempGrans[i] = PackageManager.PERMISSION_GRANTED;
                    }
                }

                //通知权限请求结果
                invokeOnRequestPermissionsResult(mRequstObject, mRequestCode, mPermissions, tempGrans);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without a listener the request proceeds; a listener returning false cancels it, and
            // no result callback is made.
            boolean result = true;
            if (mPreRequestListener != null)
                result = mPreRequestListener.onPreRequest(mRequestCode);
            if (result) {
                mDeniedPermissions = getDeniedPermissions(mRequstObject, mPermissions);
                // Only missing permissions are sent to the system, so the platform's later result
                // covers just that subset; when none are missing the full list is reported granted
                // with no dialog.
                if (mDeniedPermissions.length > 0) {
                    invokeRequestPermissions(mRequstObject, mRequestCode, mDeniedPermissions);
                } else {
                    int[] tempGrans = new int[mPermissions.length];
                    for (int i = 0; i < tempGrans.length; i++) {
                        tempGrans[i] = PackageManager.PERMISSION_GRANTED;
                    }
                    //所有权限都已经被授权
                    invokeOnRequestPermissionsResult(mRequstObject, mRequestCode, mPermissions, tempGrans);
                }
            }
        }
    }

    /**
     * Asks the platform to show the permission dialog through whichever of the three supported
     * caller types the object is; the suitability check throws first for any other object.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void invokeRequestPermissions(Object object, int requestCode, String... permission) {
        checkCallingObjectSuitability(object);

        if (object instanceof Activity) {
            ((Activity) object).requestPermissions(permission, requestCode);
        } else if (object instanceof Fragment) {
            ((Fragment) object).requestPermissions(permission, requestCode);
        } else if (object instanceof android.app.Fragment) {
            ((android.app.Fragment) object).requestPermissions(permission, requestCode);
        }
    }

    /**
     * Keeps input order: for [CAMERA, RECORD_AUDIO] with only CAMERA granted it returns
     * [RECORD_AUDIO]; an empty input returns an empty array.
     */
    static String[] getDeniedPermissions(Object object, String... permission) {
        List<String> mDeniedPermissions = new ArrayList<>();
        for (String permissionNow : permission) {
            if (checkPermission(object, permissionNow) != PackageManager.PERMISSION_GRANTED) {
                mDeniedPermissions.add(permissionNow);
            }
        }

        return mDeniedPermissions.toArray(new String[mDeniedPermissions.size()]);
    }

    /**
     * Both fragment types are checked through their host activity via ContextCompat, while an
     * Activity is asked directly with checkSelfPermission, an API 23 method; within this class
     * this runs only on the API 23 path.
     */
    @TargetApi(Build.VERSION_CODES.M)
    static int checkPermission(Object object, String permission) {
        checkCallingObjectSuitability(object);
        if (object instanceof Activity) {
            return ((Activity) object).checkSelfPermission(permission);
        } else if (object instanceof Fragment) {
            return ContextCompat.checkSelfPermission(((Fragment) object).getActivity(), permission);
        } else if (object instanceof android.app.Fragment) {
            return ContextCompat.checkSelfPermission(((android.app.Fragment) object).getActivity(), permission);
        } else {
            throw new RuntimeException("please request permission bind activity or fragment");
        }
    }

    /**
     * result call back
     *
     * @param object
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    private static void invokeOnRequestPermissionsResult(Object object, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An android.app.Fragment passes the check only on API 23 and up, where it has
        // onRequestPermissionsResult.
        checkCallingObjectSuitability(object);
        // On API 23 and up the Activity's own onRequestPermissionsResult is called; below that
        // only an Activity implementing OnRequestPermissionsResultCallback receives the result,
        // and any other Activity gets no callback.
        if (object instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((Activity) object).onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else {
                if (object instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
                    ((ActivityCompat.OnRequestPermissionsResultCallback) object).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        } else if (object instanceof Fragment) {
            ((Fragment) object).onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (object instanceof android.app.Fragment && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((android.app.Fragment) object).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 验证权限请求的实体合法性。
     *
     * @param object
     */
    private static void checkCallingObjectSuitability(@Nullable Object object) {
        // Make sure Object is an Activity or Fragment
        if (object == null) {
            throw new NullPointerException("Activity or Fragment should not be null");
        }

        // A support Fragment or any Activity passes at every API level; a framework Fragment
        // passes only on API 23 and up and otherwise gets its own error message.
        boolean isActivity = object instanceof Activity;
        boolean isFragment = object instanceof Fragment;
        boolean isAppFragment = object instanceof android.app.Fragment;
        boolean isMinSdkM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        if (!(isFragment || isActivity || (isAppFragment && isMinSdkM))) {
            if (isAppFragment) {
                throw new IllegalArgumentException(
                        "Target SDK needs to be greater than 23 if caller is android.app.Fragment");
            } else {
                throw new IllegalArgumentException("Caller must be an Activity or a Fragment.");
            }
        }
    }

}
