package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.wide.community.ui.webview.WebViewActivity;

/**
 * WebView 启动器
 */
public class WebViewLauncher {

    /**
     * 启动 WebViewActivity，只有链接和标题
     *
     * @param context Context
     * @param url     链接
     * @param title   标题
     */
    public static void openWebView(Context context, String url, String title) {
        // Passes null data, so ARG_EXT_DATA is still put, holding null.
        openWebViewWithData(context, url, title, null);
    }

    /**
     * 启动 WebViewActivity，只有链接、标题、外部传递的数据
     *
     * @param context Context
     * @param url     链接
     * @param title   标题
     * @param data    外部传递的数据
     */
    public static void openWebViewWithData(Context context, String url, String title, String data) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity. The title is put
        // even when null or empty.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("ARG_URL", url);
        intent.putExtra("ARG_TITLE", title);
        intent.putExtra("ARG_EXT_DATA", data);
        context.startActivity(intent);
    }

    /**
     * 使用指定的 context 构建一个启动 WebViewActivity 的意图
     *
     * @param context Context
     * @param url     链接
     * @param title   标题
     */
    public static Intent createWebViewIntent(Context context, String url, String title) {
        // Only builds the intent; the caller starts it. An empty title leaves out ARG_TITLE, and
        // ARG_EXT_DATA is never set.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("ARG_URL", url);

        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("ARG_TITLE", title);
        }
        return intent;
    }
}
