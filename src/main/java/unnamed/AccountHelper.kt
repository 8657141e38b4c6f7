/*
 * Wraps the MTAccount SDK. init configures it from AppConfigure. The query methods read login
 * state, token, uid and nickname from it and log each value. logout and syncAccessToken keep
 * ApiManager's token matched to the account. The one-line members at the end only delegate to
 * these methods.
 */
package unnamed

import android.text.TextUtils

import com.renvozo.library.account.open.MTAccount

import org.json.JSONObject

object AccountHelper {

fun init() {
    MTAccount.init(AppContext.getApplication(), AppConfigure.instance.channelId)
    MTAccount.setDebugMode(AppConfigure.isAlphaChannelEnabled)
    // Only apiHostType 1 or 2 passes through as the environment; any other value leaves it at 0.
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
    MTAccount.setEnvironment(apiType)
}

fun isLogin(): Boolean {
    var ret = MTAccount.isLogin()
    LogUtil.debug("account", "isAccountLogined:{$ret} ")
    return ret
}

fun getAccountToken(): String {
    val ret = MTAccount.getAccessToken2()
    LogUtil.debug("account", "getAccountToken: $ret")
    return ret
}

fun getAccountUid(): String {
    val ret = MTAccount.getIdEx()
    LogUtil.debug("account", "getAccountUidForCurrent: $ret")
    return ret
}

fun logout() {
    MTAccount.logout()
    ApiManager.instance.setAccessToken("")
}

// 保证网络请求与账户同步
fun syncAccessToken() {
    ApiManager.instance.setAccessToken(getAccountToken())
}

fun isCurrentUser(userId: String?): Boolean {
    // A null or empty userId never matches, even when the account uid is itself empty.
    return !TextUtils.isEmpty(userId) && userId == getAccountUid()
}

fun getNickname(): String {
    val user = MTAccount.getUserEx()
    val userName = MTAccount.getSuggestedInfoEx()
    LogUtil.debug("account", "getAccountUserInfo() called [$user], [$userName]")
    // The nickname is the screen_name field of the user JSON; it is empty when there is no user
    // JSON or the field is absent.
    if (!TextUtils.isEmpty(user)) {
        val userObj = JSONObject(user)
        return userObj.optString("screen_name")
    }
    return ""
}

fun isLoggedIn() = isLogin()

val token: String get() = getAccountToken()

fun getUid() = getAccountUid()

@get:JvmName("uid") val uid: String get() = getAccountUid()

fun currentUid() = getAccountUid()

fun getCurrentUid() = getAccountUid()

fun getUserId() = getAccountUid()

fun getDefaultNickname() = getNickname()

fun clearAccount() = logout()
}
