/*
 * Handles the call that sets the title bar's right button on the web page, passing remove, text
 * and disabled to the callback's onLoginSuccess. Values come from a script handler as a Model, or
 * from URI query parameters when the call has no handler code. Always returns true.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import unnamed.ParamsScript;
import unnamed.WebSchemeAction;

/**
 * Js 调用设置右上角按钮
 *
 */
public class AccountSdkJsFunAccountSwitch extends WebSchemeAction {

	public static String handlerKey = "handler";
    /**
     * Static and written on every call with the handler query value, so it holds the most recent
     * call's value for all instances.
     */
    public static String handlerParam;
	private final String removeKey = "remove";
	private final String textKey = "text";
	private final String disabledKey = "disabled";


	@Override
	public boolean handleUri(Uri uri, Activity activity, CommonWebView commonWebView) {
		ParamsScript paramsScript = new ParamsScript(activity, commonWebView, uri);
        handlerParam = this.getQueryParam(uri,handlerKey);

		if (paramsScript.hasHandlerCode()) {
			paramsScript.fetchParams(paramsScript.new MTScriptParamsCallback(Model.class) {
				@Override
				public void onReceiveValue(UnProguard value) {
					applyModel((Model) value);
				}

				// A null model is ignored and no callback fires.
				public void applyModel(final Model model) {
					if (model == null) {
						return;
					}
					setRightTitleButton(model.remove, model.text, model.disabled);
				}
			});
		} else {
			final String removeParam = this.getQueryParam(uri, removeKey);
			final String textParam = this.getQueryParam(uri, textKey);
			final String disabledParam = this.getQueryParam(uri, disabledKey);
			setRightTitleButton(removeParam, textParam, disabledParam);
		}
		return true;
	}

	/**
	 * Values are forwarded as raw strings with no parsing; with no callback registered, only the
	 * log line happens.
	 */
	private void setRightTitleButton(String removeParam, String textParam, String disabledParam) {
		AccountSdkLog.debug("WebViewRightTitle：" + removeParam + textParam + disabledParam);
		WebSchemeCallback callback = getCallback();
		if (callback != null) {
			callback.onLoginSuccess(removeParam, textParam, disabledParam);
		}
	}

	@Override
	public void onPrepare(Uri uri) {

	}

	@Override
	public void onComplete(Uri uri) {

	}

	/**
	 * Fields mirror the query keys remove, text and disabled used on the non-script path.
	 */
	public static class Model implements UnProguard {
		public String remove;
		public String text;
		public String disabled;
	}
}
