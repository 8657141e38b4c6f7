/*
 * Shows the startup layout for one second, then opens the welcome screen or the community screen
 * through the community module and closes itself. A delayed runnable on a Handler does the
 * routing. onDestroy clears that runnable.
 */
package com.renvozo.wide.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.renvozo.wide.R
import com.renvozo.wide.framework.moduleprotocal.ModuleCommunityInterface
import unnamed.AppConfigure
import unnamed.FrameworkActivity
import unnamed.LogUtil
import unnamed.ModuleManager

/**
 * 启动页
 *
 */
class StartupActivity : FrameworkActivity() {
    private val handler = Handler()

    companion object{
        private const val TAG = "StartupActivity"

        /**
         * 启动 StartupActivity
         *
         * @param c 上下文对象
         */
        fun start(c: Context) {
            val intent = Intent(c, StartupActivity::class.java)
            c.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launcher intent that reaches a non-root instance means the app's task is already
        // running, so this copy closes and the existing task comes forward.
        if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN == intent.action) {
            LogUtil.info(TAG, "onCreate called but ！isTaskRoot so just finish！")
            finish()
            return
        }

        setContentView(R.layout.activity_startup)

        // AppConfigure.isWelcomeShown picks the target. Calling finish afterwards keeps Back from
        // returning here.
        handler.postDelayed({
            if (AppConfigure.isWelcomeShown) {
                ModuleManager.getInstance().get(ModuleCommunityInterface::class.java).gotoCommunity(this)
            } else {
                ModuleManager.getInstance().get(ModuleCommunityInterface::class.java).gotoWelcomeActivity(this)
            }
            finish()
        }, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the pending runnable stops navigation from firing after the activity is gone.
        handler.removeCallbacksAndMessages(null)
    }
}
