/*
 * Plays a looping background video behind buttons that start QQ, WeChat or Weibo sign-in through
 * the social platform SDK, then hands the token it gets to the account SDK and reacts to that
 * SDK's EventBus events. A click checks that the app is installed, records the platform in action,
 * attaches the shared WeakPlatformListener and calls login. The platform answers through onStatus,
 * which reads the token or code from the matching session and calls MTAccount.login. The account
 * SDK then posts TransActivityCreatedEvent, which shows the loading dialog, and later a success,
 * failure or jump event, each of which finishes the event's activity and dismisses the dialog;
 * success and jump also close this screen. action is saved across recreation so the listener can
 * be reattached, and exitLogin waits until onResume if the screen is paused.
 */
package com.renvozo.wide.community.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.renvozo.libmtsns.SinaWeibo.PlatformSinaWeibo
import com.renvozo.libmtsns.SinaWeibo.PlatformWeiboSSOShare
import com.renvozo.libmtsns.Tencent.PlatformTencent
import com.renvozo.libmtsns.Weixin.PlatformWeixin
import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.avplayer.render.TextureRenderView

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.ThreadMode

import unnamed.AccountHelper
import unnamed.AppInstallChecker
import unnamed.AppSessionCleaner
import unnamed.AvPlayer as AVPlayer
import unnamed.FrameworkActivity
import unnamed.AlertDialogBuilder
import org.greenrobot.eventbus.EventBus
import unnamed.LoginJumpEvent
import unnamed.LoginSuccessEvent
import unnamed.LogUtil
import unnamed.PathUtil
import unnamed.PlatformBase
import unnamed.PlatformListener
import unnamed.QqSession
import unnamed.R
import unnamed.SnsResult
import org.greenrobot.eventbus.Subscribe
import unnamed.ThirdAuthFailedEvent
import unnamed.ToastUtils as ToastUtil
import unnamed.TransActivityCloseEvent
import unnamed.TransActivityCreatedEvent
import unnamed.WeiboSession
import unnamed.WeixinSession

class LoginActivity : FrameworkActivity(), View.OnClickListener {

    /**
     * Built by initPlayer at the end of onCreate; onStart, onStop and onDestroy all use it, so it
     * must exist before onStart runs.
     */
    private lateinit var mPlayer: AVPlayer
    /**
     * One instance serves all three platforms, because onStatus tells them apart by class name.
     */
    private val platformListener: PlatformListener = WeakPlatformListener(this)

    // 1: WeChat, 2: QQ, 3: Weibo
    private var action: Int = 0

    /**
     * Stays null until the first TransActivityCreatedEvent. Each later event builds a new dialog
     * and overwrites this reference.
     */
    private var loadingDialog: AlertDialogBuilder? = null

    /**
     * Set by exitLogin when the activity is paused; onResume reads it to finish the screen once
     * the user is back.
     */
    private var finishOnResume = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.debug(TAG, "onCreate: ")
        setContentView(R.layout.activity_login_community)

        // Must be registered before any account event can arrive; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this)

        // After recreation, the saved action picks the platform instance from AppSessionCleaner
        // and reattaches this instance's listener to it. A value of 0 or any unknown value
        // attaches nothing.
        savedInstanceState?.let {
            action = it.getInt(KEY_ACTION, 0)
            when (action) {
                1 -> AppSessionCleaner.getPlatform(this, PlatformWeixin::class.java)
                2 -> AppSessionCleaner.getPlatform(this, PlatformTencent::class.java)
                3 -> AppSessionCleaner.getPlatform(this, PlatformSinaWeibo::class.java)
                else -> null
            }?.setListener(platformListener)
        }

        findViewById<TextView>(R.id.tv_title_login_community)!!.typeface = PathUtil.getTypeface()
        findViewById<TextView>(R.id.tv_subtitle_login_community)!!.typeface = PathUtil.getTypeface()

