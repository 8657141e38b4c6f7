/*
 * Maps the active network reported by ConnectivityManager to integer codes. isNetworkAvailable
 * treats both a plain connection (1) and one whose extra info mentions wap (-5) as available.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * 网络状态工具类
 */
public class NetworkUtils {
    /**
     * Both static fields are overwritten on every getNetworkType call.
     */
    private static NetworkInfo activeNetworkInfo;
    private static ConnectivityManager connectivityManager;

    /**
     * 获取网络类型
     *
     * @param context 上下文对象
     * @return 网络类型：1 已连接，-5 通过wap连接，-1 未连接，-3 无可用网络，-4 检测出错
     */
    public static int getNetworkType(Context context) {
        try {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return -3;
            }

            if (!activeNetworkInfo.isConnected()) {
                return -1;
            }

            // Example: extra info "cmwap" has "wap" at index 2 and yields -5, while a string
            // starting with "wap" has index 0 and falls through to 1.
            if (!TextUtils.isEmpty(activeNetworkInfo.getExtraInfo())
                    && activeNetworkInfo.getExtraInfo().toLowerCase().indexOf("wap") > 0) {
                return -5;
            }

            return 1;

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a null context, reports -4, which isNetworkAvailable counts
            // as unavailable.
            return -4;
        }
    }

    /**
     * 检查网络状态。
     *
     * @param context 上下文周对象
     * @return 是否有网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        int netType = NetworkUtils.getNetworkType(context);
        return netType == 1
                || netType == -5;
    }

}
