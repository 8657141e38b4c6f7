/*
 * Static entry point for checking permissions, starting requests and routing their results.
 * hasPermission decides by API level and can consult AppOps modes through a shared checker that
 * init() must create first, while bind() and the request overloads hand each request to a new
 * ImplPermission. onRequestPermissionsResult takes a delivered result and separates out the denied
 * permissions and those whose rationale will not be shown. It then notifies either a
 * PermissionResultListener or, through reflection, methods on target objects annotated with the
 * matching request code.
 */
package com.renvozo.mtpermission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.renvozo.mtpermission.impl.Permission;
import com.renvozo.mtpermission.listener.PermissionDined;
import com.renvozo.mtpermission.listener.PermissionGranded;
import com.renvozo.mtpermission.listener.PermissionNoShowRationable;
import com.renvozo.mtpermission.listener.PermissionResultListener;
import com.renvozo.mtpermission.listener.PreRequesListener;
import com.renvozo.mtpermission.utils.AppOpsChecker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * MTPermission权限
 */
public class MTPermission {
    private final static String TAG="MTPermission";
    /**
     * Shared by all calls and null until init() runs; the AppOps checks throw a RuntimeException
     * while it is null.
     */
    private static AppOpsChecker sAppOpsChecker;
    private MTPermission(){}

    /**
     * Must run before any AppOps check; each call replaces the shared checker with one built from
     * the given context.
     */
    public static void init(Context context) {
        sAppOpsChecker = new AppOpsChecker(context);
    }

    /**
     * 判断权限集合
     *
     * @param context
     * @param permissions
     * @return 是否全部授权
     */
    public static boolean hasPermission(Context context, String... permissions) {
        return hasPermission(context,false,permissions);
    }

