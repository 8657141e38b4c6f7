/*
 * Hosts a web view in a fragment and connects it to the web SDK's listeners, so that navigation,
 * back presses and script commands from the page reach Android code. A subclass supplies a custom
 * scheme and decides which URLs of that scheme it handles. setWebView installs the clients and
 * listeners, and requestUrl loads either a packaged local module or a remote URL. Script commands
 * arrive at the nested listener, which opens sub pages, runs signed HTTP calls, downloads into the
 * web module folder, and starts camera or gallery activities through a weakly held fragment.
 * Lifecycle callbacks forward pause and resume to the view, and onDestroy detaches and destroys
 * it.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.URLUtil;

import com.renvozo.library.account.activity.AccountSdkExtra;
import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.library.account.camera.activity.AccountSdkCameraActivity;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.webview.core.CommonWebChromeClient;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.core.CommonWebViewClient;
import com.renvozo.webview.core.JavascriptCallback;
import com.renvozo.webview.listener.CommonWebViewListener;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.mtscript.NetworkConfig;
import com.renvozo.webview.mtscript.OpenWebViewConfig;
import com.renvozo.webview.utils.FileNameGenerator;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must call setWebView after onCreate, because the script listener it attaches is
 * created there; calling it earlier attaches a null script listener.
 */
public abstract class AccountWebViewFragment extends BaseFragment {

    /**
     * Never null after onCreate. Its mIsLocalUrl decides both how requestUrl loads a page and how
     * a back press is handled.
     */
    protected AccountSdkExtra sdkExtra;
    protected CommonWebView webView;
    /**
     * Replaced by a freshly generated path each time the system camera is launched; it is the file
     * the camera is told to write.
     */
    protected String imagePath = null;
    /**
     * Consumed by the next successful page load, which clears the view's history and resets the
     * flag.
     */
    protected boolean clearHistoryPending = false;
    protected boolean reloadPending = false;

    private WebScriptListener scriptListener;
    /**
     * Sent with requests only when the extra's mIsInitMTAppClientInfo is true; null until
     * setHeaders is called.
     */
    private HashMap headers;

    /**
     * Static, and holding the fragment through a WeakReference, so a listener kept by the web view
     * does not keep the fragment reachable. Callbacks that need the fragment do nothing once it
     * has been collected.
     */
    static class WebScriptListener implements MTCommandScriptListener {
        private WeakReference<AccountWebViewFragment> fragmentRef;

        public WebScriptListener(AccountWebViewFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onWebViewLoadingStateChanged(Context context, boolean loading) {

        }

        @Override
        public void onOpenWebViewActivity(Context context, boolean hasSubWebViewUI, String url,
                                          String supportWebFeatures, OpenWebViewConfig openWebViewConfig) {

            // With hasSubWebViewUI the URL is opened inside the packaged local module, from its
            // assets zip. Otherwise the URL is opened remotely as given. In both cases the sub
            // page does not notify logout. The context must be an Activity, since it is cast.
            AccountSdkExtra subExtra = new AccountSdkExtra(
                    AccountSdk.getHostClientId());
            if (hasSubWebViewUI) {
                subExtra.url = AccountSdkWebViewActivity.buildLocalUrl(
                        url);
                subExtra.mIsLocalUrl = true;
                subExtra.mLocalModular =
                        "MTAccountWebUI";
                subExtra.mIsInitMTAppClientInfo = true;
                subExtra.mLocalModularAssetsPath =
                        "webH5/MTAccountWebUI/v2.5.0.1.zip";
            } else {
                subExtra.url = url;
                subExtra.mIsLocalUrl = false;
            }
            subExtra.mIsNoticeLogout = false;
            AccountSdkWebViewActivity.startWithExtra(
                    (Activity) context, subExtra, -1);
        }

        @Override
        public String onDoHttpGetSyncRequest(Context context, String url, HashMap<String, String> params,
                                             NetworkConfig networkConfig) {
            // GET sends the page's params as request headers with no form fields, and the
            // signature goes into the URL.
            return doHttpRequest(url, null, params,networkConfig,true);
        }

        @Override
        public String onDoHttpPostSyncRequest(Context context, String url, HashMap<String, String> headers, HashMap<String, String> params,
                                              NetworkConfig networkConfig) {
            // POST passes the page's headers map as doHttpRequest's form-field map and its params
            // as request headers, following that method's parameter order.
            return doHttpRequest(url, headers, params,networkConfig,false);
        }

        @Override
        public void onDownloadFile(Context context, String url, String target, DownloadCallback downloadCallback) {
            // Delegates to downloadFile, which rejects targets outside the web module folder.
            downloadFile(url, target, downloadCallback);
        }

        /**
         * Always returns true, so the command counts as handled even when the fragment is gone and
         * nothing is launched.
         */
        @Override
        public boolean onOpenCamera(Context context, String type) {
            if (fragmentRef != null) {
                AccountWebViewFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    fragment.onMessage(type);
                }
                return true;
            }
            return true;
        }

