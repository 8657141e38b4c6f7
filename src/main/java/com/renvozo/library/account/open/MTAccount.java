/*
 * Static entry point of the account library: each method forwards to AccountSdk,
 * AccountTokenStore, PlaceUtils, AvatarUploader or the web view activity, and several use the
 * client id that AccountSdk currently holds. The token and profile getters read the stored login
 * bean for that client id. When hasAccessToken rejects the bean, they fall back to an empty string
 * or 0. Login either hands a platform token to AccountSdk or opens an account-center page by path
 * in the web view activity, and place lookup walks a country, province, city tree by normalized
 * name. The nested classes are data beans and callback bases whose methods do nothing unless
 * overridden.
 */
package com.renvozo.library.account.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.library.account.bean.AccountSdkBaseBean;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.city.util.AccountSdkPlace;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.webview.core.CommonWebView;

import java.util.List;

import unnamed.AccountTokenStore;
import unnamed.AvatarUploader;
import unnamed.PlaceUtils;

/**
 * MTAccount SDK
 */
public class MTAccount {

    /**
     * 设置DEBUG模式
     *
     * @param debug DEBUG模式
     */
    public static void setDebugMode(boolean debug) {
        // Only switches logging; the server environment and the debug-server switch are set
        // separately through setEnvironment or configure.
        AccountSdk.setLogEnabled(debug);
    }

    /**
     * 设置环境
     *
     * @param env 服务器环境
     */
    public static void setEnvironment(int env) {
        // Always turns the debug-server switch off; call configure to set the environment and the
        // switch together.
        configure(env, false);
    }

    /**
     * 配置服务器环境及调试开关
     *
     * @param env         服务器环境
     * @param debugServer 调试开关
     */
    public static void configure(int env, boolean debugServer) {
        // Both values are written to AccountSdk, and a later call overwrites the earlier
        // environment and switch.
        AccountSdk.setServerType(env);
        AccountSdk.setDebugEnabled(debugServer);
    }

    /**
     * 初始化参数
     *
     * @param context  上下文
     * @param clientId 客户端ID
     */
    public static void init(Context context, String clientId) {
        // Delegates with a null third argument, so only the context and client id come from the
        // caller.
        AccountSdk.init(context, clientId, null);
    }

    /**
     * 获取账户的accessToken
     *
     * @return accessToken
     */
    public static String getAccessToken2() {
        // Reads the token for whatever client id AccountSdk holds at the moment of the call.
        return AccountSdk.parseAccessToken(AccountSdk.getClientId());
    }

    /**
     * @return token过期时间，未登录时为0
     */
    public static long getExpiresAt() {
        // The expiry is read only when hasAccessToken accepts the bean, so a bean without an
        // access token gives 0 even if it stores a time.
        AccountSdkLoginConnectBean loginBean = AccountTokenStore.getLoginConnectBean(AccountSdk.getClientId());
        if (AccountTokenStore.hasAccessToken(loginBean)) {
            return loginBean.getExpires_at();
        }
        return 0L;
    }

    /**
     * Same as loadRefreshToken, including the empty string when no access token is stored.
     */
    public static String getRefreshToken2() {
        return loadRefreshToken();
    }

    /**
     * Same as loadRefreshExpiresAt, including 0 when no access token is stored.
     */
    public static long getRefreshExpiresAt() {
        return loadRefreshExpiresAt();
    }

    /**
     * 获取用户信息（user_ex）
     *
     * @return 用户信息，未登录时为空串
     */
    public static String getUserEx() {
        // Same guard as getExpiresAt, with an empty string as the fallback.
        AccountSdkLoginConnectBean loginBean = AccountTokenStore.getLoginConnectBean(AccountSdk.getClientId());
        if (AccountTokenStore.hasAccessToken(loginBean)) {
            return loginBean.getUser_ex();
        }
        return "";
    }

    /**
     * 获取推荐信息（suggested_info_ex）
     *
     * @return 推荐信息，未登录时为空串
     */
    public static String getSuggestedInfoEx() {
        // Same access-token guard and empty-string fallback as getUserEx.
        AccountSdkLoginConnectBean loginBean = AccountTokenStore.getLoginConnectBean(AccountSdk.getClientId());
        if (AccountTokenStore.hasAccessToken(loginBean)) {
            return loginBean.getSuggested_info_ex();
        }
        return "";
    }

    /**
     * 获取用户id加密信息（id_ex）
     *
     * @return 用户Id加密信息，未登录时为空串
     */
    public static String getIdEx() {
        // Same access-token guard and empty-string fallback as getUserEx.
        AccountSdkLoginConnectBean loginBean = AccountTokenStore.getLoginConnectBean(AccountSdk.getClientId());
        if (AccountTokenStore.hasAccessToken(loginBean)) {
            return loginBean.getId_ex();
        }
        return "";
    }

