/*
 * Wraps one activity's Weibo SDK handle: register creates the IWBAPI, share sends a message
 * through it, and handleIntent turns a result intent into exactly one listener call. register must
 * run before share or handleIntent, because both use the api field that only register sets.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.share.WbShareCallback;

/** Sends a message to the Weibo app for one activity and reads its answer, over IWBAPI. */
public class WeiboShareClient {
    private final Activity activity;
    /**
     * Null until register runs; share and handleIntent dereference it.
     */
    private IWBAPI api;

    public WeiboShareClient(Activity activity) {
        this.activity = activity;
    }

    public void register() {
        api = WeiboSdk.createApi(activity);
    }

    public void share(WeiboMultiMessage message, boolean clientOnly) {
        api.shareMessage(activity, message, clientOnly);
    }

    /**
     * Maps onComplete, onError and onCancel one to one onto success, fail and cancel; the
     * UiError's details are not passed on.
     */
    public void handleIntent(Intent intent, final WeiboShareListener listener) {
        api.doResultIntent(intent, new WbShareCallback() {
            @Override
            public void onComplete() {
                listener.onShareSuccess();
            }

            @Override
            public void onError(UiError error) {
                listener.onShareFail();
            }

            @Override
            public void onCancel() {
                listener.onShareCancel();
            }
        });
    }
}
