package unnamed

import android.app.Application
import android.content.Context
import android.content.res.Resources

/**
 * The application, held for static access from code that has no context of its own.
 */
open class AppContext : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first in onCreate; any getter called before this throws
        // UninitializedPropertyAccessException.
        application = this
    }

    companion object {
        private lateinit var application: Application

        @JvmStatic
        fun getApplication(): Application = application

        @JvmStatic
        fun getContext(): Context = application

        @JvmStatic
        fun getInstance(): Application = application

        @JvmStatic
        fun get(): Context = application

        fun getResources(): Resources = application.resources
    }
}
