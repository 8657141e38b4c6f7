package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.utils.FileNameGenerator;
import com.renvozo.webview.utils.GsonHelper;
import com.renvozo.webview.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import unnamed.SsoAuthorityUtils;

/**
 * mtcommand://openCamera: the user takes a photo, which goes back to the page (see postImageInfoToH5).
 * The app's MTCommandScriptListener may open the camera itself; otherwise the system camera opens with
 * request code 680, whose result CommonWebChromeClient.onActivityResult hands back.
 */
public class MTCommandOpenCameraScript extends MTScript {

    private static final String TAG = "MTCommandOpenCameraScript";
    public static final int REQUEST_CODE = 680;

    /**
     * Kept apart from the album's handler, so a photo and a picked image go to their own commands.
     */
    private static String sHandler;

    public MTCommandOpenCameraScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean execute() {
        sHandler = getHandlerCode();
        requestParams(new MTScriptParamsCallback<MTCommandOpenAlbumScript.Model>(MTCommandOpenAlbumScript.Model.class) {
            @Override
            protected void onReceiveValue(MTCommandOpenAlbumScript.Model model) {
                MTCommandScriptListener listener = getWebView().getMTCommandScriptListener();
                Activity activity = getActivity();
                // As with the album: the app's listener first, then the system camera only while
                // the activity is alive.
                if ((listener == null || !listener.onOpenCamera(activity, GsonHelper.getInstance().toJson(model)))
                        && activity != null) {
                    // a file:// address is refused from API 24 on: the camera writes through the FileProvider
                    Uri output = FileProvider.getUriForFile(activity, SsoAuthorityUtils.getAccountSdkAuthority(activity),
                            new File(FileNameGenerator.generateImageSavePath()));
                    // generateImageSavePath above also records this path as the last image path.
                    // postImageInfoToH5(webView, null) reads it back when the camera result
                    // arrives.
                    activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            .putExtra(MediaStore.EXTRA_OUTPUT, output), REQUEST_CODE);
                }
            }
        });
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        // No pause is needed before the command runs again.
        return false;
    }

    /** Sends the photo at path (null: the last image path generated for the camera) to the page. */
    public static void postImageInfoToH5(CommonWebView webView, String path) {
        if (path == null) {
            // Falls back to the path the camera was told to write to. If no path was generated in
            // this process, nothing is sent.
            path = FileNameGenerator.getLastImageSavePath();
        }
        if (webView == null || path == null) {
            return;
        }
        try {
            postImage(webView, sHandler, Files.readAllBytes(new File(path).toPath()));
            // Scanned only after the file was read, so a capture that left no readable file is not
            // added to galleries.
            Utils.scanFile(path);
        } catch (IOException e) {
            Utils.e(TAG, "cannot read " + path + ": " + e);
        }
    }
}
