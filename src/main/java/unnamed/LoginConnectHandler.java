/*
 * Handles a web "login connected" message by exchanging the web-side access token for this app's
 * own token. The handler reads the message's "data" string, parses it into a login-connect bean,
 * and sends a GET request that is signed with that token and the host client's credentials. The
 * callback receives both the raw string and the parsed bean. On a successful reply it writes the
 * new tokens into that same bean and fills in user, suggested info and module-client tokens from
 * the original message. It then records a history user, stores the token under the host client id,
 * and notifies the social login listener.
 */
package unnamed;

import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountModuleClientBean;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.bean.AccountSdkRefreshTokenBean;
import com.renvozo.library.account.bean.AccountSdkUserHistoryBean;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * web端登录连接消息的处理逻辑
 */

public class LoginConnectHandler extends WebMessageHandler {
    @Override
    public boolean handle(JSONObject json) {
        // Returns false for a null message or an empty "data" field. True only means the exchange
        // request was started; its outcome arrives through the callback and is not reported here.
        if (json == null) {
            return false;
        }
        String loginConnectedString = json.optString("data");
        if (TextUtils.isEmpty(loginConnectedString)) {
            return false;
        }
        handleLoginConnected(loginConnectedString);
        return true;
    }

    /**
     * 用web端返回的token换取本应用的token
     */
    private void handleLoginConnected(String loginConnectedString) {
        AccountSdkLog.debug("web post loginConnected");
        if (TextUtils.isEmpty(loginConnectedString)) {
            return;
        }
        // If parsing yields null or a bean without access_token, no request is sent.
        AccountSdkLoginConnectBean loginConnectBean = JsonUtil.fromJson(loginConnectedString, AccountSdkLoginConnectBean.class);
        if (loginConnectBean == null || TextUtils.isEmpty(loginConnectBean.getAccess_token())) {
            return;
        }

        ApiRequest request = new ApiRequest();
        request.setUrl(AccountSdk.getWebBaseUrl() + ApiConstants.grantByClientPath);
        request.addHeader("Access-Token", loginConnectBean.getAccess_token());

        // Common params are built for the web side's client id, while the to_grant entries name
        // the host app as the client receiving the grant.
        HashMap<String, String> params = ApiConstants.buildCommonParams(loginConnectBean.getClient_id());
        params.put("to_grant_client_id", AccountSdk.getHostClientId());
        params.put("to_grant_client_secret", AccountSdk.getClientSecret());
        // Runs after both to_grant entries are put, so they are in the map handed to signing
        // together with the web token.
        ApiConstants.addSignedParams(request, false, loginConnectBean.getAccess_token(), params);
        // The raw string travels with the bean because suggested_info, user and
        // module_client_token are later read from the raw JSON, not from the bean.
        HttpClient.getInstance().get(request, new ConnectTokenCallback(loginConnectedString, loginConnectBean));
    }

    /**
     * Every non-empty key of module_client_token becomes a client id. Missing strings become null
     * and missing expiries become 0. For example,
     * {"module_client_token":{"abc":{"access_token":"t"}}} gives one bean with client id abc,
     * token t and both expiries 0. If the object is absent, the result is an empty list.
     */
    public static ArrayList<AccountModuleClientBean> parseModuleClients(JSONObject json) {
        JSONObject moduleClientTokenJson = json.optJSONObject("module_client_token");
        ArrayList<AccountModuleClientBean> retList = new ArrayList<>();
        if (moduleClientTokenJson != null) {
            Iterator<String> iterator = moduleClientTokenJson.keys();
            while (iterator.hasNext()) {
                String keyStr = iterator.next();
                if (!TextUtils.isEmpty(keyStr)) {
                    AccountModuleClientBean moduleClientBean = new AccountModuleClientBean();
                    JSONObject item = moduleClientTokenJson.optJSONObject(keyStr);
                    moduleClientBean.setClient_id(keyStr);
                    moduleClientBean.setAccess_token(item.optString("access_token", null));
                    moduleClientBean.setRefresh_token(item.optString("refresh_token", null));
                    moduleClientBean.setExpires_at(item.optLong("expires_at", 0));
                    moduleClientBean.setRefresh_expires_at(item.optLong("refresh_expires_at", 0));
                    retList.add(moduleClientBean);
                }
            }
        }
        return retList;
    }

    static class ConnectTokenCallback extends StringCallback {

