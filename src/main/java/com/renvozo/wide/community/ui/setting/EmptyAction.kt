/*
 * A no-op RxJava Action, used where completion needs no handling.
 */
package com.renvozo.wide.community.ui.setting

import io.reactivex.functions.Action

internal object EmptyAction:Action{
    override fun run() {
    }
}
