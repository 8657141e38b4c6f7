/*
 * Configures the shared upload manager once, when the companion is first used, and submits video
 * or photo files under the account token. The module name, chosen by host type, scopes the cancel
 * and pending checks, so upload ids are looked up in the module the uploads went to.
 */
package unnamed

import com.renvozo.mtuploader.GlobalConfig
import com.renvozo.mtuploader.bean.MtUploadBean

class Uploader {

    companion object {
        /**
         * 模块名
         * 正式目录 wide
         * 测试目录 partynow
         */
        private val moduleName = if (AppConfigure.isOnlineHost) "wide" else "partynow"

        init {
            val isOnline = AppConfigure.isOnlineHost
            UploadManager.initialize(moduleName)
            // Outside the online host, the manager is also reset and switched into debug mode.
            if(!isOnline) {
                UploadManager.reset()
                UploadManager.setDebug(true)
            }

            //最大线程数
            UploadManager.setThreadCount(3)

            val config: GlobalConfig = GlobalConfig.a()
                    .b( 10 )
                    .a( 9 )
                    .a(9000L)
                    .b(9000L)
                    .c(9000L)
                    .a()
            UploadManager.setConfig(config)
        }

        fun uploadVideo(path: String, callback: UploadListener) {
            // The key is read through the getter on each call, so a changed token applies to later
            // uploads. The key may be null.
            val mtUploadBean = MtUploadBean(uploadKey, path, callback)
            mtUploadBean.setFileType("video")
            UploadManager.upload(mtUploadBean)
        }

        fun uploadPhoto(path: String, callback: UploadListener) {
            val mtUploadBean = MtUploadBean(uploadKey, path, callback)
            mtUploadBean.setFileType("photo")
            UploadManager.upload(mtUploadBean)

        }

        fun cancelUpload(uploadId: String) {
            UploadManager.cancel(moduleName, uploadId)
        }

        fun isUploadPending(uploadId: String) : Boolean {
            return UploadManager.isPending(moduleName, uploadId)
        }

        /**
         * 上传使用的 key: the account's access token, sent to the token server
         */
        private val uploadKey: String?
            get() = AccountHelper.getAccountToken()
    }
}
