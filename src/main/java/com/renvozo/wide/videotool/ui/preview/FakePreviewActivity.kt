/*
 * Shows a placeholder screen and, once GlobalEditorListener.appAliveData reports true, moves on to
 * either the preview or the crop screen. A non-null records extra leads to PreviewVideoActivity,
 * with the subtitle toggle prepared; a null one leads to VideoCropActivity, with only the top bar
 * shown. The move happens no sooner than 180 ms after onCreate. This activity then finishes
 * itself, and back presses are ignored while it waits.
 */
package com.renvozo.wide.videotool.ui.preview

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renvozo.wide.framework.model.AsideEffectEntity
import com.renvozo.wide.framework.model.bean.VideoInfo
import com.renvozo.wide.videotool.model.RecordEntity
import com.renvozo.wide.videotool.ui.videocrop.VideoCropActivity
import unnamed.FrameworkActivity
import unnamed.GlobalEditorListener
import unnamed.LogUtil
import unnamed.PreviewOptionUtils
import unnamed.R

class FakePreviewActivity : FrameworkActivity() {

    /**
     * Set from required extras in onCreate, where the !! throws if the extra is missing.
     */
    private lateinit var videoInfo: VideoInfo
    private var startTime: Long = 0
    private lateinit var asideEffect: AsideEffectEntity
    private var records: ArrayList<RecordEntity>? = null
    private var fontRatio: Float = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Creation time, used to keep the placeholder up for at least 180 ms.
        startTime = System.currentTimeMillis()
        setContentView(R.layout.activity_fake_preview_videotool)
        records = intent.getParcelableArrayListExtra("key_record_entities")
        asideEffect = intent.getParcelableExtra("key_aside_effect")!!
        fontRatio = intent.getFloatExtra("key_font_ratio", 0f)
        videoInfo = intent.getParcelableExtra("KEY_VIDEO_PATH")!!
        // Null records means the crop route, so the back, subtitle and save controls are hidden.
        if(records == null){
            findViewById<ConstraintLayout>(R.id.topbar_fake_videocrop_videotool)!!.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_back_fake_preview_videotool)!!.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_subtitles_switch_fake_preview_videotool)!!.visibility = View.GONE
            findViewById<TextView>(R.id.tv_save_fake_preview_videotool)!!.visibility = View.GONE
        }else{
            // The subtitle toggle is hidden when there are no subtitles; otherwise its icon
            // follows the saved subtitle setting.
            if(asideEffect.subtitles == null || asideEffect.subtitles!!.isEmpty()){
                findViewById<ImageView>(R.id.iv_subtitles_switch_fake_preview_videotool)!!.visibility = View.GONE
            }else{
                if(PreviewOptionUtils.isSubtitleEnabled()){
                    findViewById<ImageView>(R.id.iv_subtitles_switch_fake_preview_videotool)!!.setImageResource(R.drawable.selector_subtitle_on_preview_videotool)
                }else{
                    findViewById<ImageView>(R.id.iv_subtitles_switch_fake_preview_videotool)!!.setImageResource(R.drawable.selector_subtitle_off_preview_videotool)
                }
            }
        }
        // Observed with this activity as lifecycle owner, so callbacks arrive only while it is
        // started and stop once it is destroyed. The !! on the value throws if null is posted.
        GlobalEditorListener.appAliveData.observe(this, Observer {
            LogUtil.debug("FakePreviewActivity","NativeStatusObserve called isDestroyed:" + it)
            if (it!!) {
                val diff = System.currentTimeMillis() - startTime
                LogUtil.debug("FakePreviewActivity","NativeStatusObserve called time diff：" + diff)
                // 距页面创建不足180ms时延迟跳转
                if (diff >= 180) {
                    if (records != null) {
                        openPreviewVideo()
                    } else {
                        openVideoCrop()
                    }
                } else {
                    // Both branches repeat the same routing choice, so a change to one must be
                    // made in the other.
                    Handler().postDelayed({
                        if (records != null) {
                            openPreviewVideo()
                        } else {
                            openVideoCrop()
                        }
                    }, 180 - diff)
                }
            }
        })
    }

    private fun openPreviewVideo() {
        PreviewVideoActivity.startPreview(this, records, asideEffect, videoInfo, fontRatio)
        overridePendingTransition(0, 0)
        // Finishing removes the placeholder from the back stack, so returning from the next screen
        // does not land here.
        finish()
    }

    private fun openVideoCrop() {
        VideoCropActivity.start(this, videoInfo, asideEffect)
        overridePendingTransition(R.anim.alpha_in_framework, R.anim.alpha_out_framework)
        finish()
    }

    /**
     * Left empty so the back key does nothing while the placeholder waits.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {

    }

    companion object {
        fun start(activity: Activity, records: ArrayList<RecordEntity>?, asideEffect: AsideEffectEntity, videoInfo: VideoInfo,
                  font_ratio: Float = 0.049242426f) {
            val intent = Intent(activity, FakePreviewActivity::class.java)
            intent.putParcelableArrayListExtra("key_record_entities", records)
            intent.putExtra("key_aside_effect", asideEffect as Parcelable)
            intent.putExtra("key_font_ratio", font_ratio)
            intent.putExtra("KEY_VIDEO_PATH", videoInfo as Parcelable)
            activity.startActivity(intent)
            // The enter and exit slides are mirrored depending on the route: pushed from the right
            // for preview, from the left for crop.
            if(records != null) {
                activity.overridePendingTransition(R.anim.push_right_in_framework, R.anim.push_left_out_framework)
            } else {
                activity.overridePendingTransition(R.anim.push_left_in_framework, R.anim.push_right_out_framework)
            }
        }
    }
}
