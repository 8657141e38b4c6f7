/*
 * Reads a properties file at tbs/share/core_info inside the app's private directory.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class CoreInfoStore {
    public static File getCoreInfoFile(Context context) {
        File core = context.getDir("tbs", Context.MODE_PRIVATE);
        File share = new File(core, "share");
        return new File(share, "core_info");
    }

    /**
     * Returns an empty Properties when the file is absent. Any Throwable while reading is
     * swallowed, so a partly read file yields whatever entries loaded before the failure. The
     * stream is closed in finally either way.
     */
    public static Properties loadCoreInfo(Context context) {
        File coreInfo = getCoreInfoFile(context);
        FileInputStream inputStream = null;
        Properties properties = new Properties();
        try {
            if (coreInfo.exists()) {
                inputStream = new FileInputStream(coreInfo);
                properties.load(inputStream);
            }
        } catch (Throwable ignored) {

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {

                }
            }
        }
        return properties;
    }

}