    /**
     * 判断权限集合
     *
     * @param context
     * @param checkAppOpsMode
     * @param permissions
     * @return 是否全部授权
     */
    public static boolean hasPermission(Context context,boolean checkAppOpsMode, String... permissions) {
        // Below API 18 every permission counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        }

        // From API 18 to 22 the answer is true unless AppOps checking is requested; only in that
        // case must init() have run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(!checkAppOpsMode)/** 兼容之前的只判断是否授权，不判断AppOps模式 */
                return true;

            if (null == sAppOpsChecker) {
                throw new RuntimeException("You should init MTPermission in Application first");
            }

            boolean hasGrantForAll = true;
            List<String> needRequestPermission = new ArrayList<String>();
            // Same rule as ImplPermission: MODE_ALLOWED passes, MODE_DEFAULT passes only for ops
            // listed in sDefaultAllowedAppOps, and any other mode marks the permission missing.
            // For example, checking two permissions where one is MODE_IGNORED leaves one entry in
            // the list and returns false.
            for (String tempP : permissions) {
                int opMode = sAppOpsChecker.checkOpNoThrow(tempP, context.getPackageName());
                if (!(opMode == AppOpsManager.MODE_ALLOWED)) {
                    boolean isDanderousOps = opMode == AppOpsManager.MODE_DEFAULT && Arrays.asList(AppOpsChecker.sDefaultAllowedAppOps).contains(tempP);

                    if (!isDanderousOps) {
                        needRequestPermission.add(tempP);
                    }
                }
            }

            if (!needRequestPermission.isEmpty())
                hasGrantForAll = false;

            return hasGrantForAll;
        } else {
            //true if all permissions are already granted, false if at least one permission is not yet granted
            boolean hasGrantForAll = true;

            // Stops at the first permission not granted; an empty permission list returns true.
            for (String permit : permissions) {
                if (!(ContextCompat.checkSelfPermission(context, permit) == PackageManager.PERMISSION_GRANTED)) {
                    hasGrantForAll = false;
                    break;
                }
            }

            return hasGrantForAll;
        }
    }

    /**
     * The returned builder holds the activity; nothing is requested until request() is called on
     * it.
     */
    public static Permission bind(Activity activity) {
        return new ImplPermission(activity);
    }

    /**
     * Only support-library Fragments can be bound through this overload.
     */
    public static Permission bind(Fragment fragment) {
        return new ImplPermission(fragment);
    }

    /**
     * 申请权限
     * @param context
     * @param fragment
     * @param requstCode
     * @param listener
     * @param permissions
     */
    public static void request(Context context, Fragment fragment, int requstCode, PreRequesListener listener, String... permissions){
        // Uses the one-argument request, so AppOps modes are not checked on API 19 to 22.
        bind(fragment)
                .requestCode(requstCode)
                .permissions(permissions)
                .preRequest(listener)
                .request(context);
    }

    /**
     * 申请权限
     * @param context
     * @param activity
     * @param requstCode
     * @param listener
     * @param permissions
     */
    public static void request(Context context, Activity activity, int requstCode, PreRequesListener listener, String... permissions){
        bind(activity)
                .requestCode(requstCode)
                .permissions(permissions)
                .preRequest(listener)
                .request(context);
    }

    /**
     * 申请权限，可以是否根据AppOps模式判权限
     * @param context
     * @param fragment
     * @param requestCode
     * @param preRequesListener
     * @param checkOps
     * @param permissions
     */
    public static void request(Context context ,Fragment fragment, int requestCode, PreRequesListener preRequesListener, boolean checkOps, String... permissions) {
        // checkOps is passed through, so on API 19 to 22 each permission's AppOps mode decides its
        // grant result.
        bind(fragment)
                .requestCode(requestCode)
                .permissions(permissions)
                .preRequest(preRequesListener)
                .request(context, checkOps);
    }

    /**
     * 申请权限，可以是否根据AppOps模式判权限
     *
     * @param context
     * @param activity
     * @param requestCode
     * @param preRequesListener
     * @param checkOps
     * @param permissions
     */
    public static void request(Context context, Activity activity, int requestCode, PreRequesListener preRequesListener,boolean checkOps, String... permissions) {
        bind(activity)
                .requestCode(requestCode)
                .permissions(permissions)
                .preRequest(preRequesListener)
                .request(context, checkOps);
    }

    /**
     * 向显示授予或撤销权限时触发回调
     *
     * @param target      目标，如activity,fragment
     * @param requestCode 请求代码，requestPermissions时指定
     * @param permissions 结果权限数据
     * @param grantResults 结果授权数据
     * @param listener     结果监听器
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions, int[] grantResults, PermissionResultListener listener) {
        // Passes an empty targets array, so only the listener is notified; with a null listener no
        // callback runs at all.
        onRequestPermissionsResult(target, requestCode, permissions, grantResults, listener, new Object[]{});
    }

    /**
     * 向显示授予或撤销权限时触发回调
     *
     * @param target      目标，如activity,fragment
     * @param requestCode 请求代码，requestPermissions时指定
     * @param permissions 结果权限数据
     * @param grantResults 结果授权数据
     * @param targets      结果授予废除是带有PermissionGranded或PermissionDined注解的方法要执行的对象
     */
    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions, int[] grantResults, Object... targets) {
        // Passes a null listener, so results go to annotated methods on the given targets instead.
        onRequestPermissionsResult(target, requestCode, permissions, grantResults, null, targets);
    }

    /**
     * 向显示授予或撤销权限时触发回调
     *
     * @param target      目标，如activity,fragment
     * @param requestCode 请求代码，requestPermissions时指定
     * @param permissions 结果权限数据
     * @param grantResults 结果授权数据
     * @param listener     结果监听器
     * @param targets      结果授予废除是带有PermissionGranded或PermissionDined注解的方法要执行的对象
     *                     （如果用了接口，说明该Object 实现了监听器接口）
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions, int[] grantResults, PermissionResultListener listener, Object... targets) {
        //拒绝的权限
        List<String> deniedPermissions = new ArrayList<>();

        // Walks grantResults by index and reads permissions at the same index, so permissions
        // needs at least as many entries; for example, [CAMERA, RECORD_AUDIO] with [GRANTED,
        // DENIED] gives [RECORD_AUDIO].
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }

        //禁止显示的权限
        List<String> mNoShowPermission = new ArrayList<String>();

        // Below API 23 the no-show list stays empty, so the rationale branch is skipped; on 23 and
        // up a target that is neither an Activity nor a support Fragment makes the lookup throw
        // IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mNoShowPermission = getShouldShowRationalePermissions(target, deniedPermissions.toArray(new String[deniedPermissions.size()]));

        //若有被禁止显示界面权限项
        if (mNoShowPermission.size() > 0 && (listener != null ||  (targets != null && targets.length > 0))) {
            if (listener != null) {
                listener.onNoShowRationable(requestCode, deniedPermissions.toArray(new String[deniedPermissions.size()]), mNoShowPermission.toArray(new String[mNoShowPermission.size()]));
                return;
            }

            for (Object object : targets) {
                runNoShowRationableMethos(object, requestCode, deniedPermissions.toArray(new String[deniedPermissions.size()]), mNoShowPermission.toArray(new String[mNoShowPermission.size()]));
            }
            return;
        }

        // Exactly one outcome is reported: the denied list if any result was not granted,
        // otherwise a plain granted call carrying only the request code.
        if (listener == null) {
            if (deniedPermissions.size() > 0) {
                for (Object object : targets) {
                    runDinedAnnotatedMethods(object, requestCode, deniedPermissions.toArray(new String[deniedPermissions.size()]));
                }
            } else {
                for (Object object : targets) {
                    runGrandedAnnotatedMethods(object, requestCode);
                }
            }
        } else {
            if (deniedPermissions.size() > 0) {
                listener.onDined(requestCode, deniedPermissions.toArray(new String[deniedPermissions.size()]));
            } else {
                listener.onGrand(requestCode);
            }
        }
    }

    private static void runNoShowRationableMethos(@NonNull Object target, int requestCode, String[] deniedPermissions, String[] mNoShowPermission) {
        // Scans only methods declared by the target's own class, not inherited ones, and invokes
        // each one annotated with this request code, passing the denied and no-show arrays as two
        // arguments.
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(PermissionNoShowRationable.class)) {
                int methodRequestCode = method.getAnnotation(PermissionNoShowRationable.class).value();

                if (methodRequestCode != requestCode) {
                    continue;
                }

                try {
                    // setAccessible lets private annotated methods be invoked as well.
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }

                    method.invoke(target, deniedPermissions, mNoShowPermission);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "runDefaultMethod:IllegalAccessException", e);
                } catch (InvocationTargetException e) {
                    // Failures thrown inside the annotated method arrive wrapped in
                    // InvocationTargetException and are logged, so the scan goes on with the
                    // remaining methods.
                    Log.e(TAG, "runDefaultMethod:InvocationTargetException", e);
                }
            }
        }
    }

    /**
     * 执行授予权限注解PermissionGranded的方法
     * @param target
     * @param requestCode
     */
    private static void runGrandedAnnotatedMethods(@NonNull Object target, int requestCode) {
        // Annotated methods must declare no parameters, since they are invoked with none.
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(PermissionGranded.class)) {
                int methodRequestCode = method.getAnnotation(PermissionGranded.class).value();

                if (methodRequestCode != requestCode) {
                    continue;
                }

                try {
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }

                    method.invoke(target);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "runDefaultMethod:IllegalAccessException", e);
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "runDefaultMethod:InvocationTargetException", e);
                }
            }
        }
    }

    private static void runDinedAnnotatedMethods(@NonNull Object target, int requestCode, String[] deniedPermissions) {
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(PermissionDined.class)) {
                int methodRequestCode = method.getAnnotation(PermissionDined.class).value();

                if (methodRequestCode != requestCode) {
                    continue;
                }

                try {
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }

                    // The array is wrapped in an Object[] so that varargs passes it as a single
                    // String[] argument instead of spreading its elements as separate arguments.
                    method.invoke(target, new Object[]{deniedPermissions});
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "runDefaultMethod:IllegalAccessException", e);
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "runDefaultMethod:InvocationTargetException", e);
                }
            }
        }
    }

    /**
     * 返回不再需要显示权限说明的权限
     *
     * @param object
     * @param permissions
     * @return
     */
    @TargetApi(Build.VERSION_CODES.M)
    static List<String> getShouldShowRationalePermissions(Object object, String... permissions) {
        // Collects permissions for which shouldShowRequestPermissionRationale returns false, in
        // input order; an empty input gives an empty list.
        List<String> mNoShowPermission = new ArrayList<String>();

        boolean isActivity = object instanceof Activity;

        if (isActivity) {
            for (String tempPermission : permissions) {
                boolean result = ((Activity) object).shouldShowRequestPermissionRationale(tempPermission);
                //禁止显示
                if (!result) {
                    mNoShowPermission.add(tempPermission);
                }
            }
        } else if (object instanceof Fragment) {
            for (String tempPermission : permissions) {
                boolean result = ((Fragment) object).shouldShowRequestPermissionRationale(tempPermission);
                //禁止显示
                if (!result) {
                    mNoShowPermission.add(tempPermission);
                }
            }
        } else {
            // A framework android.app.Fragment or any other type is refused here, even though
            // ImplPermission accepts framework Fragments on API 23.
            throw new IllegalArgumentException("The " + object.getClass().getName() + " is not support.");
        }

        return mNoShowPermission;
    }

    /**
     * 判断是否对应opstring有该某权限
     *
     * @param context
     * @param permission
     * @return
     */
    public static boolean hasAppOpsPermission(Context context, String permission) {
        // The init check comes before the version check, so init() is required even below API 23,
        // where the result is always true.
        if (null == sAppOpsChecker) {
            throw new RuntimeException("You should init MTPermission in Application first");
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Only MODE_ALLOWED counts here; unlike the AppOps branch of hasPermission, MODE_DEFAULT
        // is never treated as granted.
        boolean hasPermission = sAppOpsChecker.checkOpNoThrow(permission, context.getPackageName()) == AppOpsManager.MODE_ALLOWED;

        return hasPermission;
    }
}
