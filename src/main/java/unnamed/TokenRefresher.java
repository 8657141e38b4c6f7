/*
 * Refreshes the stored access token for a client. refreshToken loads the saved connection bean. If
 * a token exists, it either starts a network refresh, when the store says one is needed, or syncs
 * the current token into the cookie manager. requestRefresh queues an asynchronous request
 * carrying the refresh token. On success it writes the new token fields under the host client id,
 * and on codes 10109 or 10111 it clears that stored token. Results go to an optional callback
 * using the codes documented on TokenRefreshCallback; refreshToken passes null, so it receives no
 * result.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.bean.AccountSdkRefreshTokenBean;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * token刷新工具类
 */
public class TokenRefresher {

    public interface TokenRefreshCallback {

        /**
         * 回调，成功或失败，通过不同的code区分
         *
         * @param code    code不同代表不同的结果
         *                10001：get token success
         *                10004：refresh_token is null
         *                10005：request response error
         *                10006：json convert access token error, or tokenBean is null
         *                其他：服务端返回的错误码
         * @param message code的描述信息
         */
        void onResult(int code, String message);
    }

    /**
     * 刷新Token
     *
     * @param clientId clientId
     */
    public static void refreshToken(String clientId) {
        // An empty clientId stops before any store lookup or request.
        if (TextUtils.isEmpty(clientId)) {
            AccountSdkLog.debug("clientId is null, refresh token fail");
            return;
        }

        final AccountSdkLoginConnectBean accessToken = AccountTokenStore.getLoginConnectBean(clientId);
        if (AccountTokenStore.hasAccessToken(accessToken)) {
            if (AccountTokenStore.needsRefresh(accessToken)) {
                AccountSdkLog.debug("need refresh");
                requestRefresh(accessToken, null);
            } else {
                // A token that needs no refresh is still pushed to the cookie manager with its
                // expiry.
                AccountCookieManager.getInstance().syncToken(accessToken.getAccess_token(), accessToken.getExpires_at());
            }
        } else {
            AccountSdkLog.debug("token is invalid");
        }
    }

    /**
     * 网络请求更新token
     *
     * @param accessToken       存储的token信息
     * @param tokenRefreshCallback 回调,如果为null,不回调
     */
    private static void requestRefresh(@NonNull AccountSdkLoginConnectBean accessToken, final TokenRefreshCallback tokenRefreshCallback) {
        String refreshToken = accessToken.getRefresh_token();
        // Without a refresh token no request is sent, and the callback, if any, gets 10004.
        if (TextUtils.isEmpty(refreshToken)) {
            AccountSdkLog.debug("refresh_token is null");
            if (tokenRefreshCallback != null) {
                tokenRefreshCallback.onResult(10004, "refresh_token is null");
            }
            return;
        }
        ApiRequest request = new ApiRequest();
        request.setUrl(AccountSdk.getWebBaseUrl() + ApiConstants.refreshTokenPath);
        request.addHeader("Access-Token", accessToken.getAccess_token());
        HashMap<String, String> commonParams = ApiConstants.getDefaultCommonParams();
        commonParams.put("refresh_token", refreshToken);
        ApiConstants.addSignedParams(request, false, accessToken.getAccess_token(), commonParams);

        // enqueue returns at once; the outcome arrives later through onFailure3 or onSuccess.
        HttpClient.getInstance().enqueue(request, new StringCallback() {
            @Override
            public void onFailure3(ApiRequest request, Exception e) {
                AccountSdkLog.debug(e.toString());
                if (tokenRefreshCallback != null) {
                    // A transport failure reports 10005 and leaves the stored token untouched.
                    tokenRefreshCallback.onResult(10005, e.toString());
                }
            }

            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, String response) {
                // statusCode is only logged; success is decided from the parsed body.
                AccountSdkLog.debug("refreshToken:" + statusCode);
                try {
                    AccountSdkRefreshTokenBean tokenBean = JsonUtil.fromJson(response, AccountSdkRefreshTokenBean.class);
                    if (tokenBean != null) {
                        AccountSdkRefreshTokenBean.ResponseBean tokenResponse = tokenBean.getResponse();
                        AccountSdkRefreshTokenBean.MetaBean metaBean = tokenBean.getMeta();
                        // Success needs a response object and either no meta or a meta with an
                        // empty error. For example, a response with meta {"error":""} still counts
                        // as success.
                        if (tokenResponse != null && (metaBean == null || TextUtils.isEmpty(metaBean.getError()))) {
                            // The new bean carries only the five refreshed fields. It is saved
                            // under the host client id, while refreshToken read the token for the
                            // clientId it was given.
                            AccountSdkLoginConnectBean loginToken = new AccountSdkLoginConnectBean();
                            loginToken.setAccess_token(tokenResponse.getAccess_token());
                            loginToken.setExpires_at(tokenResponse.getExpires_at());
                            loginToken.setRefresh_token(tokenResponse.getRefresh_token());
                            loginToken.setRefresh_expires_at(tokenResponse.getRefresh_expires_at());
                            loginToken.setRefresh_time(tokenResponse.getRefresh_time());
                            AccountTokenStore.refreshAccessToken(loginToken, AccountSdk.getHostClientId());
                            if (tokenRefreshCallback != null) {
                                tokenRefreshCallback.onResult(10001, "get token success");
                            }
                        } else {
                            // Otherwise the server's code and message go to the callback. Codes
                            // 10109 and 10111 also clear the stored host token first.
                            switch (metaBean.getCode()) {
                                case 10109:
                                    // fall down
                                case 10111:
                                    AccountTokenStore.clearAccessToken(AccountSdk.getHostClientId());
                                    break;
                                default:
                                    break;
                            }
                            if (tokenRefreshCallback != null) {
                                tokenRefreshCallback.onResult(metaBean.getCode(), metaBean.getMsg());
                            }
                        }
                    } else {
                        if (tokenRefreshCallback != null) {
                            // A body that parses to null reports 10006.
                            tokenRefreshCallback.onResult(10006, "tokenBean is null");
                        }
                    }
                } catch (Exception e) {
                    // A parse error or any other exception in this handler also reports 10006,
                    // with the exception text as the message.
                    AccountSdkLog.error(e.toString());
                    if (tokenRefreshCallback != null) {
                        tokenRefreshCallback.onResult(10006, e.toString());
                    }
                }
            }
        });
    }
}
