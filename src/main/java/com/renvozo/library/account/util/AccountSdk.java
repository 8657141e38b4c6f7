/*
 * Holds the account SDK's process-wide static state: client ids and secrets, channel, version,
 * server type, the alternate-host switch and registered callbacks. init fills most of this on the
 * executor. It refreshes any cached token, records the host client id in the persisted id list,
 * refreshes the token, registers activity lifecycle callbacks and migrates stored data. Getters
 * for ids, secrets, version and the persisted switches load lazily on first use, so they work even
 * before init has run. getWebBaseUrl and loginWithPlatform use this state to build and open the
 * web login page.
 */
package com.renvozo.library.account.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.renvozo.library.account.activity.AccountSdkExtra;
import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.protocol.AccountSdkJsFunLoginAuth;
import com.renvozo.secret.MTCryptConfig;

import java.util.ArrayList;

import unnamed.AccountActivityCallbacks;
import unnamed.AccountConfig;
import unnamed.AccountDataMigrator;
import unnamed.AccountStatistics;
import unnamed.AccountTokenStore;
import unnamed.ApiConstants;
import unnamed.AppContext;
import unnamed.DeviceInfoUtil;
import unnamed.SecretEncoder;
import unnamed.ExecutorUtil;
import unnamed.TokenRefresher;

public class AccountSdk {

    private static String clientId;
    private static String clientSecret;
    private static String hostClientId;
    private static String hostClientSecret;

    private static String appChannel;
    private static String accountVersion;
    /**
     * Known client ids, loaded from AccountTokenStore in init and extended through addClientId,
     * which persists the whole list after each addition.
     */
    private static ArrayList<String> clientIdList;

    private static String defaultKey = "default";
    private static boolean enabledFlag;
    /**
     * The *Loaded flags mark that the matching persisted value has been read once, so later calls
     * skip the store.
     */
    private static boolean enabledFlagLoaded;
    private static boolean sdkFlag;
    private static boolean extraFlag;
    private static boolean debugEnabled;
    private static boolean debugEnabledLoaded;
    private static boolean webAuthEnabled;

    /**
     * Picks the web host in getWebBaseUrl: 1 selects the pre hosts, 2 selects the beta hosts, and
     * any other value keeps the default host.
     */
    private static int serverType;

    private static AccountConfig accountConfig;

    private static MTAccount.WebViewCallback accountCallback;
    private static MTAccount.LoginListener socialCallback;
    private static MTAccount.ActivityViewCallback thirdPartyCallback;

    /**
     * getValue returns the lower-case string given to each constant, for example "id_auth" for
     * ID_AUTH.
     */
    public enum SafetyAction {
        VERIFY("verify"),
        ID_AUTH("id_auth"),
        REAL_NAME_AUTH("real_name_auth");

        private String value;

        SafetyAction(String v) {
            this.value = v;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 是否使用webView登录模式
     */
    public static boolean isWebAuthEnabled() {
        return webAuthEnabled;
    }

    /**
     * 判断Token是否有效
     */
    public static boolean isValid(String clientId) {
        return AccountTokenStore.isLoggedIn(clientId);
    }

    /**
     * 清除缓存的token等信息
     */
    public static void clearCache() {
        AccountTokenStore.clearAllAccessTokens();
    }

    /**
     * 清除历史登录用户
     */
    public static void resetLoginState() {
        AccountStatistics.clearHistoryUser();
    }

    /**
     * @param loginBean 缓存的access_token等信息
     */
    public static void init(final Context context, final String appChannel, final AccountSdkLoginConnectBean loginBean) {
        ExecutorUtil.execute2(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failure here is only printed, and the remaining setup still runs.
                    MTCryptConfig.init(AppContext.getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // hostClientId must be set before the token refresh and addClientId below, both of
                // which take it as an argument.
                hostClientId = getClientId();
                if (loginBean != null) {
                    //如果有缓存的token，刷新它。
                    AccountTokenStore.refreshAccessTokenIfNotEmpty(loginBean, hostClientId);
                }
                clientSecret = getHostClientSecret();
                AccountSdk.appChannel = appChannel;
                AccountSdk.accountVersion = DeviceInfoUtil.getMetaData(context, "ACCOUNT_VERSION");
                // The persisted list is loaded first so that addClientId appends to it instead of
                // replacing it.
                clientIdList = AccountTokenStore.getAllClientIds();
                addClientId(hostClientId);

                AccountSdkLog.debug("host clientId:" + hostClientId);
                TokenRefresher.refreshToken(hostClientId);
                // Each call adds a new AccountActivityCallbacks, so calling init twice registers
                // two.
                registerActivityCallbacks(AppContext.getApplication());
                //迁移数据
                AccountDataMigrator.migrate();
            }
        });

    }

