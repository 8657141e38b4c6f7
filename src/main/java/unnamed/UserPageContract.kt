/*
 * Groups two interfaces for the user page: UserPageListener with refresh, loaded, load-more and
 * error callbacks, and UserPageViewModel2, which exposes user info, errors and works as LiveData
 * next to request, refresh and user id and name accessors.
 */
package unnamed

import android.arch.lifecycle.LiveData
import com.renvozo.wide.community.ui.userpage.mvvm.UserPageRepository
import com.renvozo.wide.framework.db.entity.ErrorMsg
import com.renvozo.wide.framework.db.entity.userpage.UserInfo

class UserPageContract {
    interface UserPageListener{
        fun onRefresh()
        fun onUserLoaded(uid: String)
        fun onLoadMore()
        fun onError()
    }

    interface UserPageViewModel2 {

        fun observeUserInfo(uid: String?): LiveData<UserInfo>

        fun observeError(): LiveData<ErrorMsg>

        fun requestUserInfo(uid: String?)

        fun refresh()

        fun getUserId(): String?
        fun setUserId(uid: String?)

        fun getUserName(): String?
        fun setUserName(name: String)

        fun observeUserWorks(): LiveData<UserPageRepository.UserWorksWrapper>
    }
}
