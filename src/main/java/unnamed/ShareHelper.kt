/*
 * Checks the preconditions for a share and routes a ShareBean to the matching ImageCompressor
 * method by its platform code. Both public methods first return if the activity is finishing. If
 * the app is not in the foreground, they report a failure to the callback. If the target app is
 * not installed, they show a toast instead of sharing. Otherwise they pick one share method per
 * SharePlatform. shareToPlatforms uses the web-style share methods and an optional caller
 * callback. shareToPlatformsNoCallback uses the image-file methods and always reports to the
 * internal logger.
 */
package unnamed

import android.widget.Toast
import com.renvozo.wide.community.component.share.SharePlatform
import com.renvozo.wide.framework.model.bean.ShareBean

object ShareHelper {
    /** The platforms hold their callback weakly, so the default logger is kept here. */
    private val logger = ShareCallbackLogger()

    /**
     * 平台是否安装了
     *
     * @param sharePlat sharePlat
     * @return true：已安装
     */
    private fun isPlatformInstalled(sharePlat: SharePlatform): Boolean {
        // Platforms with no mapped package count as installed and pass the check. Mapped ones are
        // looked up through PackageChecker.
        var packageName: String? = null
        when (sharePlat) {
            SharePlatform.Wechat, SharePlatform.Moments -> packageName = "com.tencent.mm"
            SharePlatform.QQ, SharePlatform.QZONE -> packageName = "com.tencent.mobileqq"
            SharePlatform.Weibo -> packageName = "com.sina.weibo"
            else -> packageName = null
        }
        var result = packageName == null
        if (!result) {
            result = PackageChecker.isPackageInstalled(
                AppContext.getApplication(),
                packageName
            )
        }
        return result
    }
    
    /**
     * 设备没有安装某程序的通用提示
     *
     * @param platformCode SharePlatform
     */
    private fun getUninstalledMessage(platformCode: Int): String {
        // Any code that is neither a QQ/QZONE nor a Wechat/Moments code gets the Weibo name,
        // including unknown codes.
        var platformNameRes: Int = R.string.share_app_weibo_community
        if (platformCode == (SharePlatform.QZONE.platformCode) || platformCode == (SharePlatform.QQ.platformCode)) {
            platformNameRes = R.string.share_app_qq_community
        } else if (platformCode == (SharePlatform.Wechat.platformCode) || platformCode == (SharePlatform.Moments.platformCode)) {
            platformNameRes = R.string.share_app_weixin_community
        }
        val application = AppContext.getApplication()
        return application.getString(
            R.string.share_app_uninstall_community,
            application.getString(platformNameRes)
        )
    }
    
    private fun isPlatformCodeInstalled(platformCode: Int): Boolean {
        val sharePlat = findPlatformByCode(platformCode)
        // An unknown code counts as not installed, so the caller shows the toast and stops.
        return if (sharePlat != null) {
            isPlatformInstalled(sharePlat)
        } else false
    }
    
    private fun findPlatformByCode(platformCode: Int): SharePlatform? {
        var sharePlat: SharePlatform? = null
        // Linear scan that returns the first enum entry whose platformCode matches, or null.
        for (plat in SharePlatform.values()) {
            if (plat.platformCode == platformCode) {
                sharePlat = plat
                break
            }
        }
        return sharePlat
    }

    @JvmStatic
    fun shareToPlatformsNoCallback(
        activity: BaseActivity,
        shareBean: ShareBean
    ) {
        if (activity.isFinishing) {
            return
        }
        // No caller callback is taken here. All results go to the shared logger.
        val apc=logger
        // Only this early exit reports to the callback. The finishing and not-installed exits call
        // no callback.
        if (!AppInfo.isAppInForeground(activity)) {
            LogUtil.debug("ShareUtils", "shareVideo2Platforms->is not RunningForeground")
            apc.onShareFailed2("app is not Foreground")
            return
        }
        if (!isPlatformCodeInstalled(shareBean.platform)) {
            activity.showToast(getUninstalledMessage(shareBean.platform), Toast.LENGTH_SHORT)
            return
        }
        // This is the second lookup of the same code. It cannot be null here, because an unknown
        // code already failed the install check.
        val sharePlat = findPlatformByCode(
            shareBean.platform
        )
        if (sharePlat != null) {
            when (sharePlat) {
                SharePlatform.Wechat -> ImageCompressor.shareWeixinFile(
                    activity,
                    shareBean, apc
                )
                SharePlatform.Moments -> ImageCompressor.shareWeixinFileTimeline(
                    activity,
                    shareBean, apc
                )
                SharePlatform.QQ -> ImageCompressor.shareQqApp(
                    activity,
                    shareBean, apc
                )
                SharePlatform.QZONE -> ImageCompressor.shareQzoneApp(
                    activity,
                    shareBean, apc
                )
                // On this path, Weibo uses the bean's thumbImg when present.
                SharePlatform.Weibo -> ImageCompressor.shareWeiboWithThumb(
                    activity,
                    shareBean, apc
                )
                else -> {}
            }
        }
    }

    @JvmStatic
    fun shareToPlatforms(
        activity: BaseActivity,
        shareBean: ShareBean,

        shareCallback: ShareCallback? = null
    ) {
        if (activity.isFinishing) {
            return
        }
        // A null callback falls back to the shared logger. A caller-supplied callback is only
        // weakly reachable from the platform, so the caller must keep it alive.
        val apc=shareCallback ?:logger
        if (!AppInfo.isAppInForeground(activity)) {
            LogUtil.debug("ShareUtils", "shareVideo2Platforms->is not RunningForeground")
            apc.onShareFailed2("app is not Foreground")
            return
        }
        if (!isPlatformCodeInstalled(shareBean.platform)) {
            activity.showToast(getUninstalledMessage(shareBean.platform), Toast.LENGTH_SHORT)
            return
        }
        val sharePlat = findPlatformByCode(
            shareBean.platform
        )
        if (sharePlat != null) {
            when (sharePlat) {
                // The Wechat and Moments branches need either thumbImg or a non-null coverPath, or
                // the share method throws.
                SharePlatform.Wechat -> ImageCompressor.shareWeixinSession(
                    activity,
                    shareBean, apc
                )
                SharePlatform.Moments -> ImageCompressor.shareWeixinTimeline(
                    activity,
                    shareBean, apc
                )
                SharePlatform.QQ -> ImageCompressor.shareQqNews(
                    activity,
                    shareBean, apc
                )
                SharePlatform.QZONE -> ImageCompressor.shareQzoneImages(
                    activity,
                    shareBean, apc
                )
                SharePlatform.Weibo -> ImageCompressor.shareWeiboSso(
                    activity,
                    shareBean, apc
                )
                else -> {}
            }
        }
    }
}
