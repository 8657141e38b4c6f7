/*
 * Contract keyed by Modular.MODULE_COMMUNITY through ServiceName; callers pass nullable contexts
 * to check login, open community screens, obtain an access token and initialise the module with
 * the application.
 */
package com.renvozo.wide.framework.moduleprotocal

import android.app.Activity
import android.content.Context

import com.renvozo.wide.framework.model.PublishParam

import unnamed.ServiceName
import unnamed.FrameworkApplication

@ServiceName(Modular.MODULE_COMMUNITY)
interface ModuleCommunityInterface {

    fun checkLoginStatus(context: Context?, toIntercept: Boolean): Boolean

    fun gotoCommunity(context: Context?)

    fun gotoPublisher(context: Context?, params: PublishParam?)

    fun gotoFeedActivity(context: Context?)

    fun gotoWebviewActivity(context: Context?, url: String?, title: String?, displayTitleBar: Boolean)

    fun gotoWelcomeActivity(context: Context?)

    fun obtainAccessToken(): String?

    fun onLoginTokenInvalid()

    fun helloCommunity(activity: Activity?)

    /**
     * Takes a nullable application, unlike the video-tool contract's initApplication.
     */
    fun initApplication(application: FrameworkApplication?)
}
