/*
 * Lets the user choose a crop window and rotation over a looping video preview, then returns them
 * to the launching activity. start() packs the video, play range, previous on-screen rect and
 * previous degree into extras, and onCreate reads them back under the same keys. Once the views
 * are laid out, onCreate restores the earlier rotation and rect and hands the mask's crop frame to
 * the video view. OK returns the displayed rect, the crop rect and the degree, so the caller can
 * pass the first and last into the next start() call.
 */
package com.renvozo.wide.videotool.ui.croprect

import android.app.Activity
import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import com.renvozo.wide.framework.model.bean.VideoInfo
import com.renvozo.wide.videotool.ui.croprect.wideget.CropMaskView
import com.renvozo.wide.videotool.ui.videocrop.widget.TextureCropView
import unnamed.FrameworkActivity
import unnamed.R

class CropRectActivity : FrameworkActivity() {

    private var videoInfo: VideoInfo? = null
    private var startTime = 0L
    private var endTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a first visit start() passes no earlier state, so the rect is null and the degree
        // falls back to 0.
        val lastShowRect = intent.getParcelableExtra<RectF>("CROP_SHOW_RECT")
        val lastResultDegree = intent.getIntExtra("CROP_RESULT_DEGREE",0)
        videoInfo = intent.getParcelableExtra("CROP_VIDEO_INFO")
        startTime = intent.getLongExtra("CROP_VIDEO_STARTTIME", 0L)
        endTime = intent.getLongExtra("CROP_VIDEO_ENDTIME", 0L)

        setContentView(R.layout.activity_croprect_videotool)

        findViewById<TextureCropView>(R.id.texture_croprect_videotool)!!.apply {
            // A non-empty cropedPath is played in preference to path.
            if (!TextUtils.isEmpty(videoInfo?.cropedPath)) {
                setVideoPath(videoInfo?.cropedPath)
            } else {
                setVideoPath(videoInfo?.path)
            }
            setLooping(true)
            setAutoPlay(true)
            setProgressEnable(true)
            // Playback loops only within the given range; both bounds default to 0 when their
            // extras are missing.
            setPlayRange(startTime, endTime)
        }
        // Queued with post so it runs after layout, when CropMaskView.onSizeChanged has already
        // computed cropRect; before that the rect is still empty.
        findViewById<TextureCropView>(R.id.texture_croprect_videotool)!!.post {
            val textureView = findViewById<TextureCropView>(R.id.texture_croprect_videotool)!!
            textureView.setRotateDegree(lastResultDegree)
            findViewById<TextureCropView>(R.id.texture_croprect_videotool)!!.setLastShowRect(lastShowRect)
            findViewById<TextureCropView>(R.id.texture_croprect_videotool)!!.setCropRect(findViewById<CropMaskView>(R.id.maskview_croprect_videotool)!!.cropRect)
        }
    }

    /**
     * Playback follows the lifecycle: start on resume, pause on pause, stop on destroy.
     */
    override fun onResume() {
        super.onResume()
        findViewById<TextureCropView>(R.id.texture_croprect_videotool)!!.start()
    }

    override fun onPause() {
        super.onPause()
        findViewById<TextureCropView>(R.id.texture_croprect_videotool)!!.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<TextureCropView>(R.id.texture_croprect_videotool)!!.stop()
    }

    /**
     * Takes a View so it can serve as a click handler; it dispatches on the view id.
     */
    fun onViewClick(clickView: View) {
        when (clickView.id) {
            R.id.tv_cancel_croprect -> onBackPressed()
            R.id.tv_rotate_croprect -> findViewById<TextureCropView>(R.id.texture_croprect_videotool)!!.rotateCounterClockwise()
            R.id.tv_ok_croprect -> {
                // Returned under the same key that start() and onCreate use, so a later visit can
                // restore this placement.
                val showRect = findViewById<TextureCropView>(R.id.texture_croprect_videotool)!!.getCurrentVideoRect()

                //计算视频截取比例
                val resultRect = findViewById<TextureCropView>(R.id.texture_croprect_videotool)!!.getCropVideoRect()
                //角度
                val rotateDegree = findViewById<TextureCropView>(R.id.texture_croprect_videotool)!!.rotateDegree

                val data = Intent()
                data.putExtra("CROP_SHOW_RECT", showRect)
                data.putExtra("CROP_RESULT_RECT", resultRect)
                data.putExtra("CROP_RESULT_DEGREE", rotateDegree)
                // Reaches the caller's onActivityResult under request code 1111, with the three
                // extras set just above.
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    companion object {
        fun start(activity: Activity, videoInfo: VideoInfo, startTime: Long, endTime: Long,
                  lastShowRect: RectF?, lastResultDegree: Int) {
            val intent = Intent(activity, CropRectActivity::class.java)
            intent.apply {
                putExtra("CROP_VIDEO_INFO", videoInfo as Parcelable)
                putExtra("CROP_VIDEO_STARTTIME", startTime)
                putExtra("CROP_VIDEO_ENDTIME", endTime)
                putExtra("CROP_SHOW_RECT", lastShowRect)
                putExtra("CROP_RESULT_DEGREE", lastResultDegree)
            }
            // The caller must check request code 1111 in onActivityResult to pick up the crop
            // result.
            activity.startActivityForResult(intent, 1111)
            activity.overridePendingTransition(R.anim.push_right_in_framework, 0)
        }
    }
}
