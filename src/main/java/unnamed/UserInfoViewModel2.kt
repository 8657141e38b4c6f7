/*
 * Keeps an editable copy of a user's profile in LiveData and sends it to the account SDK and then
 * to the community server. initUserInfo must come first, because every update method works on the
 * current LiveData value and does nothing while that value is absent. Each edit builds a new
 * UserInfo with one field replaced and posts it, so observers always receive whole profiles.
 * submitUserInfo checks the nickname and hands the profile to MTAccount. If the SDK accepts it,
 * the community update API is called, and after that succeeds the profile is stored in the local
 * database on an IO thread.
 */
package unnamed

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.renvozo.library.account.open.MTAccount
import com.renvozo.wide.framework.db.WideDatabase
import com.renvozo.wide.framework.db.entity.ErrorMsg
import com.renvozo.wide.framework.db.entity.userpage.Location
import com.renvozo.wide.framework.db.entity.userpage.UserInfo
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.util.regex.Pattern
import unnamed.R.string as StringRes2

class UserInfoViewModel2 {

    private val mUserPageApi: UserPageApi by lazy {
        CommunityApiHelper.instance.mUserPageApi
    }

    /**
     * Both are created lazily. errorLiveData is created only by getErrorMsg, so any error posted
     * before that call is dropped by the ?. calls.
     */
    private var userInfoLiveData: MutableLiveData<UserInfo>? = null
    private var errorLiveData: MutableLiveData<ErrorMsg>? = null

    fun getErrorMsg(): LiveData<ErrorMsg> {
        if (errorLiveData == null) {
            errorLiveData = MutableLiveData()
        }
        return errorLiveData!!
    }

    fun initUserInfo(user: UserInfo): LiveData<UserInfo> {
        // Creates and seeds the LiveData only on the first call; later calls (the activity created
        // again around the same view model) get the existing one, with the edits made so far.
        userInfoLiveData ?: MutableLiveData<UserInfo>().apply {
            userInfoLiveData = this
        }.apply {
            // postValue delivers later on the main thread, so value is still null right after this
            // returns, and an update call made at once does nothing.
            postValue(user)
        }
        return userInfoLiveData!!
    }

    fun uploadAvatar(picPath: String) {
        // On success, the URL passed back replaces only the avatar. If no profile value exists
        // yet, nothing is posted.
        MTAccount.fetchUserInfo(picPath, object : MTAccount.TokenCallback() {
            override fun onSuccess(avatarUrl: String?) {
                userInfoLiveData?.value?.run {
                    userInfoLiveData?.postValue(UserInfo(uid,
                            nickname,
                            avatarUrl, gender, birthday, location))

                }
            }

            override fun onException(e: Exception?) {
                // A null exception is neither logged nor reported.
                e?.let {
                    LogUtil.logThrowable("UserInfoActivity uploadAvatar", it)
                    errorLiveData?.postValue(RequestHelper.toErrorMsg(e))
                }
            }

            override fun onFailure(code: Int, message: String?) {
                val msg = ErrorMsg()
                msg.code = code
                msg.msg = message
                errorLiveData?.postValue(msg)
            }

        })
    }

    fun updateNickname(nickname: String) {
        var newName = nickname
        userInfoLiveData?.run {
            value?.let {
                // An unchanged name returns at once, with no toast and no repost.
                if (newName == it.nickname) {
                    return@run
                }

                // Example: "a b@c" contains a space and an @, so one toast is shown and the name
                // becomes "abc".
                val matcher = Pattern.compile("[@#:： ]").matcher(newName)
                if (matcher.find()) {
                    ToastUtils.show(StringRes2.nickname_contains_unsupport_char_community)
                    newName = matcher.replaceAll("")
                }
                // Length is checked after stripping and counts UTF-16 units. A 25-character name
                // is cut to its first 20 with a toast, so a single edit can show two toasts.
                if (newName.length > 20) {
                    ToastUtils.show(StringRes2.nickname_length_too_long_community)
                    newName = newName.take(20)
                }

                postValue(UserInfo(it.uid, newName, it.avatar, it.gender, it.birthday, it.location))
            }
        }
    }