        findViewById<ImageView>(R.id.iv_close_login_community)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_qq_login_community)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_wechat_login_community)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_sina_login_community)!!.setOnClickListener(this)

        // Must run last in onCreate, after setContentView, because it looks up the render view and
        // cover image.
        initPlayer()
    }

    override fun onStart() {
        super.onStart()
        // The source is set again on every start because onStop resets the player.
        mPlayer.setDataSource(AVPlayer.toAssetUri("login_bg_community.mp4"))
        mPlayer.start()
    }

    override fun onStop() {
        super.onStop()
        // Resetting stops playback, and showing the cover again hides the blank surface until
        // onVideoFirstFrame hides the cover on the next start.
        mPlayer.resetForPlay(false)
        findViewById<ImageView>(R.id.iv_login_cover_community)!!.visibility = View.VISIBLE
    }

    //region onClick
    override fun onClick(v: View?) {
        // Clicks that isFastClick rejects are dropped, so a double tap cannot start two logins.
        if (!isFastClick()) {
            when (v?.id) {
                R.id.iv_close_login_community -> exitLogin()
                R.id.iv_qq_login_community -> loginQQ2()
                R.id.iv_wechat_login_community -> loginWeChat()
                R.id.iv_sina_login_community -> loginWeiBo2()
            }
        }
    }
    //endregion

    override fun onResume() {
        super.onResume()
        // This completes an exit that exitLogin postponed while the activity was paused; because
        // the activity is no longer paused, the second call finishes it.
        if (finishOnResume) {
            exitLogin()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Platform logins started from this screen get their activity results only through this
        // forwarding.
        AppSessionCleaner.dispatchActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.debug(TAG, "onDestroy: ")
        EventBus.getDefault().unregister(this)
        // The platform sessions are released and cleared with the screen, so a later login starts
        // from fresh platform objects.
        AppSessionCleaner.release(true, true)
        AppSessionCleaner.clearSession(this)
        mPlayer.release()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState?.apply {
            // Saved so onCreate can reattach the listener to the same platform after recreation.
            putInt(KEY_ACTION, action)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtil.debug(TAG, "onConfigurationChanged() called with: newConfig = [$newConfig]")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Uses the same slide-down exit animation as exitLogin, so both ways out look alike.
        overridePendingTransition(0, R.anim.push_bottom_out_framework)
    }

    private fun initPlayer() {
        // The player autoplays and loops the bundled asset on the system player, drawing into the
        // TextureRenderView.
        mPlayer = AVPlayer.PlayerBuilder(application)
                .setSourcePath(AVPlayer.toAssetUri("login_bg_community.mp4"))
                .setUseSystemPlayer(true)
                .setController(findViewById<TextureRenderView>(R.id.trv_player_login_community))
                .setLooping(true)
                .setAutoPlay(true)
                .build()
        // Only the first-frame callback is overridden; it hides the static cover once real video
        // is on screen.
        mPlayer.setListener(object : AVPlayer.EmptyPlayerListener() {
            override fun onVideoFirstFrame() {
                LogUtil.debug(TAG, "onTVVPlayInfoChanged() MEDIA_INFO_VIDEO_RENDERING_START called ")
                findViewById<ImageView>(R.id.iv_login_cover_community)!!.visibility = View.GONE
            }
        })
    }

    private fun exitLogin() {
        // For example, a success event may arrive while a third-party app is in front: the flag is
        // set here, and onResume calls this method again to finish.
        if (isPaused) {
            finishOnResume = true
        } else {
            finish()
            overridePendingTransition(0, R.anim.push_bottom_out_framework)
        }
    }

    private fun showLoadingDialog() {
        // Progress style 2 and DonStyle are passed to the builder as they stand.
        loadingDialog = AlertDialogBuilder.Builder(this)
                .setStyle(R.style.DonStyle)
                .setMessage(R.string.logining_in_community)
                .setProgressStyle(2)
                .build()
        loadingDialog?.show()
    }

    private fun dismissLoadingDialog() {
        // Throws if no dialog was ever built, because the null-safe result is forced with !!.
        // Every caller shown runs after a TransActivityCreatedEvent has built the dialog, or has to.
        if (loadingDialog?.isShowing()!!) {
            // It dismisses only when the dialog is showing, so a repeated call after a dismissal
            // does nothing.
            loadingDialog!!.dismiss()
        }
    }

    //region 登录sdk事件通知
    //登录成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoginSuccessEvent) {
        LogUtil.debug(TAG, "AccountSdkLoginSuccessEvent: ")
        // The account SDK's own activity, if the event carries one, is closed before this screen
        // exits.
        event.activity?.finish()

        // The access token is synced before the dialog closes and this screen exits.
        AccountHelper.syncAccessToken()

        dismissLoadingDialog()

        exitLogin()
    }

    //webview开始登录
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TransActivityCreatedEvent) {
        LogUtil.debug(TAG, "AccountSdkWebviewStartEvent: ")
        showLoadingDialog()
    }

    //第三方接入失败
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ThirdAuthFailedEvent) {
        LogUtil.debug(TAG, "AccountSdkThirdAuthFailed: code = ${event.code}, message = ${event.message}")
        // After a failure only the SDK's activity closes, and this screen stays open for another
        // try.
        ToastUtil.show(R.string.login_failed_community)
        event.activity?.finish()
        dismissLoadingDialog()
    }

    //跳转注册
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoginJumpEvent) {
        LogUtil.debug(TAG, "AccountSdkRegisterEvent: ")
        event.activity?.finish()
        // The jump event clears the stored account and then closes this screen.
        AccountHelper.clearAccount()
        dismissLoadingDialog()
        exitLogin()
    }

    //显示webview
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TransActivityCloseEvent) {
        // This event is only logged; it changes no state.
        LogUtil.debug(TAG, "AccountSdkShowWebviewEvent: ")
    }
    //endregion

    //region 第三方登录相关
    //使用sdk登录qq
    private fun loginQQ2() {
        // Any result other than 1 counts as not installed: the toast names the app and action is
        // left unchanged.
        if (AppInstallChecker.check(this, "com.tencent.mobileqq") != 1) {
            showToast(getString(R.string.share_app_uninstall_community, getString(R.string.share_app_qq_community)))
            return
        }
        LogUtil.debug(TAG, "loginQQ() called")
        val platform = AppSessionCleaner.getPlatform(this, PlatformTencent::class.java) as PlatformTencent
        // action is set before login so that, if the activity is recreated while QQ is in front,
        // onSaveInstanceState keeps 2.
        action = 2
        platform.setListener(platformListener)
        platform.login()
    }

    //微信登录
    private fun loginWeChat() {
        if (AppInstallChecker.check(this, "com.tencent.mm") != 1) {
            showToast(getString(R.string.share_app_uninstall_community, getString(R.string.share_app_weixin_community)))
            return
        }
        LogUtil.debug(TAG, "loginWeiChat() called")
        val platform = AppSessionCleaner.getPlatform(this, PlatformWeixin::class.java) as PlatformWeixin
        // WeChat login is started with a default Request.
        val request = PlatformWeixin.Request()
        action = 1
        platform.setListener(platformListener)
        platform.login(request)
    }

    //使用官方登录微博
    private fun loginWeiBo2() {
        // Weibo uses the SDK's own install check instead of AppInstallChecker.
        if (!PlatformWeiboSSOShare.isWeiboInstalled(this)) {
            showToast(getString(R.string.share_app_uninstall_community, getString(R.string.share_app_weibo_community)))
            return
        }
        LogUtil.debug(TAG, "loginWeiBo() called")
        val platform = AppSessionCleaner.getPlatform(this, PlatformSinaWeibo::class.java) as PlatformSinaWeibo
        action = 3
        platform.setListener(platformListener)
        platform.login()
    }

    companion object LoginLauncher {
        private const val KEY_ACTION = "action"
        private const val TAG = "LoginActivity"

        /**
         * context must be an Activity, because it is cast to set the slide-in transition. That
         * animation pairs with push_bottom_out_framework on exit.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
            (context as Activity).overridePendingTransition(R.anim.push_bottom_in_framework, 0)
        }
    }

    private fun showError(resultError: String?) {
        LogUtil.debug(TAG, "loginError() called with: resultError = [$resultError]")
        // A null or empty message is only logged, with no toast.
        if (!TextUtils.isEmpty(resultError)) {
            ToastUtil.show(resultError)
        }
    }

    /**
     * A cancel is only logged; the loading dialog and action are left as they are.
     */
    private fun onLoginCancel() {
        LogUtil.debug(TAG, "loginCancel() called")
    }

    /**
     * Keeps the activity behind a WeakReference, so a platform holding this listener does not keep
     * the activity reachable.
     */
    class WeakPlatformListener(activity: LoginActivity) : PlatformListener() {

        private val activityRef: WeakReference<LoginActivity>

        init {
            activityRef = WeakReference(activity)
        }

        override fun onStatus(platform: PlatformBase, statusCode: Int, resultMsg: SnsResult, vararg objects: Any) {
            LogUtil.debug(TAG, "WeakPlatformListener onStatus called platform = [${platform.javaClass.simpleName}], " +
                    "resultCode = [${resultMsg.code}]," +
                    "resultMsg = [${resultMsg.resultStr}]")
            val activity = activityRef.get()
            // Results are dropped once the activity is collected or finishing, so no login starts
            // for a screen that is going away.
            if (activity != null && !activity.isFinishing) {
                val simpleName = platform.javaClass.simpleName
                // It dispatches on simple class names. A platform whose name matches none of the
                // three is ignored. Code -1008 goes to onLoginCancel, 0 starts the account login,
                // and any other code shows resultStr.
                when (simpleName) {
                    PlatformTencent::class.java.simpleName ->
                        when (resultMsg.code) {
                            -1008 -> activity.onLoginCancel()
                            0 -> {
                                // QQ passes an access token and its expiry to the account SDK.
                                val platformToken = MTAccount.PlatformToken()
                                val s = QqSession.getAccessToken(activity)
                                LogUtil.debug(TAG, "PlatformTencent token = $s")
                                platformToken.accessToken = s
                                platformToken.expiresIn = QqSession.getExpiresIn(activity)
                                MTAccount.login(activity, platformToken, AccountSdkPlatform.QQ)
                            }
                            else -> activity.showError(resultMsg.resultStr)
                        }
                    PlatformSinaWeibo::class.java.simpleName ->
                        when (resultMsg.code) {
                            -1008 -> activity.onLoginCancel()
                            0 -> {
                                // Weibo passes an access token and a refresh token, with no
                                // expiry.
                                val accessToken = WeiboSession.getAccessToken(activity)
                                val platformToken = MTAccount.PlatformToken()
                                LogUtil.debug(TAG, "PlatformSinaWeibo token = $accessToken")
                                platformToken.accessToken = accessToken
                                platformToken.refreshToken = WeiboSession.getRefreshToken(activity)
                                MTAccount.login(activity, platformToken, AccountSdkPlatform.SINA)
                            }
                            else -> activity.showError(resultMsg.resultStr)
                        }
                    PlatformWeixin::class.java.simpleName ->
                        when (resultMsg.code) {
                            -1008 -> activity.onLoginCancel()
                            -1006 -> activity.showError(resultMsg.resultStr)
                            0 -> {
                                // WeChat passes the code from its session in the accessToken
                                // field, with no expiry or refresh token.
                                val code = WeixinSession.getCode(activity)
                                LogUtil.debug(TAG, "PlatformWeixin code = $code")
                                val platformToken = MTAccount.PlatformToken()
                                platformToken.accessToken = code
                                MTAccount.login(activity, platformToken, AccountSdkPlatform.WECHAT)
                            }
                            else -> activity.showError(resultMsg.resultStr)
                        }
                }
            }
        }

        /**
         * Unlike onStatus, this runs the cancel handler even while the activity is finishing; it
         * skips it only when the reference has been cleared.
         */
        override fun onCancel(platform: PlatformBase, statusCode: Int) {
            val activity = activityRef.get()
            activity?.let { it.onLoginCancel() }
        }
    }
    //endregion
}
