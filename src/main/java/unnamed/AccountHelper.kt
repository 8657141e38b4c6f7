package unnamed

import android.text.TextUtils

import com.renvozo.library.account.open.MTAccount

import org.json.JSONObject

fun initAccount() {
    MTAccount.a(AppContext.getApplication(), AppConfigure.instance.channelId)
    MTAccount.a(AppConfigure.isAlphaChannelEnabled)
    // Host types other than 1 and 2 fall back to 0.
    var apiType: Int = 0
    when (AppConfigure.instance.apiHostType) {
        1 -> {
            apiType = 1
        }
        2 -> {
            apiType = 2
        }
        else -> {
        }
    }
    MTAccount.a(apiType)
}

fun isLogin(): Boolean {
    var ret = MTAccount.i()
    LogUtil.debug("account", "isAccountLogined:{$ret} ")
    return ret
}

/**
 * The token is written to the debug log.
 */
fun getAccountToken(): String {
    val ret = MTAccount.a()
    LogUtil.debug("account", "getAccountToken: $ret")
    return ret
}

fun getAccountUid(): String {
    val ret = MTAccount.g()
    LogUtil.debug("account", "getAccountUidForCurrent: $ret")
    return ret
}

/**
 * Clears the network token too, so later requests carry none.
 */
fun logout() {
    MTAccount.h()
    ApiManager.instance.setAccessToken("")
}

// 保证网络请求与账户同步
fun syncAccessToken() {
    ApiManager.instance.setAccessToken(getAccountToken())
}

/**
 * An empty or null id never matches, even when no uid is present.
 */
fun isCurrentUser(userId: String?): Boolean {
    return !TextUtils.isEmpty(userId) && userId == getAccountUid()
}

/**
 * Reads screen_name from the user JSON; an empty or missing value gives "". Malformed JSON throws.
 */
fun getAccountUserName(): String {
    val user = MTAccount.e()
    val userName = MTAccount.f()
    LogUtil.debug("account", "getAccountUserInfo() called [$user], [$userName]")
    if (!TextUtils.isEmpty(user)) {
        val userObj = JSONObject(user)
        return userObj.optString("screen_name")
    }
    return ""
}
