/*
 * Processes a successful login response by building a connection bean, adding user data and
 * per-client tokens to it, saving everything, and then posting an event on the default EventBus.
 * For methodType 1 the bean is built from scratch and its token fields are read from the top level
 * of the JSON. Other types parse the whole response into the bean and read per-client tokens from
 * a map under module_client_token. History and login records are written through
 * AccountStatistics, and the token through AccountTokenStore under the host client id.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountModuleClientBean;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean;
import com.renvozo.library.account.bean.AccountSdkUserHistoryBean;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一处理登录成功时需要处理的信息
 * */

public class AccountLoginSuccessUtil {

    /**
     * 统一处理登录成功时需要处理的内容
     *
     * @param activity           当前Activity
     * @param methodType         登录方式
     * @param platform           平台类型
     * @param loginSuccessAction 接口返回的数据json
     * @param jumpType           跳转类型
     * */
    public static void handleLoginSuccess(Activity activity, int methodType, String platform, String loginSuccessAction, int jumpType) {
        AccountSdkLog.debug("AccountSdkLoginSuccessUtil successLoginAction");
        AccountSdkLoginConnectBean connectBean;
        // methodType 1 starts from an empty bean carrying only the platform, and its token fields
        // are filled from the JSON further down. Other types map the whole response onto the bean
        // through JsonUtil; if that yields null, everything below is skipped.
        if (methodType == 1) {
            connectBean = new AccountSdkLoginConnectBean();
            connectBean.setPlatform(platform);
        } else {
            connectBean = JsonUtil.fromJson(loginSuccessAction, AccountSdkLoginConnectBean.class);
        }
        // An empty response string also skips all saving and event posting, even for methodType 1.
        if (connectBean != null && !TextUtils.isEmpty(loginSuccessAction)) {
            JSONObject loginJsonObject = null;
            try {
                // A malformed string leaves loginJsonObject null. That skips all saving, but the
                // event below is still posted.
                loginJsonObject = new JSONObject(loginSuccessAction);
            } catch (JSONException e) {
            }
            // 保存历史登录账号信息
            if (null != loginJsonObject) {
                JSONObject suggestedInfo = loginJsonObject.optJSONObject("suggested_info");
                if (null != suggestedInfo) {
                    AccountSdkLog.debug("AccountSdkLoginSuccessUtil suggestedInfo：" + suggestedInfo.toString());
                    connectBean.setSuggested_info_ex(suggestedInfo.toString());
                }
                JSONObject user = loginJsonObject.optJSONObject("user");
                if (null != user) {
                    AccountSdkLog.debug("AccountSdkLoginSuccessUtil user：" + user.toString());
                    String id_ex = user.optString("id");
                    connectBean.setUser_ex(user.toString());
                    connectBean.setId_ex(id_ex);

                    // History is stored with the bean's platform. For methodType 1 this is the
                    // platform argument; otherwise it is whatever the parsed response supplied.
                    saveUserHistory(user, connectBean.getPlatform());
                }
                if (methodType == 1) {
                    // optString and optLong fall back to an empty string and 0 when a key is
                    // missing.
                    connectBean.setAccess_token(loginJsonObject.optString("access_token"));
                    connectBean.setExpires_at(loginJsonObject.optLong("expires_at"));
                    connectBean.setModuleClients(parseModuleClients(loginJsonObject));
                } else {
                    connectBean.setModuleClients(parseModuleClientsByKey(loginJsonObject));
                }
                // 持久化token到本地
                AccountTokenStore.keepAccessToken(connectBean, AccountSdk.getHostClientId());
                // 保存登录成功信息
                saveLoginSuccessInfo(loginSuccessAction);
            }

            // jumpType 2 posts a jump event; 1 and every other value post the same success event.
            if (jumpType == 1) {
                EventBus.getDefault().post(new LoginSuccessEvent(activity, connectBean.getPlatform(), loginSuccessAction));
            } else if (jumpType == 2) {
                EventBus.getDefault().post(new LoginJumpEvent(activity, connectBean.getPlatform(), loginSuccessAction));
            } else {
                EventBus.getDefault().post(new LoginSuccessEvent(activity, connectBean.getPlatform(), loginSuccessAction));
            }

        }
    }