        private AccountSdkLoginConnectBean connectBean;
        private String rawJson;

        private ConnectTokenCallback(String rawJson, AccountSdkLoginConnectBean connectBean) {
            this.connectBean = connectBean;
            this.rawJson = rawJson;
        }

        @Override
        public void onFailure3(ApiRequest request, Exception e) {

        }

        @Override
        public void onSuccess(int statusCode, Map<String, List<String>> headers, String result) {
            // Responses with any status other than 200 are dropped without action.
            if (statusCode == 200) {
                AccountSdkRefreshTokenBean refreshTokenBean = null;
                AccountSdkRefreshTokenBean.ResponseBean responseBean = null;
                JSONObject responseJson = null;
                // A parse failure is only printed; whichever value failed stays null, and the
                // block further down is then skipped, so nothing is stored.
                try {
                    refreshTokenBean = JsonUtil.fromJson(result, AccountSdkRefreshTokenBean.class);
                    responseJson = new JSONObject(rawJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (refreshTokenBean != null) {
                    responseBean = refreshTokenBean.getResponse();
                    AccountSdkRefreshTokenBean.MetaBean meta = refreshTokenBean.getMeta();
                    // Stops on a non-zero meta code, a missing response, or the need_phone flag. A
                    // null meta with a present response is accepted.
                    if ((meta != null && meta.getCode() != 0) || responseBean == null || responseBean.isNeed_phone()) {
                        AccountSdkLog.debug("web data change error:" + result);
                        return;
                    }
                }
                AccountSdkLog.debug("web data change token data received");
                // Both the raw message JSON and the exchange response must have parsed; otherwise
                // nothing is stored and the listener is not called.
                if (responseJson != null && responseBean != null) {
                    // Replaces the web tokens with the host app's tokens. Fields such as platform
                    // and is_register still come from the web message.
                    connectBean.setAccess_token(responseBean.getAccess_token());
                    connectBean.setRefresh_time(responseBean.getRefresh_time());
                    connectBean.setExpires_at(responseBean.getExpires_at());
                    connectBean.setRefresh_token(responseBean.getRefresh_token());
                    connectBean.setRefresh_expires_at(responseBean.getRefresh_expires_at());
                    // Suggested info and user are taken from the original web message, not from
                    // the exchange response.
                    JSONObject suggestedInfoJson = responseJson.optJSONObject("suggested_info");
                    if (suggestedInfoJson != null) {
                        AccountSdkLog.debug("web post suggestedInfo：" + suggestedInfoJson.toString());
                        connectBean.setSuggested_info_ex(suggestedInfoJson.toString());
                    }
                    JSONObject userJson = responseJson.optJSONObject("user");
                    if (userJson != null) {
                        AccountSdkLog.debug("web post user：" + userJson.toString());
                        // optString gives an empty string when "id" is missing, so the history
                        // entry may have an empty uid.
                        String uid = userJson.optString("id");
                        connectBean.setUser_ex(userJson.toString());
                        connectBean.setId_ex(uid);
                        //写入历史登录用户
                        AccountSdkUserHistoryBean historyBean = new AccountSdkUserHistoryBean();
                        historyBean.setUid(uid);
                        historyBean.setAvatar(userJson.optString("avatar"));
                        historyBean.setScreen_name(userJson.optString("screen_name"));
                        historyBean.setPhone_cc(userJson.optString("phone_cc"));
                        historyBean.setPlatform(connectBean.getPlatform());
                        historyBean.setEmail(userJson.optString("email"));
                        historyBean.setPhone(userJson.optString("phone"));
                        AccountStatistics.addHistoryUser(historyBean);
                    }

                    connectBean.setModuleClients(parseModuleClients(responseJson));
                    // Runs only after every field above is set, so the stored bean already holds
                    // the new tokens, user data and module clients.
                    AccountTokenStore.keepAccessToken(connectBean, AccountSdk.getHostClientId());
                    MTAccount.LoginListener socialCallback = AccountSdk.getSocialCallback();
                    if (socialCallback != null) {
                        // The listener gets onStart followed by onFinish whether or not
                        // is_register equals 1.
                        socialCallback.onStart();
                        if (1 == connectBean.getIs_register()) {
                            //新注册用户
                            socialCallback.onFinish();
                        } else {
                            socialCallback.onFinish();
                        }
                    }
                }
            }
        }
    }
}
