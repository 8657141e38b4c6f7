/*
 * Meets the module interface by opening the developer debug screen, starting DeveloperActivity
 * with the given context.
 */
package com.renvozo.wide.moduleprotocal

import android.content.Context
import com.renvozo.wide.framework.moduleprotocal.ModuleAppInterface
import com.renvozo.wide.ui.developer.mvvm.DeveloperActivity

class ModuleAppService : ModuleAppInterface {
    override fun gotoDeveloperActivity(context: Context) {
        DeveloperActivity.launch(context)
    }
}