    /**
     * 保存历史登录账号信息
     *
     * @param user     历史登录账号json信息
     * @param platform 平台类型
     * */
    public static void saveUserHistory(JSONObject user, String platform) {
        AccountSdkLog.debug("AccountSdkLoginSuccessUtil keepHistoryLoginMsg：" + user.toString() + " | " + platform);
        AccountSdkUserHistoryBean historyBean = new AccountSdkUserHistoryBean();
        historyBean.setUid(user.optString("id"));
        historyBean.setAvatar(user.optString("avatar"));
        historyBean.setScreen_name(user.optString("screen_name"));
        historyBean.setPhone_cc(user.optString("phone_cc"));
        historyBean.setPlatform(platform);
        historyBean.setEmail(user.optString("email"));
        historyBean.setPhone(user.optString("phone"));
        AccountStatistics.addHistoryUser(historyBean);
    }

    /**
     * 保存登录成功信息
     *
     * @param loginSuccessAction 登录成功接口返回的json字符串
     * */
    public static void saveLoginSuccessInfo(String loginSuccessAction) {
        AccountSdkLog.debug("AccountSdkLoginSuccessUtil keepLoginSuccessInfo");
        AccountSdkLoginSuccessBean loginSuccessBean = JsonUtil.fromJson(loginSuccessAction, AccountSdkLoginSuccessBean.class);
        AccountStatistics.addLoginUser(loginSuccessBean);
    }

    /**
     * 解析module_client数据
     *
     * @param clientJO json数据对象
     *
     * @return module_client集合
     * */
    public static ArrayList<AccountModuleClientBean> parseModuleClients(JSONObject clientJO) {
        // Builds at most one client entry from the object's top-level fields. client_id is
        // required, because getString throws when it is absent. Any exception makes the result
        // null rather than an empty list, while a null argument returns an empty list.
        AccountSdkLog.debug("AccountSdkLoginSuccessUtil getModuleClientListFromJsonObject：" + clientJO);

        Exception exception = null;
        ArrayList<AccountModuleClientBean> clients = new ArrayList<>();
        if (clientJO != null) {
            try {
                AccountModuleClientBean bean = new AccountModuleClientBean();
                bean.setClient_id(clientJO.getString("client_id"));
                // A null fallback keeps absent token strings null instead of empty; absent times
                // become 0.
                bean.setAccess_token(clientJO.optString("access_token", null));
                bean.setRefresh_token(clientJO.optString("refresh_token", null));
                bean.setExpires_at(clientJO.optLong("expires_at", 0));
                bean.setRefresh_expires_at(clientJO.optLong("refresh_expires_at", 0));
                clients.add(bean);
            } catch (Exception e) {
                e.printStackTrace();
                exception = e;
            }
        }
        // Example: {"access_token":"a"} has no client_id, so getString throws and the caller
        // receives null, not an empty list.
        if (exception != null) {
            clients = null;
        }

        return clients;
    }

    /**
     * 解析module_client_token数据
     *
     * @param clientJO json数据对象
     *
     * @return module_client_token集合
     * */
    public static ArrayList<AccountModuleClientBean> parseModuleClientsByKey(JSONObject clientJO) {
        AccountSdkLog.debug("AccountSdkLoginSuccessUtil getModuleClientListFromJsonObjectByKey：" + clientJO);

        // clientJO must be non-null here. When module_client_token is missing or is not an object,
        // optJSONObject gives null and the result is an empty list.
        JSONObject client_token = clientJO.optJSONObject("module_client_token");
        ArrayList<AccountModuleClientBean> clients = new ArrayList<>();
        if (null != client_token) {
            Iterator<String> iterator = client_token.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Each non-empty key becomes one entry whose client_id is the key. For example,
                // {"module_client_token":{"123":{"access_token":"t"}}} gives one bean with
                // client_id 123 and access token t.
                if (!TextUtils.isEmpty(key)) {
                    AccountModuleClientBean bean = new AccountModuleClientBean();
                    JSONObject tokenJO = client_token.optJSONObject(key);
                    bean.setClient_id(key);
                    bean.setAccess_token(tokenJO.optString("access_token", null));
                    bean.setRefresh_token(tokenJO.optString("refresh_token", null));
                    bean.setExpires_at(tokenJO.optLong("expires_at", 0));
                    bean.setRefresh_expires_at(tokenJO.optLong("refresh_expires_at", 0));
                    clients.add(bean);
                }
            }
        }
        return clients;
    }

}
