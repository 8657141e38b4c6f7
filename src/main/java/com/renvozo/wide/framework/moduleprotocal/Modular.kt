/*
 * Names the app, community and video-tool modules; the private constructor prevents creating
 * instances.
 */
package com.renvozo.wide.framework.moduleprotocal

class Modular private constructor() {
    companion object {
        const val MODULE_APP = "ModuleApp"
        const val MODULE_COMMUNITY = "ModuleCommunity"
        const val MODULE_VIDEOTOOL = "ModuleVideoTool"
    }
}
