/*
 * Handles a web page's share request. The page's parameters are parsed into Model, Glide downloads
 * the cover image to a file, and ShareHelper shares a ShareBean built from the model. A callback
 * posts a JSON result code back to the page's handler. That callback is held in a static field
 * shared by every instance, so the field keeps only the most recent request's callback. The
 * script's activity must be a BaseActivity.
 */
package com.renvozo.wide.community.ui.webview.mtscrpt;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.MTScript;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.wide.community.component.share.SharePlatform;
import com.renvozo.wide.framework.model.bean.ShareBean;

import org.json.JSONObject;

import java.io.File;

import unnamed.BaseActivity;
import unnamed.LogUtil;
import unnamed.ShareCallback;
import unnamed.ShareHelper;

public class ShareScript extends MTScript {

    public ShareScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    @Override
    public boolean execute() {
        // Parameters arrive asynchronously as Model: the image is fetched to a local file (the
        // platforms take the cover as a file), then the link card goes to the platform of type;
        // the page is answered {"code": 0} when shared, -1 with a message when it failed, -2 when
        // cancelled.
        requestParams(new MTScriptParamsCallback<Model>(Model.class) {
            @Override
            protected void onReceiveValue(Model model) {
                onShareParamsReceived(model);
            }

            protected void onShareParamsReceived(final Model model) {
                LogUtil.debug("MTScript", "onReceiveValue() called with: type = [" + model.type + "]" + " image:" + model.image + " link:" + model.link);
                // Cast without a check: an activity that is not a BaseActivity throws
                // ClassCastException here.
                final BaseActivity activity = (BaseActivity) getActivity();
                // Captured now so the asynchronous callbacks below answer this request's handler.
                final String handler = getHandlerCode();
                // the platform holds its callback weakly: the script keeps the pending one
                sCallback = new ShareCallback() {
                    @Override
                    public void onShareSuccess() {
                        postMessage(getWebView(), handler, "{\"code\": 0}");
                    }

                    @Override
                    public void onShareFailed2(String message) {
                        // JSONObject.quote escapes the message into a JSON string literal, so a
                        // message containing a double quote or backslash still yields valid JSON
                        // for the page.
                        postMessage(getWebView(), handler, "{\"code\": -1, \"message\": " + JSONObject.quote(message) + "}");
                    }

                    @Override
                    public void onShareCancel() {
                        postMessage(getWebView(), handler, "{\"code\": -2}");
                    }
                };
                // The Glide target uses this local copy, so a later request that overwrites
                // sCallback does not redirect this request's result.
                final ShareCallback callback = sCallback;
                // downloadOnly yields the image's cached file rather than a decoded bitmap, and
                // that file's path becomes the ShareBean's cover.
                Glide.with(activity).downloadOnly().load(model.image).into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File cover, Transition<? super File> transition) {
                        // Weibo takes the link in its text, as the feed's share does
                        String title = model.title == null ? "" : model.title;
                        // For example, Weibo with title Cat and link L sends the text "Cat L".
                        // Other platforms send the description, or an empty string when it is
                        // null.
                        String text = model.type == SharePlatform.Weibo.getPlatformCode() ? title + " " + model.link
                                : model.description == null ? "" : model.description;
                        ShareHelper.shareToPlatforms(activity, new ShareBean(model.type, title, text, model.link,
                                model.image, null, cover.getPath(), null), callback);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // A failed download reports through the same callback, so the page gets
                        // code -1 with the message "cannot load " followed by the image value.
                        callback.onShareFailed2("cannot load " + model.image);
                    }
                });
            }
        });
        return false;
    }

    /**
     * Static, so it is not tied to a script instance; each new request overwrites it.
     */
    private static ShareCallback sCallback;

    public static class Model implements UnProguard {

        public int type;
        public String image;
        public String title;
        public String description;
        public String link;
    }
}
