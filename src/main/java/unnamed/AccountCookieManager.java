/*
 * Writes login cookies into the app's shared web cookie store for a list of hosts and domains
 * fetched from the server. A lazily created singleton sets up the cookie store once, and if that
 * setup throws, every cookie operation turns into a no-op. syncToken drives the flow: it loads the
 * host and domain list when the static cache is empty, then exchanges the given token for a second
 * one through another request. writeCookies then sets up to three cookies per list entry, all with
 * the same expiry. Each request picks its base address from the SDK's server type, and error code
 * 10104 from the list request triggers a separate report of the signing data.
 */
package unnamed;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.renvozo.library.account.bean.AccountAuthBean;
import com.renvozo.library.account.bean.AccountSdkFuzzyTokenBean;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.webauth.AccountSdkSigMessage;
import com.renvozo.webview.core.CommonCookieManager;
import com.renvozo.webview.core.CommonCookieSyncManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * cookie管理器
 * 用于写入登录的服务器返回的cookie信息
 */

public class AccountCookieManager {
    /**
     * Volatile so the unsynchronized first check in getInstance never sees a partly constructed
     * instance.
     */
    private static volatile AccountCookieManager instance;
    /**
     * Static and cleared only by a failing constructor; clearCookies, syncToken and writeCookies
     * all return at once while it is false.
     */
    private static boolean cookieEnabled = true;
    /**
     * Static cache shared by all calls. It is filled only through cacheAuthList. While it is
     * empty, syncToken loads it from the server first and writeCookies refuses to write anything.
     */
    private static List<AccountAuthBean.AuthBean> authList = new ArrayList<>();
    /**
     * Public and non-final, so callers may reassign these before a request; currentHost reads them
     * again on every call.
     */
    public static String preHost = "http://preaccount.example";
    public static String betaHost = "https://betaaccount.example";
    public static String prodHost = "https://account.example";

