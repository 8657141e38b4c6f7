package unnamed

import android.arch.lifecycle.LiveData
import com.renvozo.wide.framework.db.entity.userpage.UserInfo

/**
 * The single-user lookup returns null when the uid has no row. The LiveData variant lets callers
 * observe changes.
 */
interface UserInfoDao {
    fun insertUserInfo(userInfo: UserInfo)

    fun getUserInfo(userId: Long): UserInfo?

    fun observeUserInfo(userId: Long): LiveData<UserInfo>
}
