/* Stands in for the sign-in screen (src/main/java/com/renvozo/wide/community/ui/login/LoginActivity.kt,
 * not built yet): only its launcher. Drop this file when the real LoginActivity comes into the build. */
package com.renvozo.wide.community.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent

class LoginActivity : Activity() {
    companion object LoginLauncher {
        fun launch(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }
}
