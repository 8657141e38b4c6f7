/*
 * Runs an openAlbum command in two steps that share the static sHandler. First, execute stores the
 * command's handler code; once the page's parameters arrive, either the app's listener opens the
 * album or the system picker starts. Later the picked image comes back as a content Uri to
 * postImageInfoToH5. That method reads the image and answers the stored handler, so a second
 * openAlbum before the result arrives moves the answer to the newer handler.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.utils.GsonHelper;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * mtcommand://openAlbum: the user picks an image, which goes back to the page (see postImageInfoToH5).
 * The app's MTCommandScriptListener may open the album itself; otherwise the system picker opens with
 * request code 681, whose result CommonWebChromeClient.onActivityResult hands back.
 */
public class MTCommandOpenAlbumScript extends MTScript {

    private static final String TAG = "MTCommandOpenAlbumScript";
    public static final int REQUEST_CODE = 681;

    /**
     * Static because postImageInfoToH5 runs without a script instance; it holds the handler code
     * of the latest execute.
     */
    private static String sHandler;

    public MTCommandOpenAlbumScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean execute() {
        sHandler = getHandlerCode();
        requestParams(new MTScriptParamsCallback<Model>(Model.class) {
            @Override
            protected void onReceiveValue(Model model) {
                MTCommandScriptListener listener = getWebView().getMTCommandScriptListener();
                Activity activity = getActivity();
                // The listener is asked first. The system picker opens only when there is no
                // listener or the listener returns false, and the activity, held weakly, still
                // exists.
                if ((listener == null || !listener.onOpenAlbum(activity, GsonHelper.getInstance().toJson(model)))
                        && activity != null) {
                    activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                            REQUEST_CODE);
                }
            }
        });
        // Reports the command as handled at once, because the parameters may arrive later through
        // the page's JavaScript.
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    /** Sends the picked image to the page that asked for it. */
    public static void postImageInfoToH5(CommonWebView webView, Uri uri) {
        if (webView == null || uri == null) {
            return;
        }
        try (InputStream in = webView.getContext().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads the whole image into memory 8192 bytes at a time before postImage encodes it.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            postImage(webView, sHandler, out.toByteArray());
        } catch (IOException e) {
            Utils.e(TAG, "cannot read " + uri + ": " + e);
        }
    }

    public static class Model implements UnProguard {
        public String type;
    }
}