        /**
         * Routes to the gallery picker. Like onOpenCamera, it always returns true.
         */
        @Override
        public boolean onOpenAlbum(Context context, String type) {
            if (fragmentRef != null) {
                AccountWebViewFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    fragment.onErrorMessage(type);
                }
                return true;
            }
            return true;
        }

        @Override
        public void onWebViewShare(Context context, String platformId, String title, String url,
                                   String text, ShareCallback shareCallback) {

        }

        @Override
        public void onWebViewSharePhoto(Context context, String base64, String type, int rotation, ShareCallback shareCallback) {

        }

        @Override
        public void onRequestProxyShowError(Context context, WebView webView, String errorUrl) {

        }

        @Override
        public void onWebViewLogEvent(Context context, String category, HashMap<String, String> data) {
        }

        @Override
        public void onWebViewBouncesEnableChanged(Context context, boolean enable) {

        }
    }

    /**
     * Created with the fragment but only attached to a view by setWebView.
     */
    CommonWebViewListener webListener = new CommonWebViewListener() {
        @Override
        public boolean onInterruptExecuteScript(CommonWebView webView, Uri uri) {
            AccountSdkLog.debug("WebView shouldOverrideUrlLoading url is " + uri);
            boolean isIntercept = false;
            String scheme = uri.getScheme();
            String mosScheme = getScheme();
            if (!TextUtils.isEmpty(mosScheme) && mosScheme.equals(scheme)) {
                isIntercept = shouldInterceptUrl(uri.toString());
            }
            return isIntercept;
        }

        @Override
        public boolean onExecuteUnKnownScheme(CommonWebView webView, Uri uri) {
            AccountSdkLog.debug("WebView shouldOverrideUrlLoading url is " + uri);
            boolean isIntercept = false;
            String scheme = uri.getScheme();
            String mosScheme = getScheme();
            if (!TextUtils.isEmpty(mosScheme) && mosScheme.equals(scheme)) {
                isIntercept = shouldInterceptUrl(uri.toString());
                if (!isIntercept) {
                    AccountSdkLog.debug("Protocol abandoned");
                    return true;
                } else {
                    return isIntercept;
                }
            }
            return isIntercept;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            AccountSdkLog.debug("onPageStarted->url=" + url);
        }

        @Override
        public void onPageSuccess(WebView webView, String url) {
            AccountSdkLog.debug("onPageFinished url=" + url);

            // Clearing history here, after the page finishes, leaves the newly loaded page as the
            // view's starting point.
            if (clearHistoryPending) {
                webView.clearHistory();
                clearHistoryPending = false;
            }

            onPageLoaded(webView, url);
        }

        @Override
        public void onPageError(WebView webView, int errorCode, String description, String failingUrl) {
            // Forces the view visible, then calls the onLoadError hook.
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
            onLoadError();
        }

        @Override
        public boolean onInterruptDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Returns false here and for script init, so neither event is taken over by this
            // listener.
            return false;
        }

        @Override
        public boolean onInterruptInitJavaScript(CommonWebView webView) {
            return false;
        }

    };

    /**
     * Receives the full URL string, only for URLs whose scheme equals getScheme(). Return true
     * when the subclass has handled it.
     */
    public abstract boolean shouldInterceptUrl(String url);

    /**
     * A null or empty value turns off all custom-scheme handling.
     */
    public abstract String getScheme();

    protected void onPageLoaded(WebView webView, String url) {
    }

    protected void onLoadError() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to a new extra for the host client when the arguments carry none under the
        // class's simple name.
        sdkExtra = getArguments().getParcelable(AccountSdkExtra.class.getSimpleName());
        if (sdkExtra == null) {
            sdkExtra = new AccountSdkExtra(AccountSdk.getHostClientId());
        }
        // Must exist before setWebView attaches it.
        scriptListener = new WebScriptListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.webView != null) {
            this.webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AccountSdkLog.debug("onPause start");

        if (this.webView != null) {
            this.webView.onPause();
        }
        AccountSdkLog.debug("onPause end");
    }

    @Override
    public void onStop() {
        AccountSdkLog.debug("onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        AccountSdkLog.debug("onDestroy start");
        // Listeners are detached first, so no callback reaches the fragment while the view is torn
        // down. The view is removed from its parent before destroy, and any Throwable from destroy
        // is swallowed so that super.onDestroy still runs.
        if (this.webView != null) {
            this.webView.setCommonWebViewListener(null);
            this.webView.setMTCommandScriptListener(null);

            if (scriptListener != null) {
                scriptListener = null;
            }

            ViewParent viewParent = this.webView.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(this.webView);
            }
            this.webView.removeAllViews();
            try {
                this.webView.destroy();
            } catch (Throwable ignore) {

            }
        }
        super.onDestroy();
        AccountSdkLog.debug("onDestroy end");
    }

    /**
     * Steps back in the view's history. Returns false when there is no view or no history, leaving
     * the back press to the caller.
     */
    public boolean tryGoBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true whenever a view exists, even though onCancel's decision for remote pages
     * arrives later through a script callback. The back press therefore counts as consumed before
     * that check completes.
     */
    public boolean handleBackPress() {
        if (webView != null) {
            onCancel();
            return true;
        }
        return false;
    }

    private void onCancel() {
        // A local module page is always sent the bridge's backing event. A remote page is first
        // probed for window.APP.
        if (sdkExtra != null && sdkExtra.mIsLocalUrl) {
            AccountSdkLog.debug("back javascript:WebviewJsBridge.dispatchEvent('_account_backing_dispatch_');");
            webView.loadUrl("javascript:WebviewJsBridge.dispatchEvent('_account_backing_dispatch_');");
        } else {
            webView.executeJavascript("(typeof window.APP != \"undefined\")", new JavascriptCallback() {
                @Override
                public void onReceiveValue(String isSupport) {
                    boolean support;
                    try {
                        // Boolean.parseBoolean yields true only for "true", ignoring case, so a
                        // null or any other result is treated as the page lacking window.APP.
                        support = Boolean.parseBoolean(isSupport);
                    } catch (Exception e) {
                        e.printStackTrace();
                        support = true;
                    }

                    if (!support) {
                        if (webView.canGoBack()) {
                            final String url = webView.getUrl();
                            if (sdkExtra != null) {
                                final String startUrl = sdkExtra.url;
                                if (url != null && url.equals(startUrl)) {
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                    return;
                                }
                            }
                            webView.goBack();
                        } else if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        AccountSdkLog.debug("back " + isSupport);
                        // With window.APP, the page decides what to do by handling the backing
                        // event.
                        webView.loadUrl("javascript:WebviewJsBridge.dispatchEvent('_account_backing_dispatch_');");
                    }
                }
            });
        }
    }

    protected void setWebView(CommonWebView view) {
        // Configures only when given a different view, so repeated calls with the same view do not
        // reinstall the clients and listeners.
        if (view != this.webView) {
            this.webView = view;
            this.webView.setWebViewClient(new CommonWebViewClient() {

                @Override
                protected boolean allowInitJsMoreThanOnce() {
                    return false;
                }
            });
            this.webView.setWebChromeClient(new CommonWebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                }

            });
            this.webView.setCommonWebViewListener(webListener);
            this.webView.setMTCommandScriptListener(scriptListener);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (AccountSdk.isDebugEnabled()) {
                    // Debugging is a static, process-wide switch, turned on only when the SDK is
                    // in debug mode.
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
        }
    }

    /**
     * Stores the caller's map itself, not a copy, so the caller's later changes show up in later
     * requests.
     */
    protected void setHeaders(HashMap<String,String> headers){
        this.headers = headers;
    }

    protected void requestUrl(String url) {
        sendRequest(url);
    }

    /**
     * Uses sdkExtra and webView without checks, so onCreate and setWebView must have run first.
     */
    private void sendRequest(String url) {
        AccountSdkLog.debug("requestURL url=" + url);
        String finalUrl = null;
        if (sdkExtra.mIsLocalUrl) {
            if (!URLUtil.isFileUrl(url) && !TextUtils.isEmpty(url) && !URLUtil.isContentUrl(url)) {
                finalUrl = "file://" + url;
            } else {
                finalUrl = url;
            }
            // Local loads also pass the extra's module name and assets zip path.
            webView.request(finalUrl,
                    sdkExtra.mLocalModular,
                    sdkExtra.mLocalModularAssetsPath,
                    null,
                    sdkExtra.mIsInitMTAppClientInfo ? headers : null);
        } else {
            finalUrl = url;
            webView.request(finalUrl,sdkExtra.mIsInitMTAppClientInfo ? headers : null);
        }
    }

    /**
     * Launches a camera for the page. Returns with only a log when the fragment is detached or
     * external storage is not both readable and writable. Shows a toast when write-storage
     * permission is missing.
     */
    private void onMessage(String type) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!StorageUtils.isExternalStorageReadable()) {
            AccountSdkLog.error("无法读写存储卡, 不能启动相机");
            return;
        }

        if (!StorageUtils.isExternalStorageWritable()) {
            AccountSdkLog.error("无法读写存储卡, 不能启动相机");
            return;
        }
        if (onLogout()) {
            // a non-empty "type" opens the document camera instead of the system camera
            boolean isSetting = false;
            // Only a JSON object with a non-empty "type" field takes this route; for example,
            // {"type":"passport"} starts the camera activity with 3 and request code 368. A
            // non-empty type outside the four known values sets isSetting but launches nothing.
            // Malformed JSON falls through to the system camera.
            if (!TextUtils.isEmpty(type)) {
                try {
                    JSONObject jsonObject = new JSONObject(type);
                    if (jsonObject != null) {
                        String side = jsonObject.optString("type");
                        if (!TextUtils.isEmpty(side)) {
                            isSetting = true;
                            if (side.equals("idcard-front")) {
                                AccountSdkCameraActivity.a(activity, 1, 368);
                            } else if (side.equals("idcard-back")) {
                                AccountSdkCameraActivity.a(activity, 2, 368);
                            } else if (side.equals("idcard-handheld")) {
                                AccountSdkCameraActivity.a(activity, 4, 368);
                            } else if (side.equals("passport")) {
                                AccountSdkCameraActivity.a(activity, 3, 368);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (!isSetting) {
                try {
                    imagePath = FileNameGenerator.generateImageSavePath();
                    File file = new File(imagePath);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri fileUri;
                    // API 24 and up pass a FileProvider content URI and grant the camera app read
                    // permission on it; older versions pass a file URI.
                    if (Build.VERSION.SDK_INT >= 24) {
                        fileUri = FileProvider.getUriForFile(activity,
                                SsoAuthorityUtils.getAccountSdkAuthority(getActivity()),
                                file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        fileUri = Uri.fromFile(file);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    boolean isHasCamera;
                    // startActivityIfNeeded returns false when no new activity was started. Older
                    // versions assume the launch succeeded.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        isHasCamera = activity.startActivityIfNeeded(intent, 680);
                    } else {
                        activity.startActivityForResult(intent, 680);
                        isHasCamera = true;
                    }

                    // After a failed launch or an exception, the toast appears only when camera
                    // permission is missing; otherwise nothing is shown.
                    if (!isHasCamera) {
                        if (ContextCompat.checkSelfPermission(AppContext.get(), Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            showToast(R.string.accountsdk_tip_permission_camera);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (ContextCompat.checkSelfPermission(AppContext.get(), Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        showToast(R.string.accountsdk_tip_permission_camera);
                    }
                }
            }
        } else {
            showToast(R.string.accountsdk_tip_permission_sd);
        }
    }

    /**
     * Opens a chooser for picking an image. It checks storage and permission before looking up the
     * activity, the reverse of onMessage's order.
     */
    private void onErrorMessage(final String type) {
        if (!StorageUtils.isExternalStorageReadable()) {
            AccountSdkLog.error("无法读写存储卡, 不能启动相机");
            return;
        }

        if (!StorageUtils.isExternalStorageWritable()) {
            AccountSdkLog.error("无法读写存储卡, 不能启动相机");
            return;
        }
        if (onLogout()) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            boolean idCard = false;
            String side = null;
            if (!TextUtils.isEmpty(type)) {
                try {
                    JSONObject jsonObject = new JSONObject(type);
                    if (jsonObject != null) {
                        side = jsonObject.optString("type");
                        if (!TextUtils.isEmpty(side)) {
                            if (side.equals("idcard-front") || side.equals("idcard-back")) {
                                idCard = true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                String chooseFile = activity.getString(
                        R.string.accountsdk_choose_file);
                // Request codes by type: "idcard-handheld" gives 370, "idcard-front" or
                // "idcard-back" give 369, and anything else, including no type or malformed JSON,
                // gives 681.
                if (!TextUtils.isEmpty(side) && "idcard-handheld".equals(side)) {
                    activity.startActivityForResult(Intent.createChooser(intent, chooseFile), 370);
                } else {
                    activity.startActivityForResult(Intent.createChooser(intent,
                            chooseFile), idCard ? 369 : 681);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast(R.string.accountsdk_tip_permission_sd);
        }
    }

    // headerParams are sent as form fields, map entries as request headers
    private static String doHttpRequest(String strUrl,HashMap<String, String> headerParams, HashMap<String, String> map, NetworkConfig networkConfig,boolean isGet) {
        // When a config is given, the timeout is set on the same HttpClient.getInstance() used to
        // execute below. When networkConfig is null, no config is set here.
        if(networkConfig != null) {
            HttpConfig config = new HttpConfig();
            config.setTimeout(networkConfig.timeout);
            HttpClient.getInstance().setConfig(config);
        }
        ApiRequest request = new ApiRequest();
        String accessToken = null;
        // Null values in the form map are replaced in place with empty strings, which changes the
        // caller's map, so signing and form fields see no nulls.
        if(headerParams != null && !headerParams.isEmpty()){
            Set<Map.Entry<String, String>> entries = headerParams.entrySet();
            for(Map.Entry<String, String> entry:entries){
                if(entry.getValue() == null){
                    entry.setValue("");
                }
            }
        }

        if (map != null && !map.isEmpty()) {
            Set<Map.Entry<String, String>> entries = map.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String key = entry.getKey();
                String value = entry.getValue();
                // An "Access-Token" header also feeds the signature, whether the call is GET or
                // POST.
                if("Access-Token".equals(key)){
                    accessToken = value;
                }
                request.addHeader(key, value);
            }
        }
        // GET signs the URL using networkConfig's requestParams. POST signs with the form map
        // before that map is copied into form fields.
        if(isGet){
            strUrl = ApiConstants.appendSignToUrl(strUrl, accessToken, networkConfig != null ? networkConfig.requestParams : null);
        } else {
            ApiConstants.addSignToParams(strUrl, accessToken, headerParams);
        }
        request.setUrl(strUrl);
        if(headerParams != null && !headerParams.isEmpty()){
            Set<Map.Entry<String, String>> entries = headerParams.entrySet();
            for(Map.Entry<String, String> entry : entries){
                request.addFormField(entry.getKey(),entry.getValue());
            }
        }
        String response;
        // A failed call and an empty body both make the method return null.
        try {
            response = HttpClient.getInstance().execute(request).getBodyString();
        } catch (Exception e) {
            AccountSdkLog.warn(e.getMessage());
            response = "";
        }
        AccountSdkLog.debug(response);
        return TextUtils.isEmpty(response) ? null : response;
    }

    private static void downloadFile(String url, String localPath, final MTCommandScriptListener.DownloadCallback callback) {

        ApiRequest fileRequest = new ApiRequest();
        File targetFile = new File(localPath);
        try {
            // A null root, or a target not inside it, raises an IOException that is caught just
            // below. The catch reports onError and returns before any request is made.
            File webH5 = MTCommandWebH5Utils.getH5ModularPath("");
            // A download is written only inside the web page folder.
            if (webH5 == null || !MTCommandWebH5Utils.isInsideDirectory(webH5, targetFile)) {
                throw new IOException("Download target outside " + webH5 + ": " + localPath);
            }
        } catch (IOException e) {
            AccountSdkLog.warn(e.getMessage());
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        // Creates the missing parent folders for a target that does not yet exist.
        if (targetFile != null && !targetFile.exists()) {
            File parentFile = targetFile.getParentFile();
            parentFile.mkdirs();
        }
        AccountSdkLog.debug(url);
        AccountSdkLog.debug(localPath);

        fileRequest.setUrl(url);

        // Progress callbacks are ignored; only failure and completion reach the page's callback,
        // as onError and onSuccess.
        HttpClient.getInstance().download(fileRequest, new FileDownloadCallback(localPath) {
            @Override
            public void onStart(long currentOffset, long totalLength) {

            }

            @Override
            public void onProgress(long currentOffset, long totalLength, long progress) {

            }

            @Override
            public void onFailure2(ApiRequest apiRequest, int errCode, Exception e) {
                AccountSdkLog.debug("error" + e.toString());
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onComplete(long currentOffset, long totalLength, long lastStoppedOffset) {
                AccountSdkLog.debug("success");
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * True exactly when WRITE_EXTERNAL_STORAGE is granted to the application context. Both the
     * camera and gallery paths require it before launching anything.
     */
    private boolean onLogout(){
         return ContextCompat.checkSelfPermission(AppContext.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
