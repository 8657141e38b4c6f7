/*
 * Handles incoming deep links and routes them. On resume it reads the intent's URI and finishes
 * right away unless the scheme is "wide". The "webview" host hands its url and title query values
 * to the community module's web view. Any other host returns to the last recorded activity when
 * the app already seems open, or else starts StartupActivity. Every handled path finishes this
 * activity.
 */
package com.renvozo.wide.ui.main

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.renvozo.wide.AppApplication
import com.renvozo.wide.framework.moduleprotocal.ModuleCommunityInterface
import unnamed.FrameworkActivity
import unnamed.LogUtil
import unnamed.ModuleManager

class SchemeActivity : FrameworkActivity() {
    /**
     * The link is read in onResume rather than onCreate, so the routing runs every time the
     * activity comes to the front.
     */
    override fun onResume() {
        super.onResume()
        val intent = intent
        val uri = intent.data
        if (uri == null) {
            finish()
            return
        }
        val scheme = uri.scheme
        val host = uri.host
        // The match is exact and case-sensitive, so "WIDE" is rejected; a null scheme also fails
        // and finishes.
        if (!TextUtils.equals(scheme, "wide")) {
            finish()
            return
        }
        LogUtil.info(TAG, "scheme url get = $uri")
        // A null or unknown host falls through to gotoMainActivity.
        when (host) {
            HOST_WEBVIEW -> {
                val url = getDecodedQueryParam(uri, PARAM_URL)
                val title = getDecodedQueryParam(uri, PARAM_TITLE)
                openWebView(url, title)
            }
            else  -> gotoMainActivity()
        }
    }

    /**
     * Returns true only when the topmost task's root activity is some other class, meaning the
     * task was started elsewhere; false when this activity is the root or no task info comes back.
     */
    private fun isAppOpened(): Boolean {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        //get activity name
        val activityName = this.javaClass.name
        //get topmost task
        val runningTaskInfoList = activityManager.getRunningTasks(1)
        if (runningTaskInfoList != null && runningTaskInfoList.size > 0) {
            val topActivityName = runningTaskInfoList[0].baseActivity!!
            val className = topActivityName.className
            //is same activity
            LogUtil.debug(TAG,
                "isAppOpened() called activityName = $activityName, className = $className")
            if (activityName != className) {
                //not same: opened
                return true
            }
        }
        return false
    }

    private fun openWebView(url: String?, title: String?) {
        val isAppOpened = isAppOpened()
        val lFrontActivityName = AppApplication.lastActivityName
        LogUtil.info(TAG,
            "openWebView() called url = $url, lFrontActivityName = $lFrontActivityName")
        ModuleManager.getInstance().get(ModuleCommunityInterface::class.java).gotoWebviewActivity(
            this, url, title, true)
        finish()
    }

    private fun gotoMainActivity() {
        val isAppOpened = isAppOpened()
        val lFrontActivityName = AppApplication.lastActivityName
        LogUtil.debug(TAG,
            "gotoMainActivity() called isAppOpened = $isAppOpened, lFrontActivityName = $lFrontActivityName")
        // If lastActivityName is null or empty, the app falls back to StartupActivity even when it
        // seems open.
        if (isAppOpened && !TextUtils.isEmpty(lFrontActivityName)) {
            startActivityByName(lFrontActivityName!!)
        } else {
            StartupActivity.start(this)
        }
        finish()
    }

    private fun startActivityByName(activityName: String) {
        try {
            val clazz = Class.forName(activityName)
            val intent = Intent(this, clazz)
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance and drops the activities above
            // it.
            val flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
            intent.addFlags(flags)
            startActivity(intent)
        } catch (e: ClassNotFoundException) {
            LogUtil.logThrowable(e)
        }

    }

    /**
     * For example, "?url=a%2Fb" yields "a/b", and a missing parameter yields null.
     */
    private fun getDecodedQueryParam(uri: Uri, param: String): String? {
        // getQueryParameter decodes the value once ('+' and %XX escapes).
        return uri.getQueryParameter(param)
    }

    companion object {
        private const val TAG = "SchemeActivity"
        private const val HOST_WEBVIEW = "webview"
        private const val PARAM_URL = "url"
        private const val PARAM_TITLE = "title"
    }
}
