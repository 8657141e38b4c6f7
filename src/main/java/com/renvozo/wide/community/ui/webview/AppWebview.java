/*
 * Sets up a CommonWebView subclass for embedding. Each constructor path blocks cross-origin access
 * from file URLs, hides both scrollbars and turns off saving images on long press. destroy
 * detaches the view from its parent before the base teardown. The static initWebEnvironment
 * prepares the shared web environment for an Application and ties write-logging to
 * AppConfigure.isAlphaChannel().
 */
package com.renvozo.wide.community.ui.webview;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.renvozo.webview.core.CommonWebView;
import com.tencent.smtt.sdk.WebSettings;

import unnamed.AppConfigure;

/**
 * 内嵌的Webview
 */
public class AppWebview extends CommonWebView {

    public AppWebview(Context context) {
        this(context, null);
        initSettings();
    }

    public AppWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public void initSettings() {

        WebSettings settings = this.getSettings();
        // The file-access limits are applied only when a settings object exists; the scrollbar and
        // long-press settings below apply either way.
        if (settings != null) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);

        this.setIsCanSaveImageOnLongPress(false);
    }

    @Override
    public void destroy() {
        // Children are removed and the view is taken out of its parent before super.destroy(). The
        // cast requires the view to still be attached to a ViewGroup parent.
        removeAllViews();
        ((ViewGroup) getParent()).removeView(this);
        super.destroy();
    }

    public static void initWebEnvironment(Application application) {

        CommonWebView.initEnvironment(application);
        setWriteLog(AppConfigure.isAlphaChannel());
    }

}