    /**
     * 所有的Cookie操作都走CommonCookieManager
     *
     * @return AccountCookieManager 单例
     */
    public static AccountCookieManager getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists yet, and the
        // second check stops two threads from both constructing one.
        if (instance == null) {
            synchronized (AccountCookieManager.class) {
                if (instance == null) {
                    instance = new AccountCookieManager();
                }
            }
        }
        return instance;

    }


    private AccountCookieManager() {
        // Any exception here is caught and only disables cookie handling, so getInstance still
        // returns a usable object.
        try {
            CommonCookieSyncManager.createInstance(AppContext.getContext());
            CommonCookieManager cookieManager = CommonCookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
        } catch (Exception e) {
            cookieEnabled = false;
            e.printStackTrace();
        }

    }

    public void clearCookies() {
        if (!cookieEnabled) {
            return;
        }
        CommonCookieManager cookieManager = CommonCookieManager.getInstance();
        // Removal happens only when the store reports cookies, so clearing an empty store does
        // nothing.
        if (cookieManager.hasCookies()) {
            cookieManager.removeAllCookie();
        }
    }

    public void syncToken(final String token, final long expiresAt) {
        if (!cookieEnabled) {
            return;
        }
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // With an empty cache, two requests run one after the other, and the token fetch starts
        // only inside the list callback because writeCookies needs the list. If the list request
        // fails or returns no data, the callback never fires and nothing further happens.
        if (authList.isEmpty()) {
            loadAuthList(new AuthListCallback() {
                @Override
                public void onLoaded(@NonNull List<AccountAuthBean.AuthBean> list) {
                    cacheAuthList(list);
                    fetchFuzzyToken(token, expiresAt);
                }
            });
        } else {
            fetchFuzzyToken(token, expiresAt);
        }
    }

    /**
     * Synchronized with an emptiness check, so two overlapping loads from quick repeated syncToken
     * calls append the list only once.
     */
    private synchronized void cacheAuthList(List<AccountAuthBean.AuthBean> list) {
        if (authList.isEmpty()) {
            authList.addAll(list);
        }
    }

    private void fetchFuzzyToken(final String token, final long expiresAt) {
        if (TextUtils.isEmpty(token)) {
            return;
        }

        // The token is both passed into the signed parameters and sent as the Access-Token header.
        ApiRequest request = new ApiRequest();
        request.setUrl(currentHost() + ApiConstants.apiAccessTokenPath);
        HashMap<String, String> params = ApiConstants.getDefaultCommonParams();
        ApiConstants.addSignedParams(request, false, token, params);
        request.addHeader("Access-Token", token);

        HttpClient.getInstance().post(request, new StringCallback() {
            @Override
            public void onFailure3(ApiRequest request, Exception e) {
                AccountSdkLog.debug(e.toString());
            }

            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, String result) {
                // A non-200 status is dropped without a log line, as is a failed request apart
                // from its debug message.
                if (statusCode == 200) {
                    AccountSdkLog.debug("read fuzzy token from online");
                    AccountSdkFuzzyTokenBean tokenBean = null;
                    try {
                        tokenBean = JsonUtil.fromJson(result, AccountSdkFuzzyTokenBean.class);
                    } catch (JsonSyntaxException e) {
                        AccountSdkLog.debug("read fuzzy token  fail from online: json error");
                        e.printStackTrace();
                    }
                    if (tokenBean == null) {
                        return;
                    }
                    AccountSdkFuzzyTokenBean.MetaBean meta = tokenBean.getMeta();
                    // A missing meta block counts as success; only a present, non-zero code stops
                    // the write.
                    if (meta != null && meta.getCode() != 0) {
                        return;
                    }
                    AccountSdkFuzzyTokenBean.ResponseBean response = tokenBean.getResponse();
                    if (response != null) {
                        String fuzzyToken = response.getAccess_token();
                        if (TextUtils.isEmpty(fuzzyToken)) {
                            return;
                        }
                        // The cookie expiry is the caller's expiresAt, not any value from this
                        // response.
                        writeCookies(fuzzyToken, expiresAt);
                    }

                }
            }
        });
    }

    public void writeCookies(String token, long expires_at) {
        if (!cookieEnabled) {
            return;
        }
        AccountSdkLog.debug("write to cookie");
        // A null token is written as an empty cookie value rather than skipping the write.
        if (token == null) {
            token = "";
        }
        if (authList.isEmpty()) {
            AccountSdkLog.debug("error: web auth list is empty");
            return;
        }
        CommonCookieManager cookieManager = CommonCookieManager.getInstance();
        // expires_at is in seconds, so 1500 becomes 1,500,000 ms. The US locale and GMT zone keep
        // day and month names in English and the time independent of the device's zone.
        Date date = new Date(expires_at * 1000);
        SimpleDateFormat formatter = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        String expireTime = formatter.format(date);
        AccountSdkLog.debug("write to cookie token expire time " + expireTime);
        // Null entries are skipped. An entry with a host gets host-only cookies, one with a domain
        // gets domain cookies, and one with both gets both sets. The client id cookie is set only
        // when the entry has a client id, while the SDK client id cookie is always set.
        for (AccountAuthBean.AuthBean authBean : authList) {
            if (authBean == null) {
                continue;
            }
            if (!TextUtils.isEmpty(authBean.getHost())) {
                cookieManager.setCookie(authBean.getHost(), "__mt_access_token__=" + token + "; expires=" + expireTime);
                if (!TextUtils.isEmpty(authBean.getClient_id())) {
                    cookieManager.setCookie(authBean.getHost(), "__mt_client_id__=" + authBean.getClient_id() + "; expires=" + expireTime);
                }
                cookieManager.setCookie(authBean.getHost(), "__mt_account_client_id__=" + AccountSdk.getClientId() + "; expires=" + expireTime);
            }
            if (!TextUtils.isEmpty(authBean.getDomain())) {
                // A domain that already starts with a dot is used as is. Otherwise only the domain
                // attribute gets a dot prefix, so "a.b" yields "domain=.a.b" while the first
                // argument stays "a.b".
                if (authBean.getDomain().startsWith(".")) {
                    cookieManager.setCookie(authBean.getDomain(), "__mt_access_token__=" + token + "; domain=" + authBean.getDomain() + "; expires=" + expireTime);
                    if (!TextUtils.isEmpty(authBean.getClient_id())) {
                        cookieManager.setCookie(authBean.getDomain(), "__mt_client_id__=" + authBean.getClient_id() + "; domain=" + authBean.getDomain() + "; expires=" + expireTime);
                    }
                    cookieManager.setCookie(authBean.getDomain(), "__mt_account_client_id__=" + AccountSdk.getClientId() + "; domain=" + authBean.getDomain() + "; expires=" + expireTime);
                } else {
                    cookieManager.setCookie(authBean.getDomain(), "__mt_access_token__=" + token + "; domain=." + authBean.getDomain() + "; expires=" + expireTime);
                    if (!TextUtils.isEmpty(authBean.getClient_id())) {
                        cookieManager.setCookie(authBean.getDomain(), "__mt_client_id__=" + authBean.getClient_id() + "; domain=." + authBean.getDomain() + "; expires=" + expireTime);
                    }
                    cookieManager.setCookie(authBean.getDomain(), "__mt_account_client_id__=" + AccountSdk.getClientId() + "; domain=." + authBean.getDomain() + "; expires=" + expireTime);
                }
            }
        }
        // From API 21 the manager is flushed directly; older versions go through the sync manager,
        // whose instance is created again first.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CommonCookieSyncManager.createInstance(AppContext.getContext());
            CommonCookieSyncManager.getInstance().sync();
        }
    }

    private String currentHost() {
        String host = prodHost;
        // Server type 2 selects betaHost, 1 selects preHost, and any other value selects prodHost.
        if (AccountSdk.getServerType() == 2) {
            host = betaHost;
        } else if (AccountSdk.getServerType() == 1) {
            host = preHost;
        }
        return host;
    }

    /**
     * 从服务端加载需要写入cookie的授权列表
     */
    private void loadAuthList(final AuthListCallback callback) {
        ApiRequest request = new ApiRequest();
        request.setUrl(currentHost() + ApiConstants.webViewAuthListPath);
        HashMap<String, String> params = ApiConstants.getDefaultCommonParams();
        // The signing message is built from the same URL and parameters before sending and is kept
        // only for reportSigFailure.
        final AccountSdkSigMessage message = ApiConstants.buildSigMessage(request.getUrl(), "", params);
        for (String key : params.keySet()) {
            request.addFormField(key, params.get(key));
        }
        HttpClient.getInstance().post(request, new StringCallback() {
            @Override
            public void onFailure3(ApiRequest request, Exception e) {
                AccountSdkLog.debug(e.toString());
            }

            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, String result) {
                if (statusCode == 200) {
                    AccountSdkLog.debug("read auth list from online:" + result);
                    AccountAuthBean authBean = null;
                    try {
                        authBean = JsonUtil.fromJson(result, AccountAuthBean.class);
                    } catch (JsonSyntaxException e) {
                        AccountSdkLog.debug("read auth list fail from online: json error");
                        e.printStackTrace();
                    }
                    if (authBean == null) {
                        return;
                    }
                    AccountAuthBean.MetaBean meta = authBean.getMeta();
                    if (meta != null && meta.getCode() != 0) {
                        // Code 10104 sends a signing report, with any exception from it caught so
                        // the response handling goes on. Any non-zero code returns without calling
                        // the callback.
                        if(meta.getCode() == 10104){
                            try {
                                reportSigFailure(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    }
                    AccountAuthBean.ResponseBean responseBean = authBean.getResponse();
                    if (responseBean != null) {
                        // The entries of each cookie group are flattened into one list, skipping
                        // null groups. The callback fires whenever data is present, even if the
                        // list ends up empty, in which case the cache stays empty and writeCookies
                        // later logs an error.
                        List<AccountAuthBean.AuthBean> list = new ArrayList<>();
                        List<AccountAuthBean.Cookies> cookies = responseBean.getData();
                        if (cookies != null) {
                            for (AccountAuthBean.Cookies cookies1 : cookies) {
                                if (cookies1 != null && cookies1.getCookies() != null) {
                                    list.addAll(cookies1.getCookies());
                                }
                            }
                            if (callback != null) {
                                callback.onLoaded(list);
                            }
                        }
                    }

                }
            }
        });
    }

    private static void reportSigFailure(AccountSdkSigMessage message) {
        if(message == null){
            return;
        }
        ApiRequest request = new ApiRequest();
        // Only server type 0 uses the first endpoint; every other type, including ones currentHost
        // maps to separate hosts, uses the second.
        if(AccountSdk.getServerType() == 0){
            request.setUrl("https://api.account.example/statistics/sig_verify_failed.json");
        } else {
            request.setUrl("http://preapi.account.example/statistics/sig_verify_failed.json");
        }
        // Only non-empty fields of the message become form fields.
        if(!TextUtils.isEmpty(message.getPath())){
            request.addFormField("path",message.getPath());
        }
        if(!TextUtils.isEmpty(message.getParam_str())){
            request.addFormField("param_str",message.getParam_str());
        }
        if(!TextUtils.isEmpty(message.getSig())){
            request.addFormField("sig",message.getSig());
        }
        if(!TextUtils.isEmpty(message.getSigTime())){
            request.addFormField("sigTime",message.getSigTime());
        }
        // Posted with a null callback, so nothing here reads the report's response.
        HttpClient.getInstance().post(request, null);

    }

    /**
     * Called only from loadAuthList, and only after a 200 response whose meta passes and whose
     * data list is non-null.
     */
    interface AuthListCallback {
        void onLoaded(@NonNull List<AccountAuthBean.AuthBean> list);
    }

}
