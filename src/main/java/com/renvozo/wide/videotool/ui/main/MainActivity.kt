/*
 * Shows a menu screen whose buttons launch other parts of the app. One calls into the community
 * module, which is looked up through ModuleManager, and another opens the camera with a fixed
 * narration entity. A third opens the video album with a null argument. onViewClick picks the
 * action from the clicked view's id.
 */
package com.renvozo.wide.videotool.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.renvozo.wide.framework.model.AsideEffectEntity
import com.renvozo.wide.framework.model.MtLrcEntity
import com.renvozo.wide.framework.moduleprotocal.ModuleCommunityInterface
import com.renvozo.wide.videotool.ui.camera.CameraActivity
import com.renvozo.wide.videotool.ui.videoalbum.VideoAlbumActivity
import unnamed.FrameworkActivity
import unnamed.ModuleManager
import unnamed.R

class MainActivity : FrameworkActivity() {

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main_videotool)
    }

    fun onViewClick(view: View) {
        when (view.id) {
            R.id.tv_hello_main_videotool -> ModuleManager.getInstance().get(ModuleCommunityInterface::class.java).helloCommunity(this)
            R.id.tv_page_navigation_main_videotool -> {
            }
            R.id.tv_camera_main_videotool -> {
                // Every value in this entity is fixed in code, including the audio file path, and
                // nothing here checks that the file exists.
                val asideEffectEntity = AsideEffectEntity(247, "/storage/emulated/0/Android/data/com.renvozo.wide/files/resource/0_5b20bcc2_829551/aside.mp3", 20000, ArrayList<MtLrcEntity>(), 2005)
                CameraActivity.start(this, asideEffectEntity, false)
            }
            R.id.album_main_videotool -> VideoAlbumActivity.launch(this, null)
        }
    }
}