    /**
     * 判断是否是当前sdk的id
     */
    public static boolean isClientId(String clientId) {
        // getClientId loads the id lazily, so this also works before init. It is false when that
        // id is null.
        String myClientid = getClientId();
        return myClientid != null && myClientid.equals(clientId);
    }

    /**
     * 如果不存在，且不为空，则保留该Id
     *
     * @param newId
     */
    private static void addClientId(String newId) {
        // Empty ids and ids already in the list are ignored, so the store is written only when the
        // list actually grows.
        if (TextUtils.isEmpty(newId)) {
            return;
        }
        if (clientIdList == null) {
            clientIdList = new ArrayList<>();
        }

        if (clientIdList.contains(newId))
            return;
        clientIdList.add(newId);
        AccountTokenStore.saveAllClientIds(clientIdList);
    }


    /**
     * 带上平台的token信息，直接登录
     */
    public static void loginWithPlatform(Activity mActivity, final MTAccount.PlatformToken token, AccountSdkPlatform platform) {
        // Returns silently when the activity is null or finishing, or when the token is null.
        // platform is dereferenced without a check, so it must be non-null.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        if (token == null) {
            return;
        }

        // Packs the platform tokens and platform value into a login payload, builds a callback URL
        // on the local base URL, and opens it in an invisible web page.
        String url = AccountSdkJsFunLoginAuth.buildCallbackUrl(
                AccountSdkJsFunLoginAuth.buildLoginPayload(0, token.getAccessToken(),
                        token.getRefreshToken(), token.getExpiresIn(), platform.getValue()),
                0,
                AccountSdkExtra.getAccountLocalBaseUrl(), mActivity);
        openWebPage(mActivity, url, true);
    }

