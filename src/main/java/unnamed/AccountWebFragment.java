/*
 * Hosts the account web page in a fragment and bridges it to native screens for dates, regions,
 * country codes, photo picking and cropping. onCreateView sets up the web view and top bars, then
 * starts InitDataTask, which builds client, device and session values off the main thread and
 * hands them back as headers before loading the page URL. URLs whose host maps to an
 * AccountSdkCommandProtocol are handled by a WebSchemeAction that calls back into this fragment.
 * Those callbacks either update the bars or open activities, and onActivityResult turns their
 * results into JavaScript calls built by buildJsCall and run by sendRequest.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvozo.library.account.activity.AccountSdkExtra;
import com.renvozo.library.account.bean.AccountSdkAgreementBean;
import com.renvozo.library.account.bean.AccountSdkCityBean;
import com.renvozo.library.account.bean.AccountSdkContryBean;
import com.renvozo.library.account.bean.AccountSdkMTAppClientInfo;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.city.activity.AccountSdkChooseCityActivity;
import com.renvozo.library.account.city.activity.AccountSdkMobilePhoneCodeActivity;
import com.renvozo.library.account.city.util.AccountSdkMobileCodeBean;
import com.renvozo.library.account.city.util.AccountSdkPlace;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.photocrop.AccountSdkCropExtra;
import com.renvozo.library.account.photocrop.AccountSdkPhotoCropActivity;
import com.renvozo.library.account.protocol.AccountSdkCommandProtocol;
import com.renvozo.library.account.protocol.AccountSdkJsFunAccountSwitch;
import com.renvozo.library.account.protocol.AccountSdkJsFunSelectCountryCodes;
import com.renvozo.library.account.protocol.AccountSdkJsFunSelectDate;
import com.renvozo.library.account.protocol.AccountSdkJsFunSelectRegion;
import com.renvozo.library.account.sso.AccountSSOBean;
import com.renvozo.library.account.sso.AccountSSOQuery;
import com.renvozo.library.account.sso.AccountTokenBean;
import com.renvozo.library.account.util.AccountLanauageUtil;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.widget.AccountSdkLoadingView;
import com.renvozo.library.account.widget.AccountSdkMDTopBarView;
import com.renvozo.library.account.widget.AccountSdkTopBar;
import com.renvozo.library.account.widget.AccountSdkWebView;
import com.renvozo.webview.mtscript.MTCommandOpenAlbumScript;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountWebFragment extends AccountWebViewFragment implements WebSchemeAction.WebSchemeCallback, View.OnClickListener {
    /**
     * Last result code per platform, keyed by the AccountSdkPlatform ordinal; each status callback
     * writes one slot, and only the GOOGLE slot is read back, in onActivityResult, with 0 when
     * nothing was stored.
     */
    private SparseIntArray platformCodes = new SparseIntArray();
    private AccountSdkLoadingView loadingView;
    private InitDataTask initTask;
    private AccountSdkMDTopBarView mdTopBar;
    private AccountSdkTopBar topBar;
    /**
     * URL captured in onCancel; isCurrentUrl compares it with the page now shown to decide whether
     * back presses go to the native side.
     */
    private String lastUrl = null;
    /**
     * Set once the page has loaded or been revealed; until then handleBackPress refuses to
     * navigate web history.
     */
    private boolean pageLoaded = false;
    public static final String TAG;

    static {
        TAG = "adg";
    }

    /**
     * The extra is stored under the simple class name of AccountSdkExtra, so any reader of the
     * arguments must use that same key.
     */
    public static AccountWebFragment newInstance(AccountSdkExtra sdkExtra) {
        AccountWebFragment fragment = new AccountWebFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountSdkExtra.class.getSimpleName(), sdkExtra);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.accountsdk_webview_fragment, container, false);
        this.loadingView = (AccountSdkLoadingView) view.findViewById(R.id.accountsdk_loading);
        AccountSdkWebView webView = (AccountSdkWebView) view.findViewById(R.id.accountsdk_scroll_webview);
        setWebView(webView);
        // When this setting is off, the web view is forced onto software layer rendering; a
        // failure there is only printed, so view setup continues.
        if (!AccountSdkSettings.isOnlineLoginEnabled()) {
            try {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Local pages stay hidden behind the loading view until onDismiss reveals them, and a
        // positive risk level also tints the root background.
        if (this.sdkExtra.mIsLocalUrl) {
            webView.setVisibility(View.INVISIBLE);
            this.loadingView.setVisibility(View.VISIBLE);
            if (AccountSdkSettings.getRiskLevel() > 0) {
                view.findViewById(R.id.accountsdk_web_root_rl).setBackgroundColor(ResourceUtils.getColor2(AccountSdkSettings.getRiskLevel()));
            }
        }
        // An empty client id falls back to the SDK's current one, so the equals check below never
        // runs on null from this path.
        if (TextUtils.isEmpty(this.sdkExtra.mCurClientId)) {
            this.sdkExtra.mCurClientId = AccountSdk.getClientId();
        }
        // When the page's client id differs from the host id, the host id and secret are reset
        // from the current client; the log line fires only if the id matches neither.
        if (!this.sdkExtra.mCurClientId.equals(AccountSdk.getHostClientId())) {
            if (!AccountSdk.isClientId(this.sdkExtra.mCurClientId)) {
                AccountSdkLog.error("传入进来的curClientId不等于当前的又不等于宿主的，流程上有问题（宿主和组件来回跳了）");
            }
            AccountSdk.setHostClientId(AccountSdk.getClientId());
            AccountSdk.setClientSecret(AccountSdk.getHostClientSecret());
        }
        webView.setUseCompatibleMode(true);
        this.topBar = (AccountSdkTopBar) view.findViewById(R.id.accountsdk_topbar);
        this.mdTopBar = (AccountSdkMDTopBarView) view.findViewById(R.id.accountsdk_topbar_md);
        // Runs before the listeners are attached and again on every page load, so the back/sub
        // buttons track canGoBack.
        updateNavigation(webView);
        this.mdTopBar.setOnLeftClickListener(this);
        this.mdTopBar.setOnRightClickListener(this);
        this.mdTopBar.setOnRightTitleClickListener(this);
        // Only one bar is shown; with the material bar, the web view is laid out below it and the
        // third-party callback may customise it.
        if (AccountSdkSettings.isPhoneLoginEnabled()) {
            this.topBar.setVisibility(View.GONE);
            this.mdTopBar.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            layoutParam.addRule(RelativeLayout.BELOW, this.mdTopBar.getId());
            webView.setLayoutParams(layoutParam);
            MTAccount.ActivityViewCallback viewCallback = AccountSdk.getThirdPartyCallback();
            if (viewCallback != null) {
                viewCallback.onViewReady(getActivity(), this.mdTopBar);
            }
        } else {
            this.mdTopBar.setVisibility(View.GONE);
            this.topBar.setVisibility(View.VISIBLE);
        }
        // Unless this setting is on, the history buttons are hidden for good, because
        // updateNavigation only changes them when it is on.
        if (!AccountSdkSettings.isAutoLoginDisabled()) {
            this.mdTopBar.hideRightButton();
            this.topBar.hideLeftMenuSub();
        }
        this.topBar.setOnClickListener(this);
        this.topBar.setOnClickLeftSubListener(this);
        this.topBar.setOnClickRighTitleListener(this);
        if (this.sdkExtra.mIsInvisibleActivity) {
            view.setVisibility(View.INVISIBLE);
        }
        // The task is kept so onDestroy can cancel it; it runs on the shared pool so it does not
        // wait behind other serial AsyncTasks.
        this.initTask = new InitDataTask(this, this.sdkExtra);
        this.initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the loading animation after a pause only while the loader is still showing;
        // onDismiss and onLoadError hide it for good.
        if (this.loadingView != null && this.loadingView.getVisibility() == View.VISIBLE) {
            this.loadingView.start();
        }
    }

    /**
     * Returning true tells the web view the URL was handled natively and must not be loaded.
     */
    @Override
    public boolean shouldInterceptUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The trimmed URL's host picks the protocol; an unknown host or one without a processor
        // falls through to normal loading.
        Uri uri = Uri.parse(url.trim());
        AccountSdkCommandProtocol protocol = AccountSdkCommandProtocol.setHost(uri.getHost());
        if (protocol == null) {
            return false;
        }
        WebSchemeAction schemeAction = protocol.getSchemeProcessor();
        if (schemeAction == null) {
            return false;
        }
        // The action is given this fragment as its callback and then run strictly in prepare,
        // handle, complete order on the same Uri.
        schemeAction.setCallback(this);
        schemeAction.onPrepare(uri);
        schemeAction.handleUri(uri, getActivity(), this.webView);
        schemeAction.onComplete(uri);
        return true;
    }

    /**
     * Running a "javascript:" URL through loadUrl executes the script in the current page; a null
     * view or empty script is silently dropped.
     */
    public void sendRequest(String script) {
        if (this.webView != null && !TextUtils.isEmpty(script)) {
            AccountSdkLog.debug(script);
            this.webView.loadUrl(script);
        }
    }

    @Override
    public String getScheme() {
        return "mtcommand";
    }

    @Override
    public void onStatus(int resultCode) {
        // Each of these five status callbacks records its code under a different platform slot,
        // then forwards it with the web view to the SDK's page callback if one is registered.
        this.platformCodes.put(AccountSdkPlatform.QQ.ordinal(), resultCode);
        MTAccount.WebViewCallback callback = AccountSdk.getAccountCallback();
        if (callback != null) {
            callback.onPageReady(getActivity(), this.webView, AccountSdkPlatform.QQ, resultCode);
        }
    }

    @Override
    public void onErrorCode(int resultCode) {
        this.platformCodes.put(AccountSdkPlatform.SINA.ordinal(), resultCode);
        MTAccount.WebViewCallback callback = AccountSdk.getAccountCallback();
        if (callback != null) {
            callback.onPageReady(getActivity(), this.webView, AccountSdkPlatform.SINA, resultCode);
        }
    }

    @Override
    public void onSecondaryCode(int resultCode) {
        this.platformCodes.put(AccountSdkPlatform.FACEBOOK.ordinal(), resultCode);
        MTAccount.WebViewCallback callback = AccountSdk.getAccountCallback();
        if (callback != null) {
            callback.onPageReady(getActivity(), this.webView, AccountSdkPlatform.FACEBOOK, resultCode);
        }
    }

    @Override
    public void onProgressCode(int resultCode) {
        this.platformCodes.put(AccountSdkPlatform.WECHAT.ordinal(), resultCode);
        MTAccount.WebViewCallback callback = AccountSdk.getAccountCallback();
        if (callback != null) {
            callback.onPageReady(getActivity(), this.webView, AccountSdkPlatform.WECHAT, resultCode);
        }
    }

    @Override
    public void onTipCode(int resultCode) {
        this.platformCodes.put(AccountSdkPlatform.GOOGLE.ordinal(), resultCode);
        MTAccount.WebViewCallback callback = AccountSdk.getAccountCallback();
        if (callback != null) {
            callback.onPageReady(getActivity(), this.webView, AccountSdkPlatform.GOOGLE, resultCode);
        }
    }

    @Override
    public void onMessage(String message) {
        // Both bars get the title, so it is right whichever bar onCreateView left visible.
        this.topBar.setTitle(message);
        this.mdTopBar.setTitle(message);
    }

    @Override
    public void onLoginSuccess(String realmName, String settingTxt, String realmNameColor) {
        this.topBar.setRightTitle(realmName, settingTxt, realmNameColor);
        this.mdTopBar.setRightTitle(realmName, settingTxt, realmNameColor);
    }

    @Override
    public void onRegisterSuccess(String phoneNumber, String tipString, String confirmButtonString) {
        AccountStatistics.updateAccountList(phoneNumber, tipString, confirmButtonString);
    }

    /**
     * The message is ignored; the country code screen is opened and its result arrives in
     * onActivityResult with request code 17.
     */
    @Override
    public void onErrorMessage(String errorMessage) {
        Intent intent = new Intent(getActivity(), AccountSdkMobilePhoneCodeActivity.class);
        startActivityForResult(intent, 17);
    }

    @Override
    public void onSocialLoginSuccess(String country, String province, String city) {
        // The place arguments are ignored; the city picker's result comes back under request code
        // 16.
        startActivityForResult(new Intent(getActivity(), AccountSdkChooseCityActivity.class), 16);
    }

    @Override
    public void onTitleText(String message) {
        // Defaults to today; in Calendar, field 2 is MONTH (zero based) and field 5 is
        // DAY_OF_MONTH.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(2);
        int day = calendar.get(5);
        // preset the picker from a "yyyy-MM-dd" value when one is given
        if (!(message == null || message.equalsIgnoreCase(""))) {
            try {
                // For "1990-07-15" this gives year 1990, month 7 - 1 = 6, day 15; on a parse
                // failure year and month return to today's while day keeps any value already
                // parsed.
                year = Integer.parseInt(message.substring(0, 4));
                month = Integer.parseInt(message.substring(5, 7)) - 1;
                day = Integer.parseInt(message.substring(8));
            } catch (Exception e) {
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(2);
            }
        }
        DatePickerDialog.show(getActivity(), year, month, day, new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                // The chosen date and today are formatted the same way and compared as strings; a
                // result above zero means the choice sorts after today, so a toast is shown and
                // nothing is sent.
                String time = year + "-" + DatePickerDialog.formatDate(month, day, "-");
                // dates after today are rejected
                if (time.compareTo(calendar.get(Calendar.YEAR) + "-" + DatePickerDialog.formatDate(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), "-")) > 0) {
                    AccountWebFragment.this.showToast(R.string.accountsdk_please_set_legal_date);
                    return;
                }
                // The accepted date is posted to the page's date handler as {date:'...'}.
                String date = "{date:'" + time + "'}";
                AccountWebFragment.this.sendRequest(AccountWebFragment.this.buildJsCall(AccountSdkJsFunSelectDate.handlerValue, date));
            }
        });
    }

    @Override
    public void onLogout() {
        if (getActivity() != null) {
            // The web history is tried first; the page exits only when there is nothing to go back
            // to.
            if (!tryGoBack()) {
                exitPage();
            }
        }
    }

    @Override
    public void onCancel() {
        // History is cleared, and the pending flag stays set unless the current URL contains
        // "refer"; the URL is also kept in lastUrl for isCurrentUrl.
        this.clearHistoryPending = true;
        if (this.webView != null) {
            this.lastUrl = this.webView.getUrl();
            if (this.lastUrl != null && this.lastUrl.contains("refer")) {
                this.clearHistoryPending = false;
            }
            this.webView.clearHistory();
        }
        AccountSdkLog.debug("mIsReLogin true");
    }

    @Override
    public void onFinish() {
        // Makes the next exitPage post an account event instead of finishing the activity.
        this.reloadPending = true;
    }

    @Override
    public void onDismiss() {
        // Reveals a page that onCreateView hid for a local URL and marks it loaded so back presses
        // can use its history.
        this.pageLoaded = true;
        if (this.webView != null) {
            this.webView.setVisibility(View.VISIBLE);
        }
        if (this.loadingView != null) {
            this.loadingView.stop();
            this.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLoadError() {
        // Stops the loader on failure but does not change the web view's visibility.
        if (this.loadingView != null) {
            this.loadingView.stop();
            this.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean handleBackPress() {
        // A press rejected by the 300 ms fast-click check is swallowed by returning true, so it
        // neither navigates nor exits.
        if (isFastDoubleClick(300L)) {
            return true;
        }
        if (!this.pageLoaded) {
            return false;
        }
        // Returns false, letting the caller exit, when the shown URL is the one recorded in
        // onCancel or when the base class has no history to go back to.
        if (isCurrentUrl() || !super.handleBackPress()) {
            return false;
        }
        return true;
    }

    private boolean isCurrentUrl() {
        return this.lastUrl != null && this.webView != null && this.lastUrl.equals(this.webView.getUrl());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code -1 is Activity.RESULT_OK; request codes 680 and 681 send the captured or
        // picked image to the default cropper, whose result returns as 352.
        if (requestCode == 680) {
            if (resultCode == -1 && !TextUtils.isEmpty(this.imagePath)) {
                cropPhoto(this.imagePath, 352);
            }
        } else if (requestCode == 681) {
            if (resultCode == -1 && data != null) {
                cropPhoto(UriPathUtil.getPath(getActivity(), data.getData()), 352);
            }
        } else if (requestCode == 352) {
            // The cropped file is posted to the page; the 369 and 370 crops also come back as 352,
            // so they end up here too.
            if (resultCode == -1) {
                MTCommandOpenAlbumScript.postImageInfoToH5(this.webView, Uri.fromFile(new File(PhotoCropPaths.getCropPhotoPath())));
            }
        } else if (requestCode == 16) {
            if (resultCode == -1 && data != null) {
                // Only the parts of the place that are present are copied, with numeric ids turned
                // into strings, before the bean goes to the region handler.
                AccountSdkPlace place = (AccountSdkPlace) data.getSerializableExtra(AccountSdkChooseCityActivity.EXTRA_PLACE);
                if (place != null) {
                    AccountSdkCityBean bean = new AccountSdkCityBean();
                    if (place.country != null) {
                        bean.setCountry(place.country.id + "");
                        bean.setCountry_str(place.country.name);
                    }
                    if (place.province != null) {
                        bean.setProvince(place.province.id + "");
                        bean.setProvince_str(place.province.name);
                    }
                    if (place.city != null) {
                        bean.setCity(place.city.id + "");
                        bean.setCity_str(place.city.name);
                    }
                    sendRequest(buildJsCall(AccountSdkJsFunSelectRegion.handlerValue, JsonUtil.toJson(bean)));
                }
            }
        } else if (requestCode == 17) {
            if (resultCode == -1 && data != null) {
                AccountSdkMobileCodeBean mobileCodeBean = (AccountSdkMobileCodeBean) data.getSerializableExtra("MOBILE_CODE_BEAN");
                if (mobileCodeBean != null) {
                    AccountSdkContryBean contryBean = new AccountSdkContryBean();
                    try {
                        // The code must parse as an int, for example "86" gives country 86; a
                        // non-numeric code is logged and nothing is sent to the page.
                        contryBean.setCountry(Integer.parseInt(mobileCodeBean.getCode()));
                        String reSendScript = buildJsCall(AccountSdkJsFunSelectCountryCodes.handlerValue, JsonUtil.toJson(contryBean));
                        AccountSdkLog.debug(reSendScript);
                        sendRequest(reSendScript);
                    } catch (Exception e) {
                        AccountSdkLog.debug(e.toString());
                    }
                }
            }
        } else if (requestCode == 368) {
            if (resultCode == -1) {
                MTCommandOpenAlbumScript.postImageInfoToH5(this.webView, Uri.fromFile(new File(PhotoCropPaths.getCameraCropPhotoPath())));
            }
        } else if (requestCode == 369) {
            // These two branches open the cropper with fixed box radius, padding, ratio and border
            // values, differing only in those values.
            if (resultCode == -1 && data != null) {
                String path = UriPathUtil.getPath(getActivity(), data.getData());
                AccountSdkCropExtra cropExtra = new AccountSdkCropExtra();
                cropExtra.mClipBoxRadius = DeviceUtils.dpToPx(18.0f);
                cropExtra.mClipBoxPadding = (int) DeviceUtils.dpToPx(15.0f);
                cropExtra.mClipBoxRatio = 1.5858823f;
                cropExtra.mClipBoxWidth = DeviceUtils.dpToPx(1.5f);
                AccountSdkPhotoCropActivity.start(getActivity(), path, cropExtra, 352);
            }
        } else if (requestCode == 370) {
            if (resultCode == -1 && data != null) {
                String path = UriPathUtil.getPath(getActivity(), data.getData());
                AccountSdkCropExtra cropExtra = new AccountSdkCropExtra();
                cropExtra.mClipBoxRadius = DeviceUtils.dpToPx(0.0f);
                cropExtra.mClipBoxPadding = (int) DeviceUtils.dpToPx(48.0f);
                cropExtra.mClipBoxRatio = 0.8368263f;
                cropExtra.mClipBoxWidth = DeviceUtils.dpToPx(1.5f);
                AccountSdkPhotoCropActivity.start(getActivity(), path, cropExtra, 352);
            }
        } else if (requestCode == 9001) {
            // Hands the raw result and the last code stored by onTipCode to the registered page
            // callback.
            MTAccount.WebViewCallback callback = AccountSdk.getAccountCallback();
            if (callback != null) {
                callback.onPageResult(getActivity(), this.webView, AccountSdkPlatform.GOOGLE, this.platformCodes.get(AccountSdkPlatform.GOOGLE.ordinal(), 0), data);
            }
        }
    }

    private void updateNavigation(WebView webView) {
        // Only changes the buttons when this setting is on; the sub-back and right button appear
        // exactly when the web view has history.
        if (AccountSdkSettings.isAutoLoginDisabled()) {
            if (webView.canGoBack()) {
                this.topBar.showLeftMenuSub();
                this.mdTopBar.showRightButton();
            } else {
                this.mdTopBar.hideRightButton();
                this.topBar.hideLeftMenuSub();
            }
        }
    }

    private void cropPhoto(String path, int requestCode) {
        // A detached fragment has no activity to start from, and paths that fail the file check
        // are dropped without feedback.
        if (getActivity() == null) {
            return;
        }
        if (FileCheckUtil.isValid(path)) {
            AccountSdkPhotoCropActivity.start(getActivity(), path, requestCode);
        }
    }

    @Override
    protected void onPageLoaded(WebView view, String url) {
        // Local pages keep the titles set through onMessage; only remote pages take the document
        // title.
        this.pageLoaded = true;
        updateNavigation(view);
        if (view != null && !this.sdkExtra.mIsLocalUrl) {
            this.topBar.setTitle(view.getTitle());
            this.mdTopBar.setTitle(view.getTitle());
        }
    }

    @Override
    public void onClick(View v) {
        if (getActivity() != null) {
            int id = v.getId();
            // The nested checks route the two left buttons to back handling, the material right
            // button and the sub-menu to exitPage, and the title ids to the account-switch call,
            // which is sent only when either bar's emphasis flag is set; any other id does
            // nothing.
            if (id != AccountSdkMDTopBarView.leftButtonId) {
                if (id != AccountSdkTopBar.leftMenuRlId) {
                    if (id != AccountSdkMDTopBarView.rightButtonId) {
                        if (id != AccountSdkTopBar.leftMenuSubId) {
                            if (id == AccountSdkMDTopBarView.titleId || id == AccountSdkTopBar.rightTitleId) {
                                if (AccountSdkMDTopBarView.rightTitleEmphasized || AccountSdkTopBar.rightTitleDark) {
                                    sendRequest(buildJsCall(AccountSdkJsFunAccountSwitch.handlerParam, "{}"));
                                }
                            }
                            return;
                        }
                    }
                    exitPage();
                    return;
                }
            }
            if (!handleBackPress()) {
                exitPage();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the init task so it cannot set headers or load a URL into a destroyed fragment,
        // then stops the loader and releases the bar.
        if (this.initTask != null) {
            this.initTask.cancel(true);
            this.initTask = null;
        }
        if (this.loadingView != null) {
            this.loadingView.stop();
        }
        if (this.topBar != null) {
            this.topBar.release();
        }
        // Clears the static protocol callbacks, which otherwise would still point at this
        // fragment, before telling the SDK callback.
        AccountSdkCommandProtocol.clearCallBack();
        MTAccount.WebViewCallback callback = AccountSdk.getAccountCallback();
        if (callback != null) {
            callback.onCreated(getActivity());
        }
        super.onDestroy();
    }

    /**
     * The json argument is inserted raw, so it must already be a JavaScript literal; for example
     * ("h", "{}") gives "javascript:WebviewJsBridge.postMessage({handler: 'h',data: {}});".
     */
    private String buildJsCall(String callType, String json) {
        return "javascript:WebviewJsBridge.postMessage({handler: '" + callType + "',data: " + json + "});";
    }

    public void exitPage() {
        // a pending reload posts an account event instead of closing the page
        if (this.reloadPending) {
            this.reloadPending = false;
            EventBus.getDefault().post(new AccountEvent(getActivity(), "5002", ""));
            return;
        }
        // Assumes the fragment is attached; the logout event is posted only after finishing and
        // only when the extra asks for it.
        getActivity().finish();
        if (this.sdkExtra != null && this.sdkExtra.mIsNoticeLogout) {
            EventBus.getDefault().post(new LogoutEvent());
        }
    }

    /**
     * Builds the page's header values off the main thread; WeakTargetTask hands the result to
     * onTargetResult together with the target fragment.
     */
    static class InitDataTask extends WeakTargetTask {
        private HashMap<String, String> jsData;
        private AccountSdkExtra extra;

        @Override
        protected void onTargetResult(@NonNull Object target, Object result) {
            applyToFragment((Fragment) target, (Boolean) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return initInBackground((Void[]) params);
        }

        private InitDataTask(Fragment target, AccountSdkExtra extra) {
            super(target);
            this.extra = extra;
        }

        /**
         * Always reports true; a null extra only skips building jsData, leaving the headers null.
         */
        protected Boolean initInBackground(Void... params) {
            if (this.extra != null) {
                long t = System.currentTimeMillis();
                this.jsData = buildClientInfo(this.extra.mCurClientId);
                AccountSdkLog.debug("init js data time " + (System.currentTimeMillis() - t));
            }
            return Boolean.valueOf(true);
        }

        protected void applyToFragment(@NonNull Fragment target, Boolean result) {
            // Applies the headers before requesting the URL, so the first load already carries
            // them.
            if ((target instanceof AccountWebFragment) && this.extra != null) {
                AccountWebFragment fragment = (AccountWebFragment) target;
                fragment.setHeaders(this.jsData);
                fragment.requestUrl(this.extra.url);
            }
        }

        // collects the client, device and session data handed to the page's JS
        private HashMap<String, String> buildClientInfo(String clientId) {
            HashMap<String, String> clientMap = new HashMap();
            AccountSdkMTAppClientInfo clientInfo = new AccountSdkMTAppClientInfo();
            clientInfo.setClient_id(AccountSdk.getClientId());
            clientInfo.setClient_secret(AccountSdk.getHostClientSecret());
            clientInfo.setAccess_token(AccountSdk.parseAccessToken(AccountSdk.getClientId()));
            // For a client id that is not the SDK's own, host and module ids plus the module
            // secret are added as well.
            if (!AccountSdk.isClientId(clientId)) {
                clientInfo.setHost_client_id(AccountSdk.getClientId());
                clientInfo.setModule_client_id(AccountSdk.getHostClientId());
                clientInfo.setModule_client_secret(AccountSdk.getClientSecret());
            }
            clientInfo.setClient_channel_id(AccountSdk.getAppChannel());
            clientInfo.setClient_language(AccountLanauageUtil.getLanguageTag());
            clientInfo.setClient_network(DeviceInfoUtil.getNetworkType(AppContext.getContext()));
            clientInfo.setClient_operator(DeviceInfoUtil.getOperatorName(AppContext.getContext()));
            clientInfo.setImei(DeviceInfoUtil.getImei(AppContext.getContext(), ""));
            clientInfo.setAndroid_id(DeviceInfoUtil.getAndroidId(AppContext.getContext()));
            clientInfo.setClient_model(DeviceInfoUtil.getModel());
            clientInfo.setDevice_name(DeviceInfoUtil.getDeviceName());
            clientInfo.setClient_os(DeviceInfoUtil.getOsVersion());
            clientInfo.setMac(DeviceInfoUtil.getMacAddress2(AppContext.getContext()));
            clientInfo.setIccid(DeviceInfoUtil.getIccid(AppContext.getContext(), ""));
            clientInfo.setVersion(DeviceInfoUtil.getVersionName());
            clientInfo.setSdk_version(AccountSdk.getAccountVersion());
            clientInfo.setOs_type("android");
            clientInfo.setExpires_at(String.valueOf(MTAccount.getExpiresAt()));
            clientInfo.setRefresh_token(MTAccount.getRefreshToken2());
            clientInfo.setRefresh_expires_at(String.valueOf(MTAccount.getRefreshExpiresAt()));
            SsoRepository ssoRepository = new SsoRepository();
            List<AccountSSOQuery> ssoQueries = ssoRepository.getSsoQueries();
            // Each stored SSO session adds an entry mapping its encrypted client id to its
            // encrypted access token; a repeated client id overwrites the earlier token, and the
            // list is set only when at least one entry exists.
            if (ssoQueries != null && ssoQueries.size() > 0) {
                Map<String, String> tokenMap = new HashMap();
                for (AccountSSOQuery query : ssoQueries) {
                    AccountSSOBean ssoBean = ssoRepository.getSsoBean(query);
                    if (ssoBean != null) {
                        AccountTokenBean tokenBean = new AccountTokenBean();
                        tokenBean.setAccess_token(SecretEncoder.encrypt(ssoBean.getAccess_token(), false));
                        tokenBean.setClient_id(SecretEncoder.encrypt(ssoBean.getClient_id(), false));
                        tokenMap.put(tokenBean.getClient_id(), tokenBean.getAccess_token());
                    }
                }
                if (!tokenMap.isEmpty()) {
                    clientInfo.setAccess_token_list(JsonUtil.toJson(tokenMap));
                }
            }
            clientMap.put("MTAppClientInfo", JsonUtil.toJson(clientInfo));
            String accountList = AccountStatistics.getUserInfo();
            AccountSdkLog.debug("accountList: " + accountList);
            clientMap.put("accountList", accountList);
            clientMap.put("account_theme", "'" + AccountSdk.getDefaultKey() + "'");
            clientMap.put("istest", "'" + AccountSdk.getServerType() + "'");
            String historyInfo = AccountStatistics.getHistoryUserInfo();
            AccountSdkLog.debug("user history info " + historyInfo);
            // Login history is added only when there is some, so the page sees no key rather than
            // an empty value.
            if (!TextUtils.isEmpty(historyInfo)) {
                clientMap.put("loginHistory", historyInfo);
            }
            boolean enabled = AccountSdk.isEnabledFlag();
            AccountSdkLog.debug("isAbroad " + enabled);
            clientMap.put("isAbroad", enabled + "");
            enabled = AccountSdk.isDebugEnabled();
            AccountSdkLog.debug("enableMultiIDC " + enabled);
            clientMap.put("enableMultiIDC", enabled + "");
            AccountSdkAgreementBean sdkAgreenmentBean = new AccountSdkAgreementBean();
            sdkAgreenmentBean.setText(AgreementConfig.text);
            sdkAgreenmentBean.setUrl(AgreementConfig.url);
            sdkAgreenmentBean.setDelimiter(AgreementConfig.delimiter);
            clientMap.put("clientAgreement", JsonUtil.toJson(sdkAgreenmentBean));
            return clientMap;
        }
    }
}
