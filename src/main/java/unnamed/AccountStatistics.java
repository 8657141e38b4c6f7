/*
 * Keeps account lists and flags as JSON strings in one private shared-preferences file. It holds a
 * history of recently used accounts, which addHistoryUser grows to no more than two newest-first
 * entries, and a list of logged-in accounts, which addLoginUser trims when eight are stored. It
 * also holds two region flags. Every list mutator reads the stored string, parses it with
 * JsonUtil, changes the list in memory, and writes the whole list back with apply().
 * updateAccountList applies switch, remove and update actions to the login list; a switch also
 * refreshes the stored token and posts switch and list-updated events.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean;
import com.renvozo.library.account.bean.AccountSdkUserHistoryBean;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 账号信息本地存储工具类
 * */

public class AccountStatistics {

    public static void saveIdc(boolean idc) {
        // All methods here share this MODE_PRIVATE file, and the flag defaults to false when it
        // was never saved.
        SharedPreferences spf = AppContext.getInstance().getSharedPreferences("ACCOUNT_PERSISTENT_TABLE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("PREFERENCES_IDC", idc);
        editor.apply();
    }

    public static boolean isIdc() {
        SharedPreferences spf = AppContext.getInstance().getSharedPreferences("ACCOUNT_PERSISTENT_TABLE", Context.MODE_PRIVATE);
        return spf.getBoolean("PREFERENCES_IDC", false);
    }

    public static boolean isAbroad() {
        SharedPreferences spf = AppContext.getInstance().getSharedPreferences("ACCOUNT_PERSISTENT_TABLE", Context.MODE_PRIVATE);
        // Only read in this class; it defaults to false when absent.
        return spf.getBoolean("PREFERENCES_ABROAD", false);
    }

    /**
     * 添加历史账号
     * */
    public static void addHistoryUser(AccountSdkUserHistoryBean user) {
        // Entries without a uid are never stored, since uid is what later matches, updates and
        // removes entries.
        if (null == user || TextUtils.isEmpty(user.getUid())) {
            return;
        }
        SharedPreferences spf = AppContext.getInstance().getSharedPreferences("ACCOUNT_PERSISTENT_TABLE", Context.MODE_PRIVATE);
        String historyStr = spf.getString("PREFERENCES_HISTORY_USER_IFNO", "");
        // With no stored history, a one-element list is written.
        if (TextUtils.isEmpty(historyStr)) {
            List<AccountSdkUserHistoryBean> userList = new ArrayList<>();
            userList.add(user);
            SharedPreferences.Editor editor = spf.edit();
            editor.putString("PREFERENCES_HISTORY_USER_IFNO", JsonUtil.toJson(userList));
            editor.apply();
        } else {
            List<AccountSdkUserHistoryBean> userList = JsonUtil.fromJsonList(historyStr, AccountSdkUserHistoryBean.class);
            if (userList != null) {
                // With two entries, the new user always goes first and exactly one old entry is
                // dropped: the first if it has the same uid, otherwise the second. Example: [A,B]
                // plus A gives [A',B], and [A,B] plus C gives [C,A].
                if (userList.size() == 2) {
                    AccountSdkUserHistoryBean item = userList.get(0);
                    if (user.getUid().equals(item.getUid())) {
                        userList.remove(0);
                        userList.add(0, user);
                    } else {
                        userList.remove(1);
                        userList.add(0, user);
                    }
                } else if (userList.size() == 1) {
                    AccountSdkUserHistoryBean item = userList.get(0);
                    if (user.getUid().equals(item.getUid())) {
                        userList.clear();
                    }
                    userList.add(0, user);
                }

                // The list is written back whatever its size; lists of other sizes are stored
                // unchanged.
                SharedPreferences.Editor editor = spf.edit();
                editor.putString("PREFERENCES_HISTORY_USER_IFNO", JsonUtil.toJson(userList));
                editor.apply();
            }
        }
    }

    /**
     * 更新历史账号
     * */
    public static void updateHistoryUser(AccountSdkUserHistoryBean user) {
        if (null == user || TextUtils.isEmpty(user.getUid())) {
            return;
        }
        SharedPreferences spf = AppContext.getInstance().getSharedPreferences("ACCOUNT_PERSISTENT_TABLE", Context.MODE_PRIVATE);
        String historyStr = spf.getString("PREFERENCES_HISTORY_USER_IFNO", "");
        if (!TextUtils.isEmpty(historyStr)) {
            List<AccountSdkUserHistoryBean> userList = JsonUtil.fromJsonList(historyStr, AccountSdkUserHistoryBean.class);
            if (userList != null && !userList.isEmpty()) {
                // Only the first entry whose uid matches is changed, and only fields that are
                // non-empty in the argument overwrite stored ones, so a partial bean keeps the
                // saved values. Uid and platform are never changed here.
                for (AccountSdkUserHistoryBean item : userList) {
                    if (user.getUid().equals(item.getUid())) {
                        if (!TextUtils.isEmpty(user.getAvatar())) {
                            item.setAvatar(user.getAvatar());
                        }
                        if (!TextUtils.isEmpty(user.getEmail())) {
                            item.setEmail(user.getEmail());
                        }
                        if (!TextUtils.isEmpty(user.getScreen_name())) {
                            item.setScreen_name(user.getScreen_name());
                        }
                        if (!TextUtils.isEmpty(user.getPhone())) {
                            item.setPhone(user.getPhone());
                        }
                        if (!TextUtils.isEmpty(user.getPhone_cc())) {
                            item.setPhone_cc(user.getPhone_cc());
                        }
                        break;
                    }
                }
                // The list is rewritten even when no uid matched.
                SharedPreferences.Editor editor = spf.edit();
                editor.putString("PREFERENCES_HISTORY_USER_IFNO", JsonUtil.toJson(userList));
                editor.apply();
            }
        }
    }

    /**
     * 获取历史账号信息列表
     * */
    public static String getHistoryUserInfo() {
        SharedPreferences spf = AppContext.getInstance().getSharedPreferences("ACCOUNT_PERSISTENT_TABLE", Context.MODE_PRIVATE);
        return spf.getString("PREFERENCES_HISTORY_USER_IFNO", "");
    }

    public static String getHistoryPhone() {
        // Returns the phone of the first history entry whose country code is exactly "86" and
        // whose phone is non-empty. When no entry qualifies, it returns an empty string.
        String phone = "";
        SharedPreferences spf = AppContext.getInstance().getSharedPreferences("ACCOUNT_PERSISTENT_TABLE", Context.MODE_PRIVATE);
        String historyStr = spf.getString("PREFERENCES_HISTORY_USER_IFNO", "");
        if (!TextUtils.isEmpty(historyStr)) {
            List<AccountSdkUserHistoryBean> userList = JsonUtil.fromJsonList(historyStr, AccountSdkUserHistoryBean.class);
            if (userList != null && !userList.isEmpty()) {
                for (AccountSdkUserHistoryBean item : userList) {
                    if (!TextUtils.isEmpty(item.getPhone_cc()) && item.getPhone_cc().equals("86")) {
                        if (!TextUtils.isEmpty(item.getPhone())) {
                            phone = item.getPhone();
                            break;
                        }
                    }
                }
            }
        }

        return phone;
    }

    public static String getHistoryPlatform() {
        // Returns the platform of the most recent history entry, at index 0, or an empty string
        // when there is no stored history.
        String platform = "";
        SharedPreferences spf = AppContext.getInstance().getSharedPreferences("ACCOUNT_PERSISTENT_TABLE", Context.MODE_PRIVATE);
        String historyStr = spf.getString("PREFERENCES_HISTORY_USER_IFNO", "");
        if (!TextUtils.isEmpty(historyStr)) {
            List<AccountSdkUserHistoryBean> userList = JsonUtil.fromJsonList(historyStr, AccountSdkUserHistoryBean.class);
            if (userList != null && !userList.isEmpty()) {
                platform = userList.get(0).getPlatform();
            }
        }
        return platform;
    }

    /**
     * 删除历史账号
     * */
    public static void removeHistoryUser(AccountSdkUserHistoryBean user) {
        // Both uid and platform must be present, and an entry is removed only when both match. The
        // same uid under another platform is kept.
        String uid = user == null ? null : user.getUid();
        String platform = user == null ? null : user.getPlatform();
        if (user == null || TextUtils.isEmpty(uid) || TextUtils.isEmpty(platform)) {
            return;
        }
        SharedPreferences spf = AppContext.getInstance().getSharedPreferences("ACCOUNT_PERSISTENT_TABLE", Context.MODE_PRIVATE);
        String historyStr = spf.getString("PREFERENCES_HISTORY_USER_IFNO", "");
        if (!TextUtils.isEmpty(historyStr)) {
            List<AccountSdkUserHistoryBean> userList = JsonUtil.fromJsonList(historyStr, AccountSdkUserHistoryBean.class);
            if (userList != null && !userList.isEmpty()) {
                Iterator<AccountSdkUserHistoryBean> it = userList.iterator();
                while (it.hasNext()) {
                    AccountSdkUserHistoryBean temp = it.next();
                    if (uid.equals(temp.getUid()) && platform.equals(temp.getPlatform())) {
                        it.remove();
                    }
                }
                SharedPreferences.Editor editor = spf.edit();
                // An emptied list removes the key instead of storing an empty array, so readers
                // get the empty-string default again.
                if (!userList.isEmpty()) {
                    editor.putString("PREFERENCES_HISTORY_USER_IFNO", JsonUtil.toJson(userList));
                    editor.apply();
                } else {
                    editor.remove("PREFERENCES_HISTORY_USER_IFNO");
                    editor.apply();
                }
            }
        }
    }

    /**
     * 清空历史账号
     * */
    public static void clearHistoryUser() {
        SharedPreferences spf = AppContext.getInstance().getSharedPreferences("ACCOUNT_PERSISTENT_TABLE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.remove("PREFERENCES_HISTORY_USER_IFNO");
        editor.apply();
    }

    /**
     * 获取登录成功账号信息列表
     * */
    public static String getUserInfo() {
        SharedPreferences spf = AppContext.getInstance().getSharedPreferences("ACCOUNT_PERSISTENT_TABLE", Context.MODE_PRIVATE);
        return spf.getString("PREFERENCES_USER_IFNO", "");
    }

    /**
     * 添加登录成功账号
     * */
    public static void addLoginUser(AccountSdkLoginSuccessBean user) {
        // Concatenating with "" always gives a non-empty string, so this check rejects only a null
        // user.
        if (null == user || TextUtils.isEmpty(user.getUid() + "")) {
            return;
        }
        SharedPreferences spf = AppContext.getInstance().getSharedPreferences("ACCOUNT_PERSISTENT_TABLE", Context.MODE_PRIVATE);
        String loginStr = spf.getString("PREFERENCES_USER_IFNO", "");
        if (TextUtils.isEmpty(loginStr)) {
            List<AccountSdkLoginSuccessBean> userList = new ArrayList<>();
            userList.add(user);
            SharedPreferences.Editor editor = spf.edit();
            editor.putString("PREFERENCES_USER_IFNO", JsonUtil.toJson(userList));
            editor.apply();
        } else {
            List<AccountSdkLoginSuccessBean> userList = JsonUtil.fromJsonList(loginStr, AccountSdkLoginSuccessBean.class);
            if (userList != null) {
                boolean hasSame = false;
                // uid is compared with ==. Every match is replaced by the new user at the front,
                // and the loop keeps scanning after each move.
                for (int i = 0; i < userList.size(); i++) {
                    if (user.getUid() == userList.get(i).getUid()) {
                        userList.remove(i);
                        userList.add(0, user);
                        hasSame = true;
                    }
                }
                // A new uid goes to the front. When eight are already stored, index 7 is dropped
                // first, so 8 entries plus a new user stays at 8.
                if (!hasSame) {
                    if (userList.size() == 8) {
                        userList.remove(7);
                    }
                    userList.add(0, user);
                }
                SharedPreferences.Editor editor = spf.edit();
                editor.putString("PREFERENCES_USER_IFNO", JsonUtil.toJson(userList));
                editor.apply();
            }
        }
    }

    /**
     * 通知账号信息列表改变
     * */
    public static void updateAccountList(String action, String index, String accountSdkLoginSuccessBeanJson) {
        // index is parsed with Integer.parseInt and used as a list position. It must be a valid
        // decimal index into the stored login list; a bad value throws here and nothing is
        // written.
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(index)) {
            return;
        }
        AccountSdkLog.debug("updateAccountList:" + action + " | " + index);
        SharedPreferences spf = AppContext.getInstance().getSharedPreferences("ACCOUNT_PERSISTENT_TABLE", Context.MODE_PRIVATE);
        String loginStr = spf.getString("PREFERENCES_USER_IFNO", "");
        // With no stored login list, no action runs and no event is posted.
        if (!TextUtils.isEmpty(loginStr)) {
            List<AccountSdkLoginSuccessBean> userList = JsonUtil.fromJsonList(loginStr, AccountSdkLoginSuccessBean.class);
            int position = Integer.parseInt(index);
            if ("switch".equals(action)) {
                // switch moves the chosen entry to the front; for example, index 2 in [A,B,C]
                // gives [C,A,B]. Its token fields are then copied into a connection bean.
                AccountSdkLoginSuccessBean item = userList.remove(position);
                userList.add(0, item);

                AccountSdkLoginConnectBean loginConnectBean = new AccountSdkLoginConnectBean();
                loginConnectBean.setAccess_token(item.getAccess_token());
                loginConnectBean.setExpires_at(item.getExpires_at());
                loginConnectBean.setRefresh_expires_at(item.getRefresh_expires_at());
                loginConnectBean.setRefresh_time(item.getRefresh_time());
                loginConnectBean.setRefresh_token(item.getRefresh_token());
                loginConnectBean.setPlatform(item.getPlatform());
                loginConnectBean.setClient_id(String.valueOf(item.getClient_id()));
                loginConnectBean.setIs_register(item.getIs_register());
                // 切换账号也更新存储的token
                AccountTokenStore.refreshAccessToken(loginConnectBean, AccountSdk.getHostClientId());

                // Both events are posted before the reordered list is saved below.
                EventBus.getDefault().post(new AccountSwitchEvent(loginConnectBean));
                EventBus.getDefault().post(new AccountListUpdateEvent(JsonUtil.toJson(item)));
            } else if ("remove".equals(action)) {
                // remove deletes by position and posts no event.
                userList.remove(position);
            } else if ("update".equals(action)) {
                if (!TextUtils.isEmpty(accountSdkLoginSuccessBeanJson)) {
                    try {
                        AccountSdkLoginSuccessBean account = JsonUtil
                                .fromJson(accountSdkLoginSuccessBeanJson, AccountSdkLoginSuccessBean.class);
                        for (int i = 0; i < userList.size(); i++) {
                            // update replaces only the first entry whose uid matches the parsed
                            // account. With no match the list is unchanged, and a parse failure is
                            // printed while the list is saved as it was.
                            if (account.getUid() == userList.get(i).getUid()) {
                                userList.set(i, account);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            AccountSdkLog.debug("updateAccountList updateAccount:" + userList.size());
            // Every action, including an unrecognised one, ends by rewriting the whole list.
            SharedPreferences.Editor editor = spf.edit();
            editor.putString("PREFERENCES_USER_IFNO", JsonUtil.toJson(userList));
            editor.apply();
        }
    }

}
