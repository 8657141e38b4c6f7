/*
 * Declares the click actions of a user info screen; each receives the clicked view, which may be
 * null.
 */
package unnamed

import android.view.View

class UserInfoContract {

    interface UserInfoActions {
        fun selectAvatar(v: View?)
        fun selectGender(v: View?)
        fun selectBirthday(v: View?)
        fun selectAdress(v: View?)
        fun updateUserInfo(v: View?)
    }

}
