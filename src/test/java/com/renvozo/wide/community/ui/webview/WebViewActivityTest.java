package com.renvozo.wide.community.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import android.support.v4.content.FileProvider;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.FileNameGenerator;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.renvozo.wide.R;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import unnamed.WebViewLauncher;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private WebViewActivity activity;
    private WebView view;
    private ShadowWebView shadow;

    /**
     * Must run before anything else in a test, since every helper reads the fields it sets.
     */
    private void open(String url, String title) {
        Intent intent = WebViewLauncher.createWebViewIntent(RuntimeEnvironment.getApplication(), url, title);
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // `CommonWebView` wraps the real WebView. Its shadow records loaded URLs, evaluated
        // scripts and the registered clients.
        view = (WebView) ((CommonWebView) activity.findViewById(R.id.framework_webview)).getView();
        shadow = shadowOf(view);
    }

    private String barTitle() {
        return ((TextView) activity.findViewById(R.id.framework_top_action_bar_tittle_tv)).getText().toString();
    }

    @Test
    public void loadsUrlAndShowsPageTitle() {
        open("http://127.0.0.1:8080/agreement.html", null);
        assertEquals("http://127.0.0.1:8080/agreement.html", shadow.getLastLoadedUrl());
        shadow.getWebChromeClient().onReceivedTitle(view, "User agreement");
        assertEquals("User agreement", barTitle());
    }

    /** The page answers the bridge's request for the command's params. */
    private void answerParams(String json) {
        // Takes the prompt's first argument as the text between the first single quote and "',".
        // From "prompt('MTJs:result:1', ...)" that gives "MTJs:result:1". The JSON is passed as
        // the prompt's default value, and the no-op `JsPromptResult` ignores the reply.
        String ask = shadow.getLastEvaluatedJavascript();
        shadow.getWebChromeClient().onJsPrompt(view, null, ask.substring(ask.indexOf('\'') + 1, ask.indexOf("',")), json,
                new JsPromptResult(r -> { }));
    }

    @Test
    public void appCommandRunsItsScriptWhichAsksThePageForParams() {
        open("http://127.0.0.1/", "t");
        // True means the screen handles the URL itself. Handler 4 reappears in the script as
        // `getParams("4")`.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "mtcommand://setwebviewtitle?handler=4"));
        assertEquals("prompt('MTJs:result:1', JSON.stringify(WebviewJsBridge.getParams(\"4\")));",
                shadow.getLastEvaluatedJavascript());
        answerParams("{\"title\":\"My page\"}");
        assertEquals("My page", barTitle());
    }

    @Test
    public void pageShareGoesToThePlatformAndAnswersThePage() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registers a package under this name so the share path finds the app installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        // An 8×8 JPEG in the cache serves as the cover. Its byte length is later compared with the
        // image file the share handed over.
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.jpg");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        open("http://127.0.0.1/", "t");
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "mtcommand://share?handler=8"));
        answerParams("{\"type\":4,\"title\":\"My page\",\"description\":\"About it\",\"link\":\"http://127.0.0.1/p\",\"image\":\""
                + cover.getPath() + "\"}");
        String answer = "WebviewJsBridge.postMessage({handler: \"8\", data: {\"code\": 0}});";
        // Waits up to 200 × 25 ms = 5 seconds, idling the main looper each round, for the bridge's
        // answer to handler 8.
        for (int i = 0; i < 200 && !answer.equals(shadow.getLastEvaluatedJavascript()); i++) { // the cover loads first
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(answer, shadow.getLastEvaluatedJavascript());
        // Reads back the fields under the keys the share filled in. The image is compared by
        // length because it may sit at a different path from the cover.
        assertEquals("My page", Tencent.shared.getString("title"));
        assertEquals("About it", Tencent.shared.getString("summary"));
        assertEquals("http://127.0.0.1/p", Tencent.shared.getString("targetUrl"));
        assertEquals(cover.length(), new File(Tencent.shared.getString("imageLocalUrl")).length());
    }

    @Test
    public void cameraCommandWritesThroughTheFileProviderAndThePhotoReachesThePage() throws Exception {
        open("http://127.0.0.1/", "t");
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "mtcommand://openCamera?handler=6"));
        // The camera command needs no params, so the page answers with an empty object.
        answerParams("{}");
        ShadowActivity shadowActivity = shadowOf(activity);
        Intent capture = shadowActivity.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output address is a content URI under the app's provider authority, not a file URI.
        assertEquals("content://com.renvozo.wide.accountsdk", output.getScheme() + "://" + output.getAuthority());
        // the camera writes its photo to the file behind the address it was given
        File photo = new File(FileNameGenerator.getLastImageSavePath());
        // The URI equals what `FileProvider` gives for the last generated image path, so writing
        // that file stands in for the camera's photo.
        assertEquals(output, FileProvider.getUriForFile(activity, "com.renvozo.wide.accountsdk", photo));
        Files.write(photo.toPath(), new byte[] {4, 5, 6});
        shadowActivity.receiveResult(capture, Activity.RESULT_OK, null);
        // Bytes 4, 5, 6 split into 6-bit groups 1, 0, 20, 6, which encode to "BAUG". The slash
        // appears as "\/" because the JSON escapes it.
        assertEquals("WebviewJsBridge.postMessage({handler: \"6\", data: {\"image\": \"data:image\\/jpeg;base64,BAUG\"}});",
                shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void builtInCommandAnswersThePage() throws Exception {
        open("http://127.0.0.1/", "t");
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "mtcommand://openAlbum?handler=5"));
        // Here the prompt message is given literally instead of being parsed from the last script.
        shadow.getWebChromeClient().onJsPrompt(view, null, "MTJs:result:1", "{}", new JsPromptResult(r -> { }));
        ShadowActivity shadowActivity = shadowOf(activity);
        Intent pick = shadowActivity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File image = File.createTempFile("img", ".jpg");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        // The picked image comes back as a file URI. Bytes 1, 2, 3 encode to "AQID" in the answer.
        shadowActivity.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals("WebviewJsBridge.postMessage({handler: \"5\", data: {\"image\": \"data:image\\/jpeg;base64,AQID\"}});",
                shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void unknownSchemeGoesToTheSystem() {
        open("http://127.0.0.1/", "t");
        // For a scheme the bridge does not know, the URL is handed to the system as an
        // `ACTION_VIEW` intent carrying that URI.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "weixin://dl/chat"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("weixin://dl/chat"), opened.getData());
    }

    @Test
    public void failedUnzipFreesTheStateForTheNextCheck() throws Exception {
        // Mounted external storage lets the unpack get far enough to report a status.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();
        // Two rounds: the second passes only if the first failure leaves the check free to run and
        // report again.
        for (int i = 0; i < 2; i++) {
            // no webH5/topic.zip in the assets: the module fails to unpack
            MTCommandWebH5Utils.checkModularUpdateIfNeed("topic", "webH5/topic.zip", (status, byZip) -> statuses.add(status));
            // (after an earlier test's pages the common bundle's unpack may fail first, without zipping)
            Integer status = statuses.poll(5, TimeUnit.SECONDS);
            // A `MODULAR_UNCOMPRESS_ZIPPING` status from the common bundle is skipped, and the
            // next status must be the module's failure.
            if (status == MTCommandWebH5Utils.MODULAR_UNCOMPRESS_ZIPPING) status = statuses.poll(5, TimeUnit.SECONDS);
            assertEquals(MTCommandWebH5Utils.MODULAR_UNCOMPRESS_FAILED, (int) status);
        }
    }
}
