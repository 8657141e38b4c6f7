/*
 * Chrome client for the shared web view that handles file uploads, fullscreen custom views and
 * script prompts. A file chooser request stores the page's callback and launches a picker, with
 * optional camera capture intents, through the host Activity. The host must forward results to
 * onActivityResult, which answers and clears the pending callback. The single-Uri and Uri-array
 * callback paths share the planned camera file path. Custom views take the web view's place in its
 * parent until hidden. Prompts carrying MTJs commands go to the script executor or save helpers
 * instead of showing a dialog.
 */
package com.renvozo.webview.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.Process;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.webview.R;
import com.renvozo.webview.mtscript.MTCommandImageBase64SaveScript;
import com.renvozo.webview.mtscript.MTCommandOpenAlbumScript;
import com.renvozo.webview.mtscript.MTCommandOpenCameraScript;
import com.renvozo.webview.mtscript.MTCommandSharePhotoScript;
import com.renvozo.webview.utils.FileNameGenerator;
import com.renvozo.webview.utils.Utils;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommonWebChromeClient extends WebChromeClient {

	private static final String TAG = "CommonWebChromeClient";

	/**
	 * These request codes tell the single-Uri callback from the Uri-array callback when activity
	 * results come back; codes 680 and 681 are also handled there, for the camera and album
	 * scripts.
	 */
	private static final int    FILE_CHOOSER_RESULT_CODE   = 693;
	private static final int    FILE_CHOOSER_RESULT_CODE_L = 694;

	/**
	 * Must be set before any file chooser or custom view call, because those dereference it
	 * without a null check.
	 */
	private CommonWebView       mCommonWebView;

	private ValueCallback<Uri>  mUploadMessage;
	private ValueCallback<Uri[]> mUploadMessageL;
	/**
	 * Planned camera output file for the current chooser; used as a fallback when the result has
	 * no data Uri, then cleared.
	 */
	private String mCameraFilePath;

	/**
	 * Non-null while a custom view is showing; another show request is refused while it is set.
	 */
	private View mCustomView;
	private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;

	public void setCommonWebView(CommonWebView commonWebView) {
		mCommonWebView = commonWebView;
	}

	public CommonWebView getCommonWebView() {
		return mCommonWebView;
	}

	/**
	 * Must receive the host Activity's results. Only the callback matching the request code is
	 * answered, and it is answered once because it is nulled afterward.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILE_CHOOSER_RESULT_CODE) {
			if (mUploadMessage != null) {
				if (resultCode == Activity.RESULT_OK) {
					Uri result = (intent == null) ? null : intent.getData();
					// With no data Uri in the result, the planned camera file is used if it
					// exists, and it is scanned so media listings include it.
					if (result == null && mCameraFilePath != null) {
						File cameraFile = new File(mCameraFilePath);
						if (cameraFile.exists()) {
							result = Uri.fromFile(cameraFile);
							Utils.scanFile(mCameraFilePath);
						}
					}
					// Exceptions from the page's callback are logged, so the pending state below
					// is still cleared.
					try {
						mUploadMessage.onReceiveValue(result);
					} catch (Exception e) {
						Utils.e(TAG, "mUploadMessage.onReceiveValue failure");
						e.printStackTrace();
					}
				} else {
					try {
						mUploadMessage.onReceiveValue(null);
					} catch (Exception e) {
						Utils.e(TAG, "mUploadMessage.onReceiveValue failure");
						e.printStackTrace();
					}
				}
				mUploadMessage = null;
				mCameraFilePath = null;
			}
		} else if (requestCode == FILE_CHOOSER_RESULT_CODE_L) {
			if (mUploadMessageL != null) {
				if (resultCode == Activity.RESULT_OK) {
					Uri result = (intent == null) ? null : intent.getData();
					if (result == null && mCameraFilePath != null) {
						File cameraFile = new File(mCameraFilePath);
						if (cameraFile.exists()) {
							result = Uri.fromFile(cameraFile);
							Utils.scanFile(mCameraFilePath);
						}
					}
					try {
						// The array callback gets an empty array, not null, when nothing was
						// picked or the result was not OK.
						if (result != null) {
							mUploadMessageL.onReceiveValue(new Uri[] { result });
						} else {
							mUploadMessageL.onReceiveValue(new Uri[] {});
						}
					} catch (Exception e) {
						Utils.e(TAG, "mUploadMessage.onReceiveValue failure");
						e.printStackTrace();
					}
				} else {
					try {
						mUploadMessageL.onReceiveValue(new Uri[] {});
					} catch (Exception e) {
						Utils.e(TAG, "mUploadMessage.onReceiveValue failure");
						e.printStackTrace();
					}
				}
				mUploadMessageL = null;
				mCameraFilePath = null;
			}
		} else if (requestCode == 680) {
			if (resultCode == Activity.RESULT_OK) {
				MTCommandOpenCameraScript.postImageInfoToH5(getCommonWebView(), null);
			}
		} else if (requestCode == 681) {
			// Album picks need the returned data Uri, so a null intent is ignored.
			if (resultCode == Activity.RESULT_OK && intent != null) {
				// 圖片
				MTCommandOpenAlbumScript.postImageInfoToH5(getCommonWebView(), intent.getData());
			}
		}
	}

	/**
	 * Any earlier pending single-Uri callback is replaced without being answered.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		mUploadMessage = uploadMsg;
		startFileChooser(FILE_CHOOSER_RESULT_CODE);
	}

	/**
	 * Older callback signatures. The accept type and capture hints are ignored, and the same image
	 * picker is shown.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		openFileChooser(uploadMsg);
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		openFileChooser(uploadMsg);
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			WebChromeClient.FileChooserParams fileChooserParams) {
		// Returning true tells the engine the callback was taken and will be answered through
		// onActivityResult.
		mUploadMessageL = filePathCallback;
		startFileChooser(FILE_CHOOSER_RESULT_CODE_L);
		return true;
	}

	protected void startFileChooser(int requestCode) {
		Context context = mCommonWebView.getContext();
		// Only an Activity can start the chooser for a result; with any other context nothing is
		// launched.
		if (context instanceof Activity) {
			List<Intent> extraIntentList = null;
			// Camera intents are offered only when capture is permitted; each camera app found
			// gets its own explicit intent that writes to the same planned file.
			if (hasCameraPermissions(context)) {
				extraIntentList = new ArrayList<>();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				PackageManager packageManager = context.getPackageManager();
				List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
				if (resolveInfos != null && resolveInfos.size() > 0) {
					// One path is generated per chooser launch and shared by every camera intent,
					// so whichever app is picked writes where onActivityResult looks.
					mCameraFilePath = FileNameGenerator.generateImageSavePath();
					for (int i = 0, n = resolveInfos.size(); i < n; ++i) {
						ResolveInfo resolveInfo = resolveInfos.get(i);
						String packageName = resolveInfo.activityInfo.packageName;
						Intent extraIntent = new Intent(intent);
						extraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
						extraIntent.setComponent(
								new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
						extraIntent.setPackage(packageName);
						extraIntentList.add(extraIntent);
					}
				}
			}
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			Intent chooser = Intent.createChooser(intent, context.getString(R.string.meitu_webview_choose_file));
			if (extraIntentList != null && extraIntentList.size() > 0) {
				chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntentList.toArray(new Parcelable[] {}));
			}
			((Activity) context).startActivityForResult(chooser, requestCode);
		}
	}

	@TargetApi(23)
	private boolean hasCameraPermissions(Context context) {
		// Before API 23 permissions are granted at install time, so no runtime check is needed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] requestedPermissions = packageInfo.requestedPermissions;
			boolean hasCameraPermission = false;
			if (requestedPermissions != null) {
				for (String requestedPermission : requestedPermissions) {
					if (Manifest.permission.CAMERA.equals(requestedPermission)) {
						hasCameraPermission = true;
						break;
					}
				}
			}
			// Returns true when CAMERA is not declared in the manifest or is granted at runtime,
			// and false only when it is declared but not granted. For example, declared and denied
			// gives false, so only the gallery is offered.
			if (!hasCameraPermission || context.checkPermission(Manifest.permission.CAMERA,
					Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
			return false;
		} catch (Throwable t) {
			t.printStackTrace();
			return false;
		}
	}

	@Override
	public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
		// A second custom view arriving while one is showing is dismissed at once through its own
		// callback.
		if (mCustomView != null) {
			callback.onCustomViewHidden();
			return;
		}
		mCommonWebView.setVisibility(View.GONE);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
		onWebViewRequestFullScreen(true);
		// The custom view is added to the web view's parent in its place, so that parent must be a
		// ViewGroup.
		ViewGroup vp = (ViewGroup) mCommonWebView.getParent();
		vp.addView(view);
		mCustomView = view;
		mCustomViewCallback = callback;
		vp.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHideCustomView() {
		// Reverses onShowCustomView: removes the view, notifies the engine once and shows the web
		// view again. Does nothing when no custom view is showing.
		if (mCustomView != null) {
			mCustomView.setVisibility(View.GONE);
			onWebViewRequestFullScreen(false);
			ViewGroup vp = (ViewGroup) mCommonWebView.getParent();
			vp.removeView(mCustomView);
			mCustomView = null;
			if (mCustomViewCallback != null) {
				mCustomViewCallback.onCustomViewHidden();
				mCustomViewCallback = null;
			}
			mCommonWebView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hook for subclasses to enter or leave fullscreen; the base class only logs.
	 */
	protected void onWebViewRequestFullScreen(boolean isFullscreen) {
		Utils.d(TAG, "onWebViewRequestFullScreen " + isFullscreen);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		// Prompts identified as MTJs results go to the web view's script executor with
		// defaultValue as the payload. The prompt is cancelled so no dialog appears.
		if (JavascriptExecutor.isMTJs(message)) {
            if (mCommonWebView != null && mCommonWebView.mJavascriptExecutor != null) {
				mCommonWebView.mJavascriptExecutor.onResultForScript(message, defaultValue);
            }
            result.cancel();
            return true;
		}
        // Two fixed command messages pass the prompt's default value to image save helpers, again
        // without showing a dialog.
        if ("MTJs:saveToClient".equals(message)) {
            MTCommandImageBase64SaveScript.saveToClient(defaultValue);
            result.cancel();
            return true;
        }
        if ("MTJs:saveShareImage".equals(message)) {
            MTCommandSharePhotoScript.saveShareImage(defaultValue);
            result.cancel();
            return true;
        }
		// Any other prompt gets the engine's default handling.
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}
}