    /**
     * Gender is stored exactly as given; submitUserInfo maps it to "m" or "f" only when sending.
     */
    fun updateGender(gender: String) {
        userInfoLiveData?.run {
            value?.let {
                postValue(UserInfo(it.uid, it.nickname, it.avatar, gender, it.birthday, it.location))
            }
        }
    }

    fun updateBirthday(birthday: String) {
        userInfoLiveData?.run {
            value?.let {
                postValue(UserInfo(it.uid, it.nickname, it.avatar, it.gender, birthday, it.location))
            }
        }
    }

    fun updateLocation(location: Location) {
        userInfoLiveData?.run {
            value?.let {
                postValue(UserInfo(it.uid, it.nickname, it.avatar, it.gender, it.birthday, location))
            }
        }
    }

    fun submitUserInfo() {
        userInfoLiveData?.run {
            // Because run and let are inline, the returns below exit submitUserInfo itself. An
            // empty nickname therefore stops everything before any network call.
            value?.let { user ->
                if (user.nickname.isEmpty()) {
                    ToastUtils.show(StringRes2.please_input_nickname_community)
                    return
                }

                // A nickname made of digits only is rejected
                val isAllDigits = Pattern.compile("[0-9]*").matcher(user.nickname).matches()
                // The empty case was already caught above. Example: "123" is rejected, while
                // "a123" passes.
                if (isAllDigits) {
                    ToastUtils.show(StringRes2.nickname_contains_unsupport_char_community)
                    return
                }

                // Place names are mapped to the account SDK's numeric ids
                val province = MTAccount.getPlaceIdByName(AppContext.getApplication(), user.location?.province)
                val city = MTAccount.getPlaceIdByName(AppContext.getApplication(), user.location?.city)
                val userInfo = MTAccount.UserInfo()

                userInfo.screen_name = user.nickname
                userInfo.birthday = user.birthday
                // Any gender other than "m", including null, is sent as "f".
                userInfo.gender = if (user.gender == "m") {
                    "m"
                } else {
                    "f"
                }
                userInfo.country = "100000"
                userInfo.province = province.toString()
                userInfo.city = city.toString()

                // The server update starts only after the SDK accepts the profile. A failure here
                // leaves the community server and the local database unchanged, and the error goes
                // to errorLiveData.
                MTAccount.updateUserInfo(userInfo, object : MTAccount.UserInfoCallback() {
                    override fun onSuccess(result: String?) {
                        sendUpdateRequest()
                    }

                    override fun onException(e: Exception) {
                        val msg = RequestHelper.toErrorMsg(e)
                        errorLiveData?.postValue(msg)
                        e?.let { LogUtil.logThrowable("UserInfoActivity updateUserInfo", it) }
                    }

                    override fun onFailure(code: Int, message: String?) {
                        val msg = ErrorMsg()
                        msg.code = code
                        msg.msg = message
                        errorLiveData?.postValue(msg)
                    }

                })
            }
        }
    }

    private fun sendUpdateRequest() {
        // On success, the profile is read at that moment, written to the database, and confirmed
        // with a toast.
        RequestHelper.subscribeUi(mUserPageApi.updateUser(), object : ResponseHandler<Unit> {
            override fun onSuccess(result: Unit) {
                ToastUtils.show(ResourceUtils.getString(StringRes2.update_success_userinfo_community))
                userInfoLiveData?.value?.let {
                    saveUserInfo(it)
                }
            }

            override fun onError(errorMsg: ErrorMsg) {
                errorLiveData?.postValue(errorMsg)
            }

            override fun onEmpty() {
            }

        })
    }


    /**
     * Runs the insert on an IO thread and subscribes with no handlers. The call returns at once,
     * and nothing here observes whether the insert worked.
     */
    fun saveUserInfo(user: UserInfo) {
        Completable.create {
            WideDatabase.getInstance().getDownloadDao().insertUserInfo(user)
            it.onComplete()
        }
                .subscribeOn(Schedulers.io())
                .subscribe()
    }

}
