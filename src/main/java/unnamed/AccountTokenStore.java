package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountModuleClientBean;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.sso.AccountSSOBean;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Persists per-client OAuth tokens in the "ACCOUNT_TABLE" preferences under keys suffixed with the
 * client id, and keeps one cached bean for reads.
 */
public class AccountTokenStore {
    private static volatile AccountSdkLoginConnectBean cachedLoginBean;
    // Set whenever stored tokens change so the cached bean is reloaded on next read
    private static volatile boolean tokenDirty = true;
    private static String currentClientId;

    /**
     * Saves a fresh login. With no module clients, the bean's tokens go under clientId. Otherwise
     * they go under AccountSdk.getClientId(), each module's tokens go under its own client id, and the bean
     * is overwritten in place with the tokens of the module whose id equals clientId.
     */
    public static void keepAccessToken(@NonNull AccountSdkLoginConnectBean bean, String clientId) {
        tokenDirty = true;
        AccountSdkLog.debug("keepAccessToken start:" + clientId);

        SharedPreferences.Editor editor = AppContext.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE).edit();
        List<AccountModuleClientBean> moduleClients = bean.getModuleClients();
        if (moduleClients == null || moduleClients.isEmpty()) {
            String token = cryptToken(bean.getAccess_token(), true);
            editor.putString("PREFERENCES_KEY_TOKEN_" + clientId, token);
            editor.putString("PREFERENCES_KEY_REFRESH_TOKEN_" + clientId, cryptToken(bean.getRefresh_token(), true));
            editor.putLong("PREFERENCES_KEY_REFRESH_EXPIRES_" + clientId, bean.getRefresh_expires_at());
            editor.putLong("PREFERENCES_KEY_EXPIRES_" + clientId, bean.getExpires_at());
            editor.putLong("PREFERENCES_KEY_REFRESH_TIME_" + clientId, bean.getRefresh_time());
            // Suggested info, user and uid are shared keys with no client suffix, so only the
            // AccountSdk.getClientId() client writes them here.
            if (clientId != null && clientId.equals(AccountSdk.getClientId())) {
                editor.putString("PREFERENCES_KEY_SUGGEST_INFO", bean.getSuggested_info_ex());
                editor.putString("PREFERENCES_KEY_USER", bean.getUser_ex());
                editor.putString("PREFERENCES_KEY_UID", bean.getId_ex());
            }
            AccountSSOBean ssoBean = new AccountSSOBean();
            ssoBean.setAccess_token(token);
            // The SSO record stores the AccountSdk.getClientId() client id, encrypted like the token, even
            // when clientId differs.
            ssoBean.setClient_id(cryptToken(AccountSdk.getClientId(), true));
            SsoStorage.saveSsoBean(ssoBean);
            // The cookie manager receives the plain access token, not the encrypted form written
            // to preferences.
            AccountCookieManager.getInstance().syncToken(bean.getAccess_token(), bean.getExpires_at());
        } else {
            // This local shadows the static field, so the assignment after apply still records the
            // clientId argument, not this value.
            String currentClientId = AccountSdk.getClientId();
            String token = cryptToken(bean.getAccess_token(), true);
            editor.putString("PREFERENCES_KEY_TOKEN_" + currentClientId, token);
            editor.putString("PREFERENCES_KEY_REFRESH_TOKEN_" + currentClientId, cryptToken(bean.getRefresh_token(), true));
            editor.putLong("PREFERENCES_KEY_REFRESH_EXPIRES_" + currentClientId, bean.getRefresh_expires_at());
            editor.putLong("PREFERENCES_KEY_EXPIRES_" + currentClientId, bean.getExpires_at());
            editor.putLong("PREFERENCES_KEY_REFRESH_TIME_" + currentClientId, bean.getRefresh_time());
            editor.putString("PREFERENCES_KEY_SUGGEST_INFO", bean.getSuggested_info_ex());
            editor.putString("PREFERENCES_KEY_USER", bean.getUser_ex());
            editor.putString("PREFERENCES_KEY_UID", bean.getId_ex());
            AccountSSOBean ssoBean = new AccountSSOBean();
            ssoBean.setAccess_token(token);
            ssoBean.setClient_id(cryptToken(AccountSdk.getClientId(), true));
            SsoStorage.saveSsoBean(ssoBean);
            AccountCookieManager.getInstance().syncToken(bean.getAccess_token(), bean.getExpires_at());
            // Module entries are written after the AccountSdk.getClientId() entries, so a module with the
            // same client id replaces them in the same edit.
            for (int i = 0; i < moduleClients.size(); i++) {
                AccountModuleClientBean module = moduleClients.get(i);
                String moduleClientId = module.getClient_id();
                editor.putString("PREFERENCES_KEY_TOKEN_" + moduleClientId, cryptToken(module.getAccess_token(), true));
                editor.putString("PREFERENCES_KEY_REFRESH_TOKEN_" + moduleClientId, cryptToken(module.getRefresh_token(), true));
                editor.putLong("PREFERENCES_KEY_REFRESH_EXPIRES_" + moduleClientId, module.getRefresh_expires_at());
                editor.putLong("PREFERENCES_KEY_EXPIRES_" + moduleClientId, module.getExpires_at());
                editor.putLong("PREFERENCES_KEY_REFRESH_TIME_" + moduleClientId, module.getRefresh_time());

                // moduleClientId must be non-null here or equals throws; a null clientId matches
                // nothing and leaves the bean unchanged.
                if (moduleClientId.equals(clientId)) {
                    bean.setAccess_token(module.getAccess_token());
                    bean.setRefresh_token(module.getRefresh_token());
                    bean.setExpires_at(module.getExpires_at());
                    bean.setRefresh_expires_at(module.getRefresh_expires_at());
                    bean.setRefresh_time(module.getRefresh_time());
                }
            }
        }
        // apply updates the in-memory prefs at once; marking dirty again after it keeps a read
        // that raced this write from caching the old tokens.
        editor.apply();
        tokenDirty = true;
        currentClientId = clientId;
        AccountSdkLog.debug("keepAccessToken end:" + clientId);
    }

    /**
     * Replaces the tokens of one client and pushes the new access token to SSO storage and
     * cookies. Unlike keepAccessToken it never writes the shared user keys.
     */
    public static void refreshAccessToken(@NonNull AccountSdkLoginConnectBean bean, String clientId) {
        tokenDirty = true;
        AccountSdkLog.debug("refreshAccessToken start:" + clientId);
        SharedPreferences.Editor editor = AppContext.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE).edit();

        String token = cryptToken(bean.getAccess_token(), true);
        editor.putString("PREFERENCES_KEY_TOKEN_" + clientId, token);
        editor.putString("PREFERENCES_KEY_REFRESH_TOKEN_" + clientId, cryptToken(bean.getRefresh_token(), true));
        editor.putLong("PREFERENCES_KEY_REFRESH_EXPIRES_" + clientId, bean.getRefresh_expires_at());
        editor.putLong("PREFERENCES_KEY_EXPIRES_" + clientId, bean.getExpires_at());
        editor.putLong("PREFERENCES_KEY_REFRESH_TIME_" + clientId, bean.getRefresh_time());

        editor.apply();
        tokenDirty = true;
        AccountSSOBean ssoBean = new AccountSSOBean();
        ssoBean.setAccess_token(token);
        ssoBean.setClient_id(cryptToken(AccountSdk.getClientId(), true));
        SsoStorage.saveSsoBean(ssoBean);
        AccountCookieManager.getInstance().syncToken(bean.getAccess_token(), bean.getExpires_at());
        AccountSdkLog.debug("refreshAccessToken end:" + clientId);
    }

    /**
     * Same as refreshAccessToken but returns without marking dirty when the access token is empty,
     * and does not sync cookies.
     */
    public static void refreshAccessTokenIfNotEmpty(@NonNull AccountSdkLoginConnectBean bean, String clientId) {
        if (TextUtils.isEmpty(bean.getAccess_token())) {
            return;
        }

        tokenDirty = true;
        AccountSdkLog.debug("refreshAccessToken start:" + clientId);
        SharedPreferences.Editor editor = AppContext.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE).edit();

        String token = cryptToken(bean.getAccess_token(), true);
        editor.putString("PREFERENCES_KEY_TOKEN_" + clientId, token);
        editor.putString("PREFERENCES_KEY_REFRESH_TOKEN_" + clientId, cryptToken(bean.getRefresh_token(), true));
        editor.putLong("PREFERENCES_KEY_REFRESH_EXPIRES_" + clientId, bean.getRefresh_expires_at());
        editor.putLong("PREFERENCES_KEY_EXPIRES_" + clientId, bean.getExpires_at());
        editor.putLong("PREFERENCES_KEY_REFRESH_TIME_" + clientId, bean.getRefresh_time());

        editor.apply();
        tokenDirty = true;
        AccountSSOBean ssoBean = new AccountSSOBean();
        ssoBean.setAccess_token(token);
        ssoBean.setClient_id(cryptToken(AccountSdk.getClientId(), true));
        SsoStorage.saveSsoBean(ssoBean);
        AccountSdkLog.debug("refreshAccessToken end:" + clientId);
    }

    // Encrypts (true) or decrypts (false) a stored value; empty values pass through unchanged
    private static String cryptToken(String json, boolean isUseDecrypt) {
        String jsonAfterRes;
        // Null and "" are returned as is, so an absent value stays empty after a round trip
        // instead of passing through the encoder.
        if (TextUtils.isEmpty(json)) {
            jsonAfterRes = json;
        } else {
            jsonAfterRes = SecretEncoder.encrypt(json, isUseDecrypt);
        }
        return jsonAfterRes;
    }

    /**
     * A null id does nothing beyond marking the cache dirty. For the AccountSdk.getClientId() client the
     * whole table is cleared, including other clients' tokens and the shared user keys, and SSO
     * and cookies are cleared too.
     */
    public static void clearAccessToken(String clientId) {
        tokenDirty = true;
        if (clientId != null) {
            SharedPreferences.Editor editor = AppContext.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE).edit();
            if (clientId.equals(AccountSdk.getClientId())) {
                editor.clear();
            } else {
                editor.remove("PREFERENCES_KEY_TOKEN_" + clientId);
                editor.remove("PREFERENCES_KEY_REFRESH_TOKEN_" + clientId);
                editor.remove("PREFERENCES_KEY_REFRESH_EXPIRES_" + clientId);
                editor.remove("PREFERENCES_KEY_EXPIRES_" + clientId);
                editor.remove("PREFERENCES_KEY_REFRESH_TIME_" + clientId);
            }
            editor.apply();
            tokenDirty = true;

            if (clientId.equals(AccountSdk.getClientId())) {
                SsoStorage.clearSsoCache();
                AccountCookieManager.getInstance().clearCookies();
            }
        }
    }

    public static void clearAllAccessTokens() {
        tokenDirty = true;
        SharedPreferences.Editor editor = AppContext.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
        tokenDirty = true;
        SsoStorage.clearSsoCache();
        AccountCookieManager.getInstance().clearCookies();
    }

    /**
     * Returns the same instance on every call while nothing has changed, so callers share and can
     * alter it. The first call builds a bean but leaves tokenDirty true, so the second call
     * reloads once more. A clean cache is returned only when clientId equals the id it was last
     * loaded for; another id reloads. Synchronized, so a reader on another thread (the SDK's init
     * refreshing, the UI asking isLogin) waits until a reload has filled the bean.
     */
    public static synchronized AccountSdkLoginConnectBean getLoginConnectBean(String clientId) {
        if (cachedLoginBean == null) {
            cachedLoginBean = new AccountSdkLoginConnectBean();
        } else if (!tokenDirty && TextUtils.equals(clientId, currentClientId)) {
            return cachedLoginBean;
        } else {
            cachedLoginBean = new AccountSdkLoginConnectBean();
            tokenDirty = false;
        }
        // Records the id that the bean is loaded for; the clean-cache check above compares it.
        if (clientId != currentClientId) {
            currentClientId = clientId;
        }
        SharedPreferences prefs = AppContext.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE);
        // Missing keys read as "", which cryptToken passes through, so an unknown client yields an
        // empty access token.
        cachedLoginBean.setAccess_token(cryptToken(prefs.getString("PREFERENCES_KEY_TOKEN_" + clientId, ""), false));
        cachedLoginBean.setRefresh_token(cryptToken(prefs.getString("PREFERENCES_KEY_REFRESH_TOKEN_" + clientId, ""), false));
        cachedLoginBean.setRefresh_expires_at(prefs.getLong("PREFERENCES_KEY_REFRESH_EXPIRES_" + clientId, 0));
        cachedLoginBean.setExpires_at(prefs.getLong("PREFERENCES_KEY_EXPIRES_" + clientId, 0));
        // Missing refresh time defaults to 24 * 60 * 60 = 86400, not 0, so needsRefresh compares
        // the current time against 86400 and reports due.
        cachedLoginBean.setRefresh_time(prefs.getLong("PREFERENCES_KEY_REFRESH_TIME_" + clientId, 24 * 60 * 60));
        cachedLoginBean.setSuggested_info_ex(prefs.getString("PREFERENCES_KEY_SUGGEST_INFO", ""));
        cachedLoginBean.setUser_ex(prefs.getString("PREFERENCES_KEY_USER", ""));
        cachedLoginBean.setId_ex(prefs.getString("PREFERENCES_KEY_UID", ""));
        return cachedLoginBean;
    }

    // Reads the token saved under the old keys without a client id suffix
    public static AccountSdkLoginConnectBean restoreOldAccessToken() {
        SharedPreferences prefs = AppContext.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE);
        String token = prefs.getString("PREFERENCES_KEY_TOKEN", "");
        if (TextUtils.isEmpty(token)) {
            AccountSdkLog.debug("No need to restore");
            return null;
        }
        AccountSdkLoginConnectBean bean = new AccountSdkLoginConnectBean();
        bean.setAccess_token(token);
        bean.setRefresh_token(prefs.getString("PREFERENCES_KEY_REFRESH_TOKEN", ""));
        bean.setRefresh_expires_at(prefs.getLong("PREFERENCES_KEY_REFRESH_EXPIRES", 0));
        bean.setExpires_at(prefs.getLong("PREFERENCES_KEY_EXPIRES", 0));
        bean.setSuggested_info_ex(prefs.getString("PREFERENCES_KEY_SUGGEST_INFO", ""));
        bean.setUser_ex(prefs.getString("PREFERENCES_KEY_USER", ""));
        bean.setId_ex(prefs.getString("PREFERENCES_KEY_UID", ""));
        return bean;
    }

    /**
     * Only the legacy access token is blanked, which is enough for restoreOldAccessToken to return
     * null afterwards; other legacy keys stay.
     */
    public static void clearOldAccessToken() {
        SharedPreferences.Editor editor = AppContext.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE).edit();
        editor.putString("PREFERENCES_KEY_TOKEN", "");
        editor.apply();
    }

    /**
     * Writes tokens and expiries without touching refresh time, SSO or cookies, and marks the
     * cached bean dirty so the next read reloads.
     */
    public static void storeAccessToken(@NonNull AccountSdkLoginConnectBean bean, String clientId) {
        AccountSdkLog.debug("refreshAccessToken start:" + clientId);
        SharedPreferences.Editor editor = AppContext.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE).edit();

        String token = cryptToken(bean.getAccess_token(), true);
        editor.putString("PREFERENCES_KEY_TOKEN_" + clientId, token);
        editor.putString("PREFERENCES_KEY_REFRESH_TOKEN_" + clientId, cryptToken(bean.getRefresh_token(), true));
        editor.putLong("PREFERENCES_KEY_REFRESH_EXPIRES_" + clientId, bean.getRefresh_expires_at());
        editor.putLong("PREFERENCES_KEY_EXPIRES_" + clientId, bean.getExpires_at());

        editor.apply();
        tokenDirty = true;
        AccountSdkLog.debug("refreshAccessToken end:" + clientId);
    }

    /**
     * The expiry comparison is only logged; the result depends solely on a non-empty access token,
     * so an expired token still counts as logged in.
     */
    public static boolean isLoggedIn(String clientId) {
        AccountSdkLoginConnectBean bean = getLoginConnectBean(clientId);
        AccountSdkLog.debug("oauth " + System.currentTimeMillis() + " " + bean.getExpires_at() + " " + (System.currentTimeMillis() / 1000 < bean.getExpires_at()));
        return !TextUtils.isEmpty(bean.getAccess_token());
    }

    public static boolean hasAccessToken(AccountSdkLoginConnectBean bean) {
        if (bean == null) {
            return false;
        }
        return !TextUtils.isEmpty(bean.getAccess_token());
    }

    /**
     * Times are in seconds. With a non-zero refresh time, due once that moment has passed. With
     * zero, due when expiry is under a day away; for example expires_at = now + 3600 gives true.
     */
    public static boolean needsRefresh(AccountSdkLoginConnectBean bean) {
        if (bean == null) {
            return false;
        }
        if (bean.getRefresh_time() != 0) {
            if (bean.getRefresh_time() - System.currentTimeMillis() / 1000 < 0) {
                return true;
            }
        } else if (bean.getExpires_at() - System.currentTimeMillis() / 1000 < 24 * 60 * 60) {
            return true;
        }
        return false;
    }

    /**
     * Client ids live in a separate preferences table; an absent set gives an empty list. Order is
     * not preserved.
     */
    public static ArrayList getAllClientIds() {
        SharedPreferences prefs = AppContext.getApplication().getSharedPreferences("ACCOUNT_CLINETS_INFO_TABLE", Context.MODE_PRIVATE);
        Set<String> set = prefs.getStringSet("PREFERENCES_KEY_ALL_CLIENTS", null);
        if (set != null) {
            return new ArrayList<>(set);
        }
        return new ArrayList<>();
    }

    /**
     * Duplicates collapse in the set and a null list is ignored. The whole stored set is replaced.
     */
    public static void saveAllClientIds(ArrayList arrayList) {
        if (arrayList == null) {
            return;
        }
        Set<String> set = new HashSet<>(arrayList);
        SharedPreferences.Editor editor = AppContext.getApplication().getSharedPreferences("ACCOUNT_CLINETS_INFO_TABLE", Context.MODE_PRIVATE).edit();
        editor.putStringSet("PREFERENCES_KEY_ALL_CLIENTS", set);
        editor.apply();
    }
}
