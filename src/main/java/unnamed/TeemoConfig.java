/*
 * Holds static SDK naming and storage locations: the private directory name, the external root
 * chosen once at class load, and helpers that locate and open the app's shared preference files.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.annotation.Nullable;

import java.io.File;

public final class TeemoConfig {
    public static boolean debug = false;
    /**
     * sdk的名字
     */
    static final String sdkName = debug ? "teemo" : "teemo_test";

    public static class Paths {

    /**
     * sdcard是否已安装
     */
    public static final boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    /**
     * sdcard根目录
     */
    public static final String externalRoot = mounted ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;

    /**
     * 用来建立sdk文件存放的根目录
     */
    public static final String sdkRoot = mounted ? externalRoot + File.separator + (TeemoConfig.debug ? "teemo" : ".teemo") : null;

    // App的数据目录
    public static String dataDir;

    /**
     * 获取数据目录
     *
     * @param context - 上下文
     * @return - 数据文件存放的根目录
     */
    public static String getDataDir(Context context) {
        // The first context's data dir is cached and reused for every later call.
        if (dataDir == null) {
            dataDir = context.getApplicationInfo().dataDir;
        }
        return dataDir;
    }

    /**
     * 计算app private数据的存放路径
     *
     * @param context  - 上下文
     * @param fileName - name
     * @return - path
     */
    public static File getPrefsFile(Context context, String fileName) {
        String prefDir = getDataDir(context) + File.separator + "shared_prefs";
        return new File(prefDir, fileName);
    }

    /**
     * 获取私有存储
     *
     * @param context - 上下文
     * @param name    - 私有存储的name
     * @return - SharedPreferences
     */
    @Nullable
    public static SharedPreferences getSharedPrefs(Context context, String name) {
        File prefsFile = getPrefsFile(context, name + ".xml");
        // For name x the checked file is the data dir's shared_prefs/x.xml; when it is absent,
        // getSharedPreferences is not called at all.
        if (!prefsFile.exists()) {
            // exit here
            return null;
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
}
