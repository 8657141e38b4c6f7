package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;

import com.google.gson.JsonSyntaxException;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.core.JavascriptCallback;
import com.renvozo.webview.utils.GsonHelper;
import com.renvozo.webview.utils.UnProguard;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * A command a page sends as a URL such as mtcommand://share?handler=3. The page keeps the command's
 * parameters under the handler code: the script asks for them with WebviewJsBridge.getParams(handler)
 * and answers with WebviewJsBridge.postMessage({handler, data}). Without a handler code the URL's
 * query parameters are the parameters.
 */
public abstract class MTScript {

    public static final String PARAM_HANDLER = "handler";

    /**
     * A weak reference, so a pending command does not keep a finished activity; getActivity may
     * return null.
     */
    private final WeakReference<Activity> mActivityRef;
    private final CommonWebView mCommonWebView;
    private final Uri mProtocolUri;

    public MTScript(Activity activity, CommonWebView webView, Uri uri) {
        mActivityRef = new WeakReference<>(activity);
        mCommonWebView = webView;
        mProtocolUri = uri;
    }

    /** Runs the command; true when it was handled. */
    public abstract boolean execute();

    /** Whether the command needs a pause before it runs again. */
    public abstract boolean isNeedProcessInterval();

    public Activity getActivity() {
        return mActivityRef.get();
    }

    public CommonWebView getWebView() {
        return mCommonWebView;
    }

    public Uri getProtocolUri() {
        return mProtocolUri;
    }

    public boolean hasHandlerCode() {
        return getHandlerCode() != null;
    }

    protected String getHandlerCode() {
        return mProtocolUri == null ? null : mProtocolUri.getQueryParameter(PARAM_HANDLER);
    }

    /** Hands the command's parameters, as a callback.modelClass, to callback (null if unreadable). */
    protected <T extends UnProguard> void requestParams(final MTScriptParamsCallback<T> callback) {
        // Without a handler the query becomes a flat JSON object of strings: ?type=1&x=a gives
        // {"type":"1","x":"a"}.
        if (!hasHandlerCode()) {
            JSONObject query = new JSONObject();
            for (String name : mProtocolUri.getQueryParameterNames()) {
                try {
                    // For a repeated name getQueryParameter returns the first value, so each name
                    // keeps one value.
                    query.put(name, mProtocolUri.getQueryParameter(name));
                } catch (org.json.JSONException ignored) {
                }
            }
            callback.notify(query.toString());
            return;
        }
        // quote makes the handler an escaped JS string literal: 3 becomes "3".
        mCommonWebView.executeJavascript("WebviewJsBridge.getParams(" + JSONObject.quote(getHandlerCode()) + ")",
                new JavascriptCallback() {
                    @Override
                    public void onReceiveValue(String value) {
                        callback.notify(value);
                    }
                });
    }

    /** Answers the page's command handler with data (JSON). */
    protected static void postMessage(CommonWebView webView, String handler, String data) {
        // data goes in as it is, so it must already be valid JSON; only the handler is quoted.
        webView.executeJavascript("WebviewJsBridge.postMessage({handler: " + JSONObject.quote(handler)
                + ", data: " + data + "});", null);
    }

    /** Answers the page's command handler with an image, as {"image": "data:image/jpeg;base64,..."}. */
    static void postImage(CommonWebView webView, String handler, byte[] image) {
        // NO_WRAP keeps the base64 on one line, so the data URL has no line breaks.
        String dataUrl = "data:image/jpeg;base64," + Base64.encodeToString(image, Base64.NO_WRAP);
        postMessage(webView, handler, "{\"image\": " + JSONObject.quote(dataUrl) + "}");
    }

    public abstract class MTScriptParamsCallback<T extends UnProguard> {

        private final Class<T> mModelClass;

        public MTScriptParamsCallback(Class<T> modelClass) {
            mModelClass = modelClass;
        }

        protected abstract void onReceiveValue(T model);

        protected void notify(String json) {
            T model;
            try {
                // onReceiveValue may get null, either from unreadable JSON or from a JSON null
                // value.
                model = GsonHelper.getInstance().fromJson(json, mModelClass);
            } catch (JsonSyntaxException e) {
                model = null;
            }
            onReceiveValue(model);
        }
    }
}
