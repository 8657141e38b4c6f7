package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.openapi.IWBAPI;

/** Weibo authorization for one activity; the SDK's answer comes through handleActivityResult. */
public class SsoHandler {
    private final Activity activity;
    private final IWBAPI api;

    public SsoHandler(Activity activity) {
        this.activity = activity;
        this.api = WeiboSdk.createApi(activity);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        api.authorizeCallback(activity, requestCode, resultCode, data);
    }
}
