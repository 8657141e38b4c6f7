/*
 * Turns a URI from a web view into an MTScript and runs it. createScript accepts the partynow
 * scheme in any case, or exactly the lower-case mtcommand scheme. createScriptForHost then
 * dispatches on the lower-cased host: share and setwebviewtitle get their own scripts, and other
 * hosts get a ViewIntentScript only under partynow. isSupportedUri answers without building a
 * script, using its own scheme and host checks.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.MTScript;
import com.renvozo.wide.community.ui.webview.mtscrpt.SetTitleScript;
import com.renvozo.wide.community.ui.webview.mtscrpt.ShareScript;

/**
 * mtscript 路由管理器
 */
public class ScriptRouter {
    /**
     * These scheme names are compared against URI schemes by createScript and isSupportedUri.
     */
    public static String partyNowScheme = "partynow";
    public static String mtCommandScheme = "mtcommand";

    /**
     * 处理 URI
     *
     * @param activity    FrameworkActivity，便于传递给 MTScript
     * @param commonWebView 便于传递给 MTScript
     * @param uri         URI，通常需是 {@link #partyNowScheme} 或 {@link #mtCommandScheme} 类型
     */
    public static boolean handleUri(FrameworkActivity activity, CommonWebView commonWebView, Uri uri) {
        MTScript script = createScript(activity, commonWebView, uri);
        if (script != null) {
            // A script that needs interval processing is not run here, but true is still returned,
            // so the caller treats the URI as handled.
            if (!script.isNeedProcessInterval()) {
                return script.execute();
            }
            return true;
        }
        // false means no script matched, and the caller must handle the URI itself.
        return false;
    }

    public static MTScript createScript(FrameworkActivity activity,
                                        CommonWebView commonWebView,
                                        Uri uri) {
        // A null URI, or one with no scheme, such as a relative reference, yields no script.
        String scheme = uri == null ? null : uri.getScheme();
        if (scheme == null) {
            return null;
        }

        if (partyNowScheme.equalsIgnoreCase(scheme)) {
            return createScriptForHost(activity, commonWebView, uri, true);
        } else if (mtCommandScheme.equals(scheme)) {
            return createScriptForHost(activity, commonWebView, uri, false);
        }

        return null;
    }

    /**
     * 根据 host 构建 MTScript 对象
     *
     * @param supportViewIntent 未知 host 是否以 VIEW 意图打开（mtcommand 不支持）
     */
    private static MTScript createScriptForHost(
            FrameworkActivity activity,
            CommonWebView commonWebView,
            Uri uri,
            boolean supportViewIntent
    ) {
        String host = uri.getHost();
        // A missing or empty host yields null even under partynow, so no VIEW intent is built.
        if (TextUtils.isEmpty(host)) {
            return null;
        }

        String lowerCaseHost = host.toLowerCase();
        switch (lowerCaseHost) {
            case "share":
                return new ShareScript(activity, commonWebView, uri);

            case "setwebviewtitle":
                return new SetTitleScript(commonWebView, uri);

            default:
                if (supportViewIntent) {
                    return new ViewIntentScript(activity, uri);
                } else {
                    return null;
                }
        }
    }

    /**
     * Here the schemes must match exactly, so PARTYNOW is rejected. Under mtcommand, the host
     * check ignores case and accepts only the two hosts createScriptForHost handles.
     */
    public static boolean isSupportedUri(Uri uri) {
        String scheme = uri.getScheme();
        if (partyNowScheme.equals(scheme)) {
            return true;
        }

        if (mtCommandScheme.equals(scheme)) {
            String host = uri.getHost();
            return "share".equalsIgnoreCase(host) || "setwebviewtitle".equalsIgnoreCase(host);
        }

        return false;
    }
}
