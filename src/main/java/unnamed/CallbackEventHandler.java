/*
 * Turns a web message carrying a callbackEvent name into a CallbackEvent posted on the default
 * EventBus, returning true only when it posted one.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 通用的客户端和web之间需要通信的事件回调的处理
 *
 * @see LoginConnectHandler#handle(JSONObject)
 */

public class CallbackEventHandler extends WebMessageHandler {
    @Override
    public boolean handle(JSONObject json) {
        if (json == null) {
            return false;
        }
        // optString returns an empty string for a missing key, so such messages return false and
        // post nothing.
        String callbackEventKey = json.optString("callbackEvent");
        if (TextUtils.isEmpty(callbackEventKey)) {
            return false;
        }
        dispatchCallbackEvent(callbackEventKey);
        return true;
    }

    private void dispatchCallbackEvent(String event) {
        EventBus.getDefault().post(new CallbackEvent(event));
    }
}
