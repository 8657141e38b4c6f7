/*
 * Shows the settings screen, with its version label and cache size. Its rows handle logout, cache
 * clearing, feedback, the legal page and, on the alpha channel only, a developer screen. The cache
 * size is read from preferences at once and then recomputed on an io thread by walking the base
 * directory; clearing walks the same tree but deletes files instead. Both walks share
 * traverseFolder and the excludeCacheDirs list, so the webH5 and resource directories are never
 * counted or deleted. Both subscriptions are held in fields and disposed in onDestroy, and a clear
 * cancels any size walk still running.
 */
package com.renvozo.wide.community.ui.setting

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renvozo.wide.community.ui.feed.FeedActivity
import com.renvozo.wide.community.ui.feedback.FeedbackActivity
import com.renvozo.wide.framework.moduleprotocal.ModuleAppInterface
import com.renvozo.wide.framework.widget.LetterSpacingTextView
import java.io.File
import unnamed.AccountHelper
import unnamed.AlertDialogBuilder
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.AppConfigure
import unnamed.AppUtils
import io.reactivex.Completable
import io.reactivex.functions.Consumer
import io.reactivex.disposables.Disposable
import unnamed.FileCheckUtil
import io.reactivex.functions.Function
import unnamed.FrameworkActivity
import io.reactivex.schedulers.Schedulers
import unnamed.LoadingDonView
import unnamed.LogUtil
import unnamed.ModuleManager
import io.reactivex.Observable
import unnamed.PathUtil
import unnamed.PrefsUtils
import unnamed.R
import unnamed.WebViewLauncher

class SettingActivity : FrameworkActivity(), View.OnClickListener {
    companion object {
        /**
         * Callers must pass an Activity, because the context is cast to Activity to apply the
         * slide-in transition after this screen starts.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
            (context as Activity).overridePendingTransition(R.anim.push_bottom_in_framework, 0)
        }
    }

    /**
     * This size walk is started by setupCacheSize; clearCache disposes it so that a late result
     * cannot overwrite the zero that clearCache stores.
     */
    private var sizeSubscription: Disposable? = null
    private var clearSubscription: Disposable? = null
    /**
     * Both dialogs are built lazily on first use and reused on later clicks.
     */
    private var clearingDialog: AlertDialogBuilder? = null
    private var logoutDialog: AlertDialogBuilder? = null
    /**
     * Absolute paths that traverseFolder skips, together with everything beneath them.
     */
    private lateinit var excludeCacheDirs: ArrayList<String>
    /**
     * Byte total that traverseFolder adds to during size walks; it is written on the io thread and
     * read back in the same map step.
     */
    private var traverseCacheSize: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_setting_community)
        excludeCacheDirs = ArrayList()

        excludeCacheDirs.add(PathUtil.getFilesSubDir("webH5").absolutePath)
        excludeCacheDirs.add(PathUtil.getResourceDir().absolutePath)

        this.findViewById<ImageView>(R.id.iv_setting_back_community)!!
            .setOnClickListener(this)
        this.findViewById<TextView>(R.id.tv_setting_logout_community)!!
            .setOnClickListener(this)

        this.findViewById<LetterSpacingTextView>(R.id.tv_version_title_setting_community)!!
            .setOnClickListener(this)
        this.findViewById<LetterSpacingTextView>(R.id.tv_clear_cache_title_setting_community)!!
            .setOnClickListener(this)
        this.findViewById<LetterSpacingTextView>(R.id.tv_feedback_title_setting_community)!!
            .setOnClickListener(this)
        this.findViewById<LetterSpacingTextView>(R.id.tv_protocol_title_setting_community)!!
            .setOnClickListener(this)

        val versionValue: TextView =
            this.findViewById<TextView>(R.id.tv_version_value_setting_community)!!
        versionValue.text = getVersionName()

