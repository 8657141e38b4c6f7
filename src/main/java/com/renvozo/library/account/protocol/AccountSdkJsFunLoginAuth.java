/*
 * Turns a third-party login request from a web page into a callback code, and builds the URL or
 * script that returns login results to the page. handleUri reads the platform type and a numeric
 * action, from the params script or from the URI query, and dispatchLogin routes them to the
 * callback from getCallback. The static builders work as a pair: buildLoginPayload picks query or
 * JSON form by action, and buildCallbackUrl must get the same action so that the form matches its
 * target.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import unnamed.WebSchemeAction;
import unnamed.ParamsScript;

/**
 * 第三方登录
 *
 */
public class AccountSdkJsFunLoginAuth extends WebSchemeAction {

    /**
     * Holds the fields read from the params script; type names the platform and action is a
     * numeric string.
     */
    public static class Model implements UnProguard {
        public String type;
        public String action;
    }

    @Override
    public boolean handleUri(Uri uri, Activity activity, CommonWebView webView) {
        ParamsScript paramsScript = new ParamsScript(activity, webView, uri);
        // With a handler code the model arrives later in onReceiveValue; otherwise the same two
        // values come straight from the URI query.
        if (paramsScript.hasHandlerCode()) {
            paramsScript.fetchParams(paramsScript.new MTScriptParamsCallback<Model>(Model.class) {
                @Override
                public void onReceiveValue(Model model) {
                    handleModel(model);
                }

                public void handleModel(Model model) {
                    if (model == null) {
                        return;
                    }
                    dispatchLogin(model.type, model.action);
                }
            });
        } else {
            dispatchLogin(getQueryParam(uri, "type"), getQueryParam(uri, "action"));
        }
        // Always reports the URI as handled, even when the type is empty or unknown and nothing is
        // dispatched.
        return true;
    }

    private void dispatchLogin(String type, String action) {
        // An empty type ends the call before any logging or callback.
        if (!TextUtils.isEmpty(type)) {
            int loginAction = 0;
            if (!TextUtils.isEmpty(action)) {
                try {
                    // For example "3" gives 3; a non-numeric string such as "x" leaves loginAction
                    // at 0.
                    loginAction = Integer.valueOf(action);
                } catch (NumberFormatException e) {
                    // unparsable action falls back to 0
                }
            }
            AccountSdkLog.debug("loginAction:" + loginAction);
            WebSchemeAction.WebSchemeCallback callback = getCallback();
            // Each known platform sends the same code to a different callback method. An unknown
            // type, or a null callback, does nothing.
            switch (type) {
                case "wechat":
                    if (callback != null) {
                        callback.onProgressCode(loginAction);
                        return;
                    }
                    return;
                case "weibo":
                    if (callback != null) {
                        callback.onErrorCode(loginAction);
                        return;
                    }
                    return;
                case "qq":
                    if (callback != null) {
                        callback.onStatus(loginAction);
                        return;
                    }
                    return;
                case "facebook":
                    if (callback != null) {
                        callback.onSecondaryCode(loginAction);
                        return;
                    }
                    return;
                case "google":
                    if (callback != null) {
                        callback.onTipCode(loginAction);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public void onComplete(Uri uri) {

    }

    /**
     * 拼装返回 web 的地址
     */
    public static String buildCallbackUrl(String params, int action, String webConfigUrl, Context context) {
        // Empty or null params become a quoted empty literal, so the script or query below never
        // ends with nothing after the separator.
        if (TextUtils.isEmpty(params)) {
            params = " '' ";
        }
        String base_url = "";
        // A non-zero action builds a JavaScript event dispatch. Zero appends the params as a query
        // after the login_callback fragment: the custom base URL comes first, then webConfigUrl,
        // and if neither is set the result is an empty string.
        if (action != 0) {
            base_url = buildJsDispatch(params);
        } else if (!TextUtils.isEmpty(AccountSdkWebViewActivity.getCustomBaseUrl())) {
            base_url = AccountSdkWebViewActivity.getCustomBaseUrl() + "#!/login_callback?" + params;
        } else if (!TextUtils.isEmpty(webConfigUrl)) {
            base_url = webConfigUrl + "#!/login_callback?" + params;
        }
        return base_url;
    }

    /**
     * @param params json 格式
     */
    private static String buildJsDispatch(String params) {
        StringBuilder sbFun = new StringBuilder();
        sbFun.append("javascript:");
        // Params must be bare JSON members without braces, because the braces are added here.
        sbFun.append("WebviewJsBridge.dispatchEvent('_account_third_party_callback_dispatch_', {");
        sbFun.append(params);
        sbFun.append("});");
        return sbFun.toString();
    }

    public static String buildTokenQuery(String external_token, String refresh_token, String expires_in, String platform) {
        StringBuilder sbParams = new StringBuilder();
        // Only the two tokens are URI-encoded. For example tokens a and b, expires 60 and platform
        // qq give external_token=a&refresh_token=b&expires_in=60&platform=qq.
        sbParams.append("external_token").append("=").append(Uri.encode(external_token));
        sbParams.append("&").append("refresh_token").append("=").append(Uri.encode(refresh_token));
        sbParams.append("&").append("expires_in").append("=").append(expires_in);
        sbParams.append("&").append("platform").append("=").append(platform);
        return sbParams.toString();
    }

    public static String buildLoginJson(int action, String external_token, String refresh_token, String expires_in, String platform) {
        StringBuilder sbParams = new StringBuilder();
        // Gives comma-separated members with no surrounding braces, for example
        // "action":2,"platform":"qq", "external_token": "a",... which buildJsDispatch then wraps.
        sbParams.append("\"action\":").append(action).append(",");
        sbParams.append("\"platform\":").append("\"").append(nullToEmpty(platform)).append("\"");
        sbParams.append(", ");
        sbParams.append("\"external_token\"").append(": ").append("\"").append(nullToEmpty(external_token)).append("\"");
        sbParams.append(",");
        sbParams.append("\"expires_in\"").append(":").append("\"").append(nullToEmpty(expires_in)).append("\"");
        sbParams.append(",");
        sbParams.append("\"refresh_token\"").append(":").append("\"").append(nullToEmpty(refresh_token)).append("\"");
        return sbParams.toString();
    }

    public static String buildLoginPayload(int action, String external_token, String refresh_token, String expires_in, String platform) {
        // Action 0 matches the URL form of buildCallbackUrl; any other value matches its script
        // form.
        if (action == 0) {
            return buildTokenQuery(external_token, refresh_token, expires_in, platform);
        }
        return buildLoginJson(action, external_token, refresh_token, expires_in, platform);
    }

    /**
     * string null -> ""
     */
    private static String nullToEmpty(String string) {
        // Without this, StringBuilder would write the text null inside the JSON quotes.
        return string == null ? "" : string;
    }
}
