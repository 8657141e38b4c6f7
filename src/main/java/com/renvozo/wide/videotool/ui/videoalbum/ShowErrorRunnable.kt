/*
 * A Runnable that shows a toast for one string resource id.
 */
package com.renvozo.wide.videotool.ui.videoalbum

import unnamed.ToastUtils

internal class ShowErrorRunnable(private val resId:Int) : Runnable {
    override fun run() {
        ToastUtils.show(resId)
    }

}