        // This must follow the excludeCacheDirs setup above, because the size walk reads that
        // list.
        setupCacheSize()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This is applied after the back handling so the screen leaves with the slide-down
        // animation.
        this.overridePendingTransition(0, R.anim.push_bottom_out_framework)
    }


    override fun onClick(v: View?) {
        // Rapid repeated taps are dropped before any action runs.
        if (isFastClick()) {
            return
        }

        when (v!!.id) {
            R.id.iv_setting_back_community -> closeWithAnimation()

            R.id.tv_setting_logout_community -> logout()

            R.id.tv_clear_cache_title_setting_community -> clearCache()

            R.id.tv_feedback_title_setting_community -> openFeedback()

            R.id.tv_protocol_title_setting_community -> openProtocol()

            R.id.tv_version_title_setting_community -> {
                // Outside the alpha channel, the version row does nothing.
                if (AppConfigure.isAlphaChannel) {
                    ModuleManager.getInstance()
                        .get(ModuleAppInterface::class.java)
                        .gotoDeveloperActivity(this@SettingActivity)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing both walks keeps their main-thread callbacks from touching the views of a
        // destroyed screen.
        sizeSubscription?.let {
            it.dispose()
        }
        clearSubscription?.let {
            it.dispose()
        }
        LogUtil.debug("SettingActivity", "onDestroy->")
    }

    private fun logout() {
        if (logoutDialog == null) {
            logoutDialog = AlertDialogBuilder.Builder(this@SettingActivity)
                .setType(5)
                .setStyle(R.style.DonStyle)
                .setDimAmount(0.3f)
                .setEnterAnim(R.anim.push_bottom_in_framework)
                .setExitAnim(R.anim.push_bottom_out_framework)
                .setConfirmAction(Runnable {
                    // On confirm, this signs out, starts the message wipe in the background, opens
                    // the feed screen and closes this one.
                    AccountHelper.logout()
                    // Its Disposable is not kept, so onDestroy after finish() does not cancel the
                    // wipe.
                    clearDatabaseAsync()
                    FeedActivity.start(this@SettingActivity, true)
                    finish()
                })
                .setMessage(R.string.confirm_logout_setting_community)
                .build()
        }

        // This keeps the reused dialog from being shown twice.
        if (!logoutDialog!!.isShowing()) {
            logoutDialog!!.show()
        }
    }

    private fun clearCache() {
        val ivCacheValue =
            this.findViewById<TextView>(R.id.tv_clear_cache_value_setting_community)!!

        // A size of 0 bytes renders as "0MB" in showCacheSize, so a row already at zero skips the
        // clear; the check reads the displayed text, not the stored value.
        if (ivCacheValue.text == "0MB") {
            return
        }

        if (clearingDialog == null) {
            // A non-cancelable loading dialog that stays up until the delete walk succeeds or
            // fails.
            clearingDialog = AlertDialogBuilder.Builder(this@SettingActivity)
                .setType(6)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setDimAmount(0.0f)
                .setContent(LoadingDonView(this, R.string.clearing_setting_community))
                .build()
        }
        clearingDialog?.show()

        // 取消掉计算清理前大小的任务
        sizeSubscription?.let {
            // An unfinished size walk is stopped because its subscriber would otherwise store and
            // show the pre-clear total after this clear reports zero.
            if (!it.isDisposed) {
                LogUtil.debug("SettingActivity", "clearCache called but size is calculating, force stop")
                it.dispose()
            }
        }

        // Runs traverseFolder with checkSize false on an io thread, deleting each file under the
        // base directory outside the excluded paths; directories themselves are left in place.
        clearSubscription = Observable.just(PathUtil.getBaseDir())
            .map(Function {

                traverseFolder(it, false)

            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {

                // On success, the stored and displayed sizes are both reset to zero without a new
                // walk.
                PrefsUtils.putLong("SettingActivity", "key_for_cache_size", 0L)
                this@SettingActivity.showCacheSize(0L)
                clearingDialog?.dismiss()

            }, Consumer {

                // On failure, the dialog closes but the shown size stays unchanged.
                LogUtil.debug("SettingActivity", "clearCache->onError:${it.message}")
                clearingDialog?.dismiss()
            })
    }

    private fun openFeedback() {
        FeedbackActivity.start(this, this.window)
    }

    private fun openProtocol() {
        WebViewLauncher.openWebView(
            this,
            AppConfigure.legalUrl,
            this.resources.getString(R.string.protocol_policy_community)
        )
    }

    private fun closeWithAnimation() {
        // finish() comes first so that the exit transition applies to this closing screen.
        finish()
        this.overridePendingTransition(0, R.anim.push_bottom_out_framework)
    }

    private fun getVersionName(): String {
        var versionName = AppUtils.getVersionName()
        // Alpha-channel builds append a fixed suffix to the version name.
        if (AppConfigure.isAlphaChannel) {
            versionName += "_20180723112623"
        }
        return versionName
    }

    private fun setupCacheSize() {

        // The last stored size is shown at once, or zero if none is stored, so the row has a value
        // while the walk runs.
        showCacheSize(PrefsUtils.getLong("SettingActivity", "key_for_cache_size", 0L))

        this.sizeSubscription = Observable.just(PathUtil.getBaseDir())
            .map(Function {
                traverseFolder(it)
                LogUtil.debug("SettingActivity", "setupCacheSize called RootPath:${it.absolutePath} size:${traverseCacheSize}")
                traverseCacheSize
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // The size is stored so the next visit can show it immediately.
                PrefsUtils.putLong("SettingActivity", "key_for_cache_size", it)
                showCacheSize(it)
            }, Consumer {
                LogUtil.debug("SettingActivity", "setupCacheSize->onError:${it.message}")
            })
    }



    @SuppressLint("SetTextI18n")
    private fun showCacheSize(cacheSize: Long) {
        // Converts bytes to megabytes with one decimal: 1572864 bytes gives "1.5", and 1048576
        // gives "1.0", trimmed below to "1" for "1MB"; 0 bytes ends as "0MB".
        var cacheSizeValue = "%.1f".format(cacheSize / 1024f / 1024f)

        if (cacheSizeValue.endsWith(".0")) {
            cacheSizeValue = cacheSizeValue.removeSuffix(".0")
        }
        val ivCacheValue =
            this.findViewById<TextView>(R.id.tv_clear_cache_value_setting_community)!!

        ivCacheValue.text = "${cacheSizeValue}MB"
    }

    /**
     * A recursive walk: with checkSize true it adds file lengths to traverseCacheSize, and with
     * false it deletes each file through FileCheckUtil.delete; nonexistent paths are skipped.
     */
    private fun traverseFolder(fileDir: File, checkSize: Boolean = true) {
        if (fileDir.exists()) {
            // A path is skipped when it equals an excluded directory or begins with one, which
            // prunes the whole subtree at that point.
            if (!excludeCacheDirs.any { fileDir.absolutePath == it || fileDir.absolutePath.startsWith(it) }) {
                if (fileDir.isDirectory) {
                    for (file in fileDir.listFiles()) {
                        traverseFolder(file, checkSize)
                    }
                } else {
                    if (checkSize) {
                        traverseCacheSize += fileDir.length()
                        LogUtil.debug("SettingActivity", "traverseFolder called path:${fileDir.absolutePath} length:${fileDir.length()}  mTraverseCacheSize:${traverseCacheSize}")

                    } else {
                        // The delete result is only logged; a failed delete neither stops the walk
                        // nor raises an error.
                        var result = FileCheckUtil.delete(fileDir)
                        LogUtil.debug("SettingActivity", "traverseFolder called path:${fileDir.absolutePath} result:${result}")
                    }
                }
            }
        }
    }

    private fun clearDatabaseAsync(){
        // Runs DatabaseClearAction on an io thread and ignores its completion through EmptyAction.
        Completable.create(DatabaseClearAction)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(EmptyAction)
    }
}
