package unnamed;

import android.app.Activity;
import com.renvozo.webview.core.CommonWebView;

/**
 * The page asked for Zhima certification with the given biz_no.
 */
public class ZMCertEvent {
    /**
     * All three are final and set only by the constructor, which checks none of them for null.
     */
    public final Activity activity;
    public final CommonWebView webView;
    public final String bizNo;

    public ZMCertEvent(Activity activity, CommonWebView webView, String bizNo) {
        this.activity = activity;
        this.webView = webView;
        this.bizNo = bizNo;
    }
}