    /**
     * 调用原生授权登录
     *
     * @param activity Activity
     * @param token    授权获取到的Token对象
     * @param platform 平台
     */
    public static void login(Activity activity, final PlatformToken token, AccountSdkPlatform platform) {
        // Hands the platform's own token to AccountSdk rather than opening an account-center web
        // page.
        AccountSdk.loginWithPlatform(activity, token, platform);
    }

    /**
     * 手机号直接登录
     *
     * @param activity Activity
     */
    public static void loginBySms(Activity activity) {
        // Opens the SMS login page for the current client id with no redirect uri.
        openWebPage(activity, AccountSdk.getClientId(), null, "index.html#!/login/sms");
    }

    /**
     * 调起账户中心登录页面
     *
     * @param activity    Activity
     * @param redirectUri 授权成功后跳转的目标地址
     */
    public static void login(Activity activity, String redirectUri) {
        // Uses the current client id; loginWithPage chooses the dispatch page only when
        // redirectUri is non-empty.
        loginWithPage(activity, AccountSdk.getClientId(), redirectUri);
    }

    /**
     * 调起账户中心登录页面（redirectUri非空时打开分发页面）
     *
     * @param activity    Activity
     * @param clientId    客户端Id
     * @param redirectUri 授权成功后跳转的目标地址
     */
    public static void loginWithPage(Activity activity, String clientId, String redirectUri) {
        // A null or empty redirectUri opens the plain login page, and any other value opens the
        // dispatch page with action=login. The dispatch path starts with a slash and the plain one
        // does not, and both are passed on unchanged.
        String path = TextUtils.isEmpty(redirectUri) ? "index.html#!/login" : "/index.html#!/client/dispatch?action=login";
        openWebPage(activity, clientId, redirectUri, path);
    }

    /**
     * 打开网页
     *
     * @param activity    Activity
     * @param clientId    clientId
     * @param redirectUri 授权成功后跳转的目标地址
     * @param path        路径
     */
    private static void openWebPage(Activity activity, String clientId, String redirectUri, String path) {
        // Every web-page login in this class ends here; note the argument order changes to
        // clientId, path, redirectUri for startWithPath.
        AccountSdkWebViewActivity.startWithPath(activity, clientId, path, redirectUri);
    }

    /**
     * 登出账户
     */
    public static void logout() {
        // Logging out here consists only of clearing AccountSdk's cache.
        AccountSdk.clearCache();
    }

    /**
     * 是否登录
     *
     * @return true：已登录；false：未登录
     */
    public static boolean isLogin() {
        // Login state comes from AccountSdk.isValid for the current client id, not from the
        // hasAccessToken check the getters use.
        return AccountSdk.isValid(AccountSdk.getClientId());
    }

    /**
     * 获取服务器行政区划id（地点）
     *
     * @param context 上下文
     * @param name    地点名称
     * @return 服务器行政区划id
     */
    public static int getPlaceIdByName(Context context, String name) {
        // Searches with parentId 0 and returns 0 when nothing matches.
        return getPlaceId(context, name, 0);
    }

    /**
     * 获取服务器行政区划id（地点）
     *
     * @param context  上下文
     * @param name     地点名称
     * @param parentId 父级id
     * @return 服务器行政区划id
     */
    public static int getPlaceId(Context context, String name, int parentId) {
        // Returns the deepest level present in the match. For example, a match on a province
        // yields a place whose city is null, so the province id is returned.
        AccountSdkPlace accountSdkPlace = findPlace(context, name, parentId);
        if (accountSdkPlace != null) {
            if (accountSdkPlace.city != null) {
                //city级地点
                return accountSdkPlace.city.id;
            }
            if (accountSdkPlace.province != null) {
                //province级地点
                return accountSdkPlace.province.id;
            }
            if (accountSdkPlace.country != null) {
                //country级地点
                return accountSdkPlace.country.id;
            }
        }
        // 0 covers an empty name, missing country data and no match alike, so callers cannot tell
        // these cases apart.
        return 0;
    }

