package com.renvozo.wide.community.moduleprotocal

import android.app.Activity
import android.content.Context
import com.renvozo.wide.framework.model.PublishParam
import com.renvozo.wide.community.ui.welcome.WelcomeActivity
import com.renvozo.wide.framework.moduleprotocal.ModuleCommunityInterface
import unnamed.AccountHelper
import unnamed.CommunityApplication
import unnamed.FrameworkApplication
import unnamed.LogUtil
import unnamed.WebViewLauncher

/**
 * Routes the community module's protocol onto its screens. Each member reaches its screen once
 * that screen is in the build; until then it only logs the request.
 */
class ModuleCommunityService : ModuleCommunityInterface {

    override fun checkLoginStatus(context: Context?, toIntercept: Boolean): Boolean {
        LogUtil.debug(TAG, "checkLoginStatus toIntercept=$toIntercept")
        return AccountHelper.isLogin()
    }

    override fun gotoCommunity(context: Context?) {
        LogUtil.debug(TAG, "gotoCommunity")
    }

    override fun gotoPublisher(context: Context?, params: PublishParam?) {
        LogUtil.debug(TAG, "gotoPublisher")
    }

    override fun gotoFeedActivity(context: Context?) {
        LogUtil.debug(TAG, "gotoFeedActivity")
    }

    override fun gotoWebviewActivity(context: Context?, url: String?, title: String?, displayTitleBar: Boolean) {
        LogUtil.debug(TAG, "gotoWebviewActivity url=$url")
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
        CommunityApplication.initCommunity(application!!)
    }

    companion object {
        private const val TAG = "ModuleCommunityService"
    }
}
