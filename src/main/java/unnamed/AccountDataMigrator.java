/*
 * Runs a one-time upgrade of locally stored account data, keyed by a version number kept in shared
 * preferences. When the stored version is below 2501, it moves a token saved in the old format
 * into the current token store, resets the account web module directory, and then records 2501.
 * After that, later calls only log the version. Nothing happens when external storage is not
 * mounted, and any exception is printed and swallowed.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Environment;

import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.webview.utils.MTCommandWebH5Utils;

import java.io.File;

/**
 * 本地存储迁移
 * */
public class AccountDataMigrator {

    /**
     * 保存当前本地存储版本
     *
     * @param dataVersion 本地存储版本
     */
    private static void saveDataVersion(int dataVersion) {
        // Uses the same preferences file and key that getDataVersion reads, so the two must change
        // together.
        SharedPreferences spf = AppContext.getInstance().getSharedPreferences("ACCOUNT_DATA_TABLE", 32768);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt("PREFERENCES_DATA_VERSION", dataVersion);
        editor.apply();
    }

    /**
     * 获取当前本地存储版本
     *
     * @return 返回本地存储版本
     */
    private static int getDataVersion() {
        SharedPreferences spf = AppContext.getInstance().getSharedPreferences("ACCOUNT_DATA_TABLE", 32768);
        // Returns 0 when no version was ever saved, so data that was never migrated takes the
        // upgrade branch.
        return spf.getInt("PREFERENCES_DATA_VERSION", 0);
    }

    public static void migrate() {
        try {
            // 进行判断，如果sdcard不可用就返回
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Returning here leaves the version unchanged, so the migration is tried again on
                // a later call once storage is mounted.
                return;
            }
            int version = getDataVersion();
            if (version < 2501) {
                // 迁移旧版本保存的token，并清除旧的存储
                AccountSdkLoginConnectBean bean = AccountTokenStore.restoreOldAccessToken();
                if (bean != null) {
                    AccountTokenStore.storeAccessToken(bean, AccountSdk.getClientId());
                    // The old copy is cleared only after the token has been written to the new
                    // store; when no old token exists, nothing is moved or cleared.
                    AccountTokenStore.clearOldAccessToken();
                }
                // 更新 H5 包
                AccountSdkLog.debug("account module need reZip");
                File accountModularPath = MTCommandWebH5Utils.getH5ModularPath("MTAccountWebUI");
                FileUtils.reset(accountModularPath, true);

                // Saved last, so an exception in any earlier step skips this line and the whole
                // migration runs again next time.
                saveDataVersion(2501);
            } else {
                AccountSdkLog.debug("account module version " + version);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
