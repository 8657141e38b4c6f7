/*
 * Forwards user-profile edits from the UI to a repository, keeping no data of its own.
 * updateUserInfo hands the repository a UserInfo and returns its LiveData. The setters forward one
 * field each, commit calls submitUserInfo, and errors come back through the repository's ErrorMsg
 * LiveData.
 */
package com.renvozo.wide.community.ui.userinfo.mvvm

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import com.renvozo.wide.framework.db.entity.ErrorMsg
import com.renvozo.wide.framework.db.entity.userpage.Location
import com.renvozo.wide.framework.db.entity.userpage.UserInfo

import unnamed.UserInfoViewModel2 as UserInfoRepository

/**
 * The repository comes in through the constructor, so the factory below decides which instance
 * backs each view model.
 */
class UserInfoViewModel(app: Application, private val repository: UserInfoRepository) : AndroidViewModel(app) {
    fun updateUserInfo(userInfo: UserInfo): LiveData<UserInfo> {
        return repository.initUserInfo(userInfo)
    }

    fun uploadPicture(picPath: String) {
        repository.uploadAvatar(picPath)
    }

    fun setGender(gender: String) {
        repository.updateGender(gender)
    }

    fun setBirthday(birthday: String) {
        repository.updateBirthday(birthday)
    }

    fun setLocation(location: Location) {
        repository.updateLocation(location)
    }

    fun commit() {
        repository.submitUserInfo()
    }

    /**
     * Converts the CharSequence to a String before forwarding, so the repository never holds the
     * caller's CharSequence, which may be mutable.
     */
    fun setNickname(text: CharSequence) {
        repository.updateNickname(text.toString())
    }

    fun getErrorMsg(): LiveData<ErrorMsg> {
        return repository.getErrorMsg()
    }

    // Creates the view model with a fresh repository instance.
    class ViewModelFactory(private val application: Application) : ViewModelProvider.Factory {

        /**
         * The cast is unchecked: whatever modelClass is asked for, this factory builds a
         * UserInfoViewModel.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return UserInfoViewModel(application, UserInfoRepository()) as T
        }
    }

}