    /**
     * 根据地点名查找地点
     *
     * @param targetName 地点名称
     * @param parentId   父级id
     * @return 地点信息对象 {@link AccountSdkPlace}
     */
    public static AccountSdkPlace findPlace(Context context, final String targetName, int parentId) {
        // Null or empty names return null before any place data is loaded.
        if (TextUtils.isEmpty(targetName)) {
            return null;
        }
        // The target is normalized once, and each candidate is normalized the same way below, so
        // both sides of every comparison are normalized.
        String name = PlaceUtils.normalizeName(targetName);
        // Normalization can reduce a non-empty name to empty; that case is also treated as no
        // match.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // The country list for this parentId comes from PlaceUtils, and a null or empty list ends
        // the search.
        List<AccountSdkPlace.Country> countryList = PlaceUtils.getCountryList(context, parentId);
        if (countryList == null || countryList.isEmpty()) {
            return null;
        }
        // Depth-first search: each country's name is checked first, then each of its provinces
        // followed by that province's cities, before moving to the next country. The first match
        // in this order wins, so a city in an earlier country beats a same-named later country.
        for (AccountSdkPlace.Country country : countryList) {
            if (name.equals(PlaceUtils.normalizeName(country.name))) {
                // Levels below the match are left null, and getPlaceId relies on this to pick the
                // deepest non-null id.
                return new AccountSdkPlace(country, null, null);
            }
            // provinceArrayList and cityArrayList are iterated without null checks, so every
            // country and province reached must carry a non-null list.
            for (AccountSdkPlace.Province province : country.provinceArrayList) {
                if (name.equals(PlaceUtils.normalizeName(province.name))) {
                    return new AccountSdkPlace(country, province, null);
                }
                for (AccountSdkPlace.City city : province.cityArrayList) {
                    if (name.equals(PlaceUtils.normalizeName(city.name))) {
                        return new AccountSdkPlace(country, province, city);
                    }
                }
            }
        }
        // Reached when no country, province or city name matches.
        return null;
    }

    /**
     * The refresh token is returned only when the bean also passes the access-token check;
     * otherwise an empty string is returned.
     */
    public static String loadRefreshToken() {
        AccountSdkLoginConnectBean bean = AccountTokenStore.getLoginConnectBean(AccountSdk.getClientId());
        if (AccountTokenStore.hasAccessToken(bean)) {
            return bean.getRefresh_token();
        }
        return "";
    }

    /**
     * The same access-token check applies, and 0 is returned when it fails.
     */
    public static long loadRefreshExpiresAt() {
        AccountSdkLoginConnectBean bean = AccountTokenStore.getLoginConnectBean(AccountSdk.getClientId());
        if (AccountTokenStore.hasAccessToken(bean)) {
            return bean.getRefresh_expires_at();
        }
        return 0L;
    }

    /**
     * Delegates straight to PlaceUtils, with the activity as the context.
     */
    public static AccountSdkPlace.Country getCountry2(Activity activity, int sdkDataId) {
        return PlaceUtils.getCountry(activity, sdkDataId);
    }

    /**
     * Forwards to AvatarUploader.getUploadToken, and the outcome arrives through the
     * TokenCallback.
     */
    public static void fetchUserInfo(String param, TokenCallback callback) {
        AvatarUploader.getUploadToken(param, callback);
    }

    /**
     * The outcome arrives through the UserInfoCallback, whose methods do nothing unless
     * overridden.
     */
    public static void updateUserInfo(UserInfo userInfo, UserInfoCallback callback) {
        AvatarUploader.updateUser(userInfo, callback);
    }

    /**
     * Profile fields handed to updateUserInfo; all start null, and both the fields and the
     * accessors keep underscore names.
     */
    public static class UserInfo extends AccountSdkBaseBean {
        private String screen_name;
        private String gender;
        private String birthday;
        private String description;
        private String country;
        private String province;
        private String city;

        public String getScreen_name() {
            return screen_name;
        }

        public void setScreen_name(String screen_name) {
            this.screen_name = screen_name;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }

    /**
     * Each constant carries a lowercase string that getValue returns.
     */
    public static enum SafetyAction {
        /**
         * 验证
         */
        VERIFY("verify"),
        /**
         * 身份证认证
         */
        ID_AUTH("id_auth"),
        /**
         * 实名认证
         */
        REAL_NAME_AUTH("real_name_auth");

        private String value;

