package unnamed;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

/** Registers the app with Weibo's SDK (IWBAPI) once and keeps its AuthInfo for the share clients. */
public class WeiboSdk {
    private static AuthInfo authInfo;

    public static synchronized void install(Context context, AuthInfo info) {
        // Only the first install registers. Later calls, even with another AuthInfo, are ignored.
        if (authInfo == null) {
            authInfo = info;
            WBAPIFactory.createWBAPI(context).registerApp(context, info);
        }
    }

    public static void init(Context context, AuthInfo info) {
        install(context, info);
    }

    /**
     * Synchronized with install, so a new API sees the AuthInfo that install stored.
     */
    static synchronized IWBAPI createApi(Context context) {
        IWBAPI api = WBAPIFactory.createWBAPI(context);
        // Each new API is registered with the stored AuthInfo, which is null before install.
        api.registerApp(context, authInfo);
        return api;
    }
}
