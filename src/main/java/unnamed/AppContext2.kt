/*
 * Static accessors that forward to AppContext for the application and its resources, callable from
 * Java.
 */
package unnamed

import android.app.Application
import android.content.res.Resources

object AppContext2 {

    @JvmStatic
    fun getApplication(): Application {
        return AppContext.getApplication()
    }

    @JvmStatic
    fun getResources3(): Resources {
        return getApplication().resources
    }
}