        private SafetyAction(String action) {
            this.value = action;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * 平台登录使用的Token对象
     */
    public static class PlatformToken extends AccountSdkBaseBean {
        /**
         * All three fields default to empty strings rather than null, and expiresIn is held as
         * text, not as a number.
         */
        private String accessToken = "";
        private String refreshToken = "";
        private String expiresIn = "";

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public String getExpiresIn() {
            return expiresIn;
        }

        public void setExpiresIn(String expiresIn) {
            this.expiresIn = expiresIn;
        }
    }

    /**
     * Device description bean; every field starts null until set.
     */
    public static class DeviceMessage extends AccountSdkBaseBean {
        private String deviceId;
        private String simId;
        private String androidId;
        private String clientModel;
        private String clientOs;
        private String clientNetwork;
        private String clientOperator;
        private String mac;

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getSimId() {
            return simId;
        }

        public void setSimId(String simId) {
            this.simId = simId;
        }

        public String getAndroidId() {
            return androidId;
        }

        public void setAndroidId(String androidId) {
            this.androidId = androidId;
        }

        public String getClientModel() {
            return clientModel;
        }

        public void setClientModel(String clientModel) {
            this.clientModel = clientModel;
        }

        public String getClientOs() {
            return clientOs;
        }

        public void setClientOs(String clientOs) {
            this.clientOs = clientOs;
        }

        public String getClientNetwork() {
            return clientNetwork;
        }

        public void setClientNetwork(String clientNetwork) {
            this.clientNetwork = clientNetwork;
        }

        public String getClientOperator() {
            return clientOperator;
        }

        public void setClientOperator(String clientOperator) {
            this.clientOperator = clientOperator;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }
    }

    /**
     * Bean for a previously used account; every field starts null until set.
     */
    public static class HistoryUserMessage extends AccountSdkBaseBean {
        private String uid;
        private String avatar;
        private String screen_name;
        private String phone;
        private String phone_cc;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getScreen_name() {
            return screen_name;
        }

        public void setScreen_name(String screen_name) {
            this.screen_name = screen_name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPhone_cc() {
            return phone_cc;
        }

        public void setPhone_cc(String phone_cc) {
            this.phone_cc = phone_cc;
        }
    }

    /**
     * The three time fields are plain longs that default to 0 until set.
     */
    public static class HistoryTokenMessage extends AccountSdkBaseBean {
        private String access_token;
        private long expires_at;
        private String refresh_token;
        private long refresh_expires_at;
        private long refresh_time;

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public long getExpires_at() {
            return expires_at;
        }

        public void setExpires_at(long expires_at) {
            this.expires_at = expires_at;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public void setRefresh_token(String refresh_token) {
            this.refresh_token = refresh_token;
        }

        public long getRefresh_expires_at() {
            return refresh_expires_at;
        }

        public void setRefresh_expires_at(long refresh_expires_at) {
            this.refresh_expires_at = refresh_expires_at;
        }

        public long getRefresh_time() {
            return refresh_time;
        }

        public void setRefresh_time(long refresh_time) {
            this.refresh_time = refresh_time;
        }
    }

    /**
     * Abstract but declares no abstract methods, so a subclass overrides only the hooks it needs
     * and the others do nothing.
     */
    public abstract static class LoginListener {
        public void onStart() {

        }

        public void onFinish() {

        }

        public void onCancel() {

        }
    }

    /**
     * Same pattern as LoginListener: each hook is an empty default to override as needed.
     */
    public abstract static class WebViewCallback {

        /**
         * 页面就绪
         *
         * @param activity      当前activity
         * @param commonWebView webview
         * @param platform      平台
         * @param requestCode   请求码
         */
        public void onPageReady(Activity activity, CommonWebView commonWebView, AccountSdkPlatform platform, int requestCode) {

        }

        /**
         * 页面结果
         *
         * @param activity      当前activity
         * @param commonWebView webview
         * @param platform      平台
         * @param requestCode   请求码
         * @param data          {@link Intent}
         */
        public void onPageResult(Activity activity, CommonWebView commonWebView, AccountSdkPlatform platform, int requestCode, Intent data) {

        }

        /**
         * WebView创建完毕
         */
        public void onCreated(Activity activity) {

        }

        /**
         * onActivityResult回传
         */
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }
    }

    /**
     * 用户信息回调
     */
    public abstract static class UserInfoCallback {
        /**
         * 成功接口
         *
         * @param result 数据
         */
        public void onSuccess(String result) {

        }

        /**
         * 失败接口
         *
         * @param errorCode 错误码
         * @param errorType 错误类型
         */
        public void onFailure(int errorCode, String errorType) {

        }

        /**
         * 异常
         *
         * @param e 异常原因
         */
        public void onException(final Exception e) {

        }
    }

    /**
     * TOKEN拉取回调
     */
    public abstract static class TokenCallback {

        /**
         * 成功接口
         *
         * @param result 数据
         */
        public void onSuccess(String result) {

        }

        /**
         * 失败接口
         *
         * @param errorCode 错误码
         * @param errorType 错误类型
         */
        public void onFailure(int errorCode, String errorType) {

        }

        /**
         * 异常
         *
         * @param e 异常原因
         */
        public void onException(final Exception e) {

        }

    }

    /**
     * A single empty hook that receives the activity and its view once ready.
     */
    public abstract static class ActivityViewCallback {
        /**
         * 页面视图回调
         *
         * @param activity      当前activity
         * @param commonWebView 视图
         */
        public void onViewReady(Activity activity, View commonWebView) {

        }
    }
}