    /**
     * 打开H5对应页面
     *
     * @param activity
     * @param url
     * @param isInvisibleActivity 使不使用透明页面
     */
    private static void openWebPage(Activity activity, String url, boolean isInvisibleActivity) {
        // The extra tells the web activity to load the local MTAccountWebUI module from the
        // bundled assets archive, with client info initialised and keyed by the host client id.
        AccountSdkExtra extra = new AccountSdkExtra(AccountSdk.getHostClientId());
        extra.url = url;
        extra.mIsLocalUrl = true;
        extra.mLocalModular = "MTAccountWebUI";
        extra.mIsInitMTAppClientInfo = true;
        extra.mLocalModularAssetsPath = "webH5/MTAccountWebUI/v2.5.0.1.zip";
        extra.mIsInvisibleActivity = isInvisibleActivity;
        AccountSdkWebViewActivity.startWithExtra(activity, extra, -1);
        if (isInvisibleActivity) {
            // Passing 0 and 0 removes the transition animation, so the invisible page opens
            // without a visible switch.
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * 获取web baseUrl
     */
    public static String getWebBaseUrl() {
        String webBaseUrl;
        // The debug switch chooses between each host pair, and serverType chooses which pair. For
        // example, serverType 2 with debug on gives gBetaApiHost, and serverType 0 with debug off
        // gives apiHost.
        if (AccountSdk.isDebugEnabled()) {
            webBaseUrl = ApiConstants.gApiHost;
        } else {
            webBaseUrl = ApiConstants.apiHost;
        }
        switch (getServerType()) {
            case 1:
                if (AccountSdk.isDebugEnabled()) {
                    webBaseUrl = ApiConstants.gPreApiHost;
                } else {
                    webBaseUrl = ApiConstants.preApiHost;
                }
                break;
            case 2:
                if (AccountSdk.isDebugEnabled()) {
                    webBaseUrl = ApiConstants.gBetaApiHost;
                } else {
                    webBaseUrl = ApiConstants.betaApiHost;
                }
                break;
            default:
                break;
        }
        return webBaseUrl;
    }

    /**
     * 设置Log是否打开
     *
     * @param enabled log打开
     */
    public static void setLogEnabled(boolean enabled) {
        AccountSdkLog.setEnabled(enabled);
    }

    /**
     * 设置server类型
     *
     * @param serverType
     */
    public static void setServerType(int serverType) {
        AccountSdk.serverType = serverType;
    }


    /**
     * alt url 接口开关，设置后持久化保存
     *
     * @param debugEnabled 是否打开
     */
    public static void setDebugEnabled(boolean debugEnabled) {
        AccountSdk.debugEnabled = debugEnabled;
        // The value is persisted through saveIdc and marked loaded, so isDebugEnabled returns it
        // from then on without reading the store.
        AccountStatistics.saveIdc(debugEnabled);
        debugEnabledLoaded = true;
    }

    /**
     * alt url 接口开关是否打开
     *
     * @return 是否打开
     */
    public static boolean isDebugEnabled() {
        // Reads the persisted value only on the first call, then serves the cached one.
        if (debugEnabledLoaded) {
            return debugEnabled;
        } else {
            debugEnabled = AccountStatistics.isIdc();
            debugEnabledLoaded = true;
            return debugEnabled;
        }
    }

    /**
     * 设置AppClientId
     *
     * @param hostClientId
     */
    public static void setHostClientId(String hostClientId) {
        AccountSdk.hostClientId = hostClientId;
    }

    /**
     * AppClientId
     */
    public static String getHostClientId() {
        //如果没有初始化那么从meta中获取
        if (TextUtils.isEmpty(hostClientId)) {
            hostClientId = SecretEncoder.encrypt(DeviceInfoUtil.getMetaData(AppContext.getContext(), "ACCOUNT_CLIENT_ID"), false);
        }
        return hostClientId;
    }


    /**
     * @return 当前使用的 ClientId
     */
    public static String getClientId() {
        if (TextUtils.isEmpty(clientId)) {
            clientId = SecretEncoder.encrypt(DeviceInfoUtil.getMetaData(AppContext.getContext(), "ACCOUNT_CLIENT_ID"), false);
        }
        return clientId;
    }

    /**
     * AppClientSecret
     */
    public static String getClientSecret() {
        if (TextUtils.isEmpty(clientSecret)) {
            clientSecret = SecretEncoder.encrypt(DeviceInfoUtil.getMetaData(AppContext.getContext(), "ACCOUNT_CLIENT_SECRET"), false);
        }
        return clientSecret;
    }

    /**
     * 设置cliendSecret
     *
     * @param secret
     */
    public static void setClientSecret(String secret) {
        AccountSdk.clientSecret = secret;
    }

    public static String getHostClientSecret() {
        //如果没有初始化那么从meta中获取
        if (TextUtils.isEmpty(hostClientSecret)) {
            hostClientSecret = SecretEncoder.encrypt(DeviceInfoUtil.getMetaData(AppContext.getContext(), "ACCOUNT_CLIENT_SECRET"), false);
        }
        return hostClientSecret;
    }

    /**
     * 获取SDK版本
     */
    public static String getAccountVersion() {
        if (TextUtils.isEmpty(accountVersion)) {
            accountVersion = DeviceInfoUtil.getMetaData(AppContext.getContext(), "ACCOUNT_VERSION");
        }
        return accountVersion;
    }


    /**
     * 获取当前渠道
     */
    public static String getAppChannel() {
        return appChannel;
    }

    /**
     * 获取本地access_token
     */
    public static String parseAccessToken(String appKey) {
        AccountSdkLoginConnectBean loginBean = AccountTokenStore.getLoginConnectBean(appKey);
        // Returns "" rather than null when no token is stored for appKey.
        if (AccountTokenStore.hasAccessToken(loginBean)) {
            return loginBean.getAccess_token();
        }
        return "";
    }


    /**
     * 获取默认的key
     */
    public static String getDefaultKey() {
        return defaultKey;
    }

    /**
     * 读取持久化的开关，只读取一次
     */
    public static boolean isEnabledFlag() {
        // Reads the persisted isAbroad value once and caches it for later calls.
        if (enabledFlagLoaded) {
            return enabledFlag;
        } else {
            enabledFlag = AccountStatistics.isAbroad();
            enabledFlagLoaded = true;
            return enabledFlag;
        }
    }

    /**
     * serverType
     */
    public static int getServerType() {
        return serverType;
    }


    /**
     * accountConfig
     */
    public static AccountConfig getAccountConfig() {
        return accountConfig;
    }


    /**
     * 注册回调
     *
     * @param application
     */
    public static void registerActivityCallbacks(Application application) {
        if (application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new AccountActivityCallbacks());
    }

    /**
     * SDK运行flag
     */
    public static boolean isSdkFlag() {
        return sdkFlag;
    }

    /**
     * extra运行flag
     */
    public static boolean isExtraFlag() {
        return extraFlag;
    }

    /**
     * 获取帐号sdk回调
     */
    public static MTAccount.WebViewCallback getAccountCallback() {
        return accountCallback;
    }

    /**
     * 获社交sdk回调
     */
    public static MTAccount.LoginListener getSocialCallback() {
        return socialCallback;
    }

    /**
     * 获第三方应用sdk回调
     */
    public static MTAccount.ActivityViewCallback getThirdPartyCallback() {
        return thirdPartyCallback;
    }

}
