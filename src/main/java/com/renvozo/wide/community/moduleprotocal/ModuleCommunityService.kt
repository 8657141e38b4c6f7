/*
 * Implements the community module's protocol by sending each call to a screen or to the account
 * helpers. The goto methods start activities, checkLoginStatus and the token methods go through
 * AccountHelper, and initApplication starts the community module with the app's
 * FrameworkApplication.
 */
package com.renvozo.wide.community.moduleprotocal

import android.app.Activity
import android.content.Context
import com.renvozo.wide.framework.model.PublishParam
import com.renvozo.wide.community.ui.feed.FeedActivity
import com.renvozo.wide.community.ui.login.LoginActivity
import com.renvozo.wide.community.ui.welcome.WelcomeActivity
import com.renvozo.wide.framework.moduleprotocal.ModuleCommunityInterface
import unnamed.AccountHelper
import unnamed.CommunityApplication
import unnamed.FrameworkApplication
import unnamed.LogUtil
import unnamed.WebViewLauncher

/**
 * Routes the community module's protocol onto its screens.
 */
class ModuleCommunityService : ModuleCommunityInterface {

    override fun checkLoginStatus(context: Context?, toIntercept: Boolean): Boolean {
        val loggedIn = AccountHelper.isLogin()
        // The result is the state before the login screen opens: it stays false even when
        // LoginActivity starts.
        if (!loggedIn && toIntercept) LoginActivity.start(context!!)
        return loggedIn
    }

    override fun gotoCommunity(context: Context?) {
        // Every goto method except gotoWebviewActivity needs a non-null context, because !! throws
        // a NullPointerException otherwise.
        FeedActivity.start(context!!)
    }

    override fun gotoPublisher(context: Context?, params: PublishParam?) {
        FeedActivity.startPublish(context!!, params!!)
    }

    override fun gotoFeedActivity(context: Context?) {
        FeedActivity.start(context!!)
    }

    override fun gotoWebviewActivity(context: Context?, url: String?, title: String?, displayTitleBar: Boolean) {
        LogUtil.debug(TAG, "gotoWebviewActivity url=$url")
        // Unlike the other goto methods, this one passes the context on without a null check.
        WebViewLauncher.openWebView(context, url, title)
    }

    override fun gotoWelcomeActivity(context: Context?) {
        WelcomeActivity.start(context!!)
    }

    override fun obtainAccessToken(): String? = AccountHelper.getAccountToken()

    override fun onLoginTokenInvalid() {
        LogUtil.debug(TAG, "onLoginTokenInvalid")
        AccountHelper.logout()
    }

    override fun helloCommunity(activity: Activity?) {
        LogUtil.debug(TAG, "helloCommunity")
    }

    override fun initApplication(application: FrameworkApplication?) {
        // The application must not be null, because !! throws on null.
        CommunityApplication.initCommunity(application!!)
    }

    companion object {
        private const val TAG = "ModuleCommunityService"
    }
}
