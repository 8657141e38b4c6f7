/*
 * Runs community setup from the application's onCreate, and only in the main process. Account and
 * emoji setup run synchronously, then the web environment is prepared on a named background thread
 * so it does not block onCreate.
 */
package unnamed

import com.renvozo.wide.community.ui.webview.AppWebview

class CommunityApplication : FrameworkApplication() {

    override fun onCreate() {
        super.onCreate()
        initCommunity(this)
    }

    companion object {

        fun initCommunity(app: FrameworkApplication) {
            if (!CommonUtil.isMainProcess(app)) {
                LogUtil.debug("CommunityApplication", "is not run in MainProcess")
                return
            }

            AccountHelper.init()
            EmojiInitializer.init()

            AsyncInitThread(app, "CommunityApplication-async-init").start()
        }

        internal class AsyncInitThread(private val app: FrameworkApplication, name:String) : Thread(name) {
            override fun run() {
                AppWebview.initWebEnvironment(app)
            }


        }


    }
}
