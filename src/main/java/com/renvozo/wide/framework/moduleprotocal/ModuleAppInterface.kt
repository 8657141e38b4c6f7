/*
 * Contract keyed by Modular.MODULE_APP through ServiceName, with one call that takes a Context.
 */
package com.renvozo.wide.framework.moduleprotocal

import android.content.Context

import unnamed.ServiceName

@ServiceName(Modular.MODULE_APP)
interface ModuleAppInterface {
    fun gotoDeveloperActivity(context: Context)
}
