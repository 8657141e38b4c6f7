/*
 * Lets the user trim a video to a time range, choose a playback speed and a color filter, and crop
 * it to a fixed 2.35 aspect ratio, then hands the result to the preview screen. The video info
 * comes from the intent. calculateOutputSize derives the crop rectangle, output size, bitrate and
 * fps from it. initRecords builds one RecordEntity and sets up the player through
 * VideoCropViewModel, and setupViews wires the filter strip, rate bar and section bar. Every edit
 * changes the shared records list and pushes it to the view model with setRecords, setRange and
 * reset. The order in onCreate matters: clipRect must be set before initRecords reads it, and
 * records must be filled before setupViews reads records[0].
 */
package com.renvozo.wide.videotool.ui.videocrop

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.os.Parcelable
import android.support.constraint.ConstraintLayout
import android.util.TypedValue
import android.view.View
import com.renvozo.wide.framework.model.AsideEffectEntity
import com.renvozo.wide.framework.model.bean.VideoInfo
import com.renvozo.wide.videotool.R
import com.renvozo.wide.videotool.component.filter.FilterLayout
import com.renvozo.wide.videotool.component.filter.data.entity.ColorFilterEntity
import com.renvozo.wide.videotool.model.RecordEntity
import com.renvozo.wide.videotool.model.SpeedMode
import com.renvozo.wide.videotool.ui.croprect.CropRectActivity
import com.renvozo.wide.videotool.ui.preview.PreviewVideoActivity
import com.renvozo.wide.videotool.ui.videocrop.crop.ChooseVideoSectionBar
import com.renvozo.wide.videotool.ui.videocrop.mvvm.VideoCropViewModel
import com.renvozo.wide.videotool.ui.videocrop.ratemode.VideoRateBar
import com.renvozo.wide.videotool.ui.videocrop.widget.VideoContainerLayout
import kotlinx.android.synthetic.main.activity_videocrop_videotool.*
import unnamed.BaseMVEditorActivity
import unnamed.CameraOptionHolder
import unnamed.DeviceUtils
import unnamed.FileCheckUtil
import unnamed.LogUtil
import unnamed.MVEditor
import unnamed.NoOpSectionBarListener
import unnamed.ToastUtils
import unnamed.VideoEditBinding

class VideoCropActivity: BaseMVEditorActivity(), FilterLayout.Callback2{

    companion object Launcher{
        /**
         * The aside entity and font ratio are put into the intent only when aside is non-null, so
         * the ratio default only takes effect alongside an aside entity. A null videoInfo leaves
         * out KEY_VIDEO_PATH, and onCreate then finishes at once.
         */
        fun start(context: Context, videoInfo: VideoInfo?, aside: AsideEffectEntity?, ratio:Float=26F/528) {
            val intent = Intent(context, VideoCropActivity::class.java)
            if (videoInfo != null) {
                intent.putExtra("KEY_VIDEO_PATH", videoInfo as Parcelable)
            }
            if(aside != null){
                intent.putExtra("EXTRA_VIDEO_ASIDE_ENTITY", aside as Parcelable)
                intent.putExtra("EXTRA_ASIDE_FONT_RATIO", ratio)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Output width and height, clamped by calculateOutputSize, are passed to setupPlayer together
     * with bitrate and fps.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    private var bitrate = 0
    private var fps = 0
    /**
     * Assigned only in calculateOutputSize; initRecords copies it into the first record, so it
     * must run after that method.
     */
    private lateinit var clipRect: Rect
    private var binding: VideoEditBinding? = null
    private var videoPath: String? = null
    private lateinit var videoInfo: VideoInfo
    private var asideEffect:AsideEffectEntity? = null
    /**
     * The display rectangle last returned by CropRectActivity; it is passed back on the next
     * launch, and is null until the first result arrives.
     */
    private var showRect:RectF?=null
    /**
     * This stays 0 when the intent has no ratio extra, which makes setupViews set both lyric text
     * sizes to 0 px.
     */
    private var asideFontRatio: Float = 0.0f

    private val aspectRatio = 2.35f //输出的宽高比
    /**
     * Holds the single record built by initRecords; filter, speed, crop and time edits each loop
     * over it before handing it to the view model.
     */
    private val records:ArrayList<RecordEntity> = ArrayList<RecordEntity>()

    private lateinit var mViewModel:VideoCropViewModel

    /**
     * Indexes Slow, Normal, Quick in that order, both in initRecords and in onRateChange.
     */
    private var rateIndex = VideoRateBar.defaultRateIndex

    /**
     * -1 marks "not chosen"; onCreate then replaces it with the camera's stored filter.
     */
    private var filterId = -1

    private var rotation: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            // Restored values are read before initRecords runs, so the rebuilt record uses the
            // saved speed and filter.
            rateIndex = it.getInt("KEY_FOR_VIDEO_RATE")
            filterId = it.getInt("KEY_FOR_VIDEO_FILTER")
        }
        val info: VideoInfo? = intent.getParcelableExtra("KEY_VIDEO_PATH")
        if (info == null) {
            finish()
            return
        }
        videoInfo = info
        asideEffect = intent.getParcelableExtra<AsideEffectEntity>("EXTRA_VIDEO_ASIDE_ENTITY")
        asideFontRatio = intent.getFloatExtra("EXTRA_ASIDE_FONT_RATIO",0f)
        videoPath = videoInfo.cropedPath ?: videoInfo.path
        // finish() does not stop this method, so it returns right away for an invalid file.
        if(!FileCheckUtil.isValidFile(videoPath)){
            ToastUtils.show(R.string.video_has_been_broken_videotool)
            finish()
            return
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_videocrop_videotool)

        val factory = VideoCropViewModel.Factory(application)
        val vm = ViewModelProviders.of(this, factory)[VideoCropViewModel::class.java]
        mViewModel = vm
        mViewModel.loadingLiveData.observe(this, Observer { aBoolean ->
            binding?.setEnabled(aBoolean)
        })
        binding?.setLrcEntityField(mViewModel.lrcText)

        // Runs after the saved-state restore, so a filter saved earlier wins over the camera
        // default.
        if(filterId == -1){
            filterId = CameraOptionHolder.getCameraFilter()
        }
        calculateOutputSize()
        initRecords()
        setupViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState?.putInt("KEY_FOR_VIDEO_RATE", rateIndex)
        outState?.putInt("KEY_FOR_VIDEO_FILTER", filterId)
    }

    /**
     * Returns null until onCreate assigns mViewModel, including when onCreate finished early on a
     * missing or invalid file.
     */
    override fun createPlayer(): MVEditor? {
        return if (::mViewModel.isInitialized) mViewModel.getSession() else null
    }

    override fun onResume() {
        super.onResume()
        mViewModel.play()
    }

    override fun onPause() {
        super.onPause()
        mViewModel.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.debug("VideoCropActivity", "onDestroy->")
        // The guard is needed because onCreate can return before mViewModel is assigned.
        if (::mViewModel.isInitialized) {
            mViewModel.stop()
        }
    }

    override fun onFilterSnapped(layout: FilterLayout, entity: ColorFilterEntity) {
        // The new filter id is written to every record and kept in filterId so that
        // onSaveInstanceState stores it.
        for (re in records) {
            re.filterId = entity.id
        }
        filterId = entity.id
        mViewModel.setColorFilter(entity)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 1111 with RESULT_OK is handled. rotation and showRect are updated even
        // when the crop rectangle is missing.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
            val rect:RectF? = data?.getParcelableExtra("CROP_RESULT_RECT")
            rotation = data?.getIntExtra("CROP_RESULT_DEGREE", 0)
            showRect = data?.getParcelableExtra("CROP_SHOW_RECT")
            for(re in records){
                val r = Rect()
                // round maps RectF(10.4, 0, 100.6, 50) to Rect(10, 0, 101, 50). A null rect leaves
                // r empty, so the records keep their previous clipRect and rotation.
                rect?.round(r)
                if (!r.isEmpty) {
                    re.clipRect = r
                    re.rotation = rotation!!
                }
            }
            // The records are pushed again and playback is reset so the new crop shows up.
            mViewModel.setRecords(records)
            mViewModel.reset()
        }
    }

    fun onViewClick(v: View){
        when(v.id){
            R.id.iv_back_crop_videotool ->{
                onBackPressed()
            }
            R.id.iv_filter_crop_videotool->{
                fl_filter_crop_videotool.fadeIn()
            }
            R.id.iv_finish_crop_videotool->{
                // Bar times are on the sped-up timeline, because its length is duration / speed.
                // Multiplying by speedMode.value maps them back to source time. With speed 2, bar
                // start 3000 becomes rawStart 6000.
                val start = videotool_video_crop_cropbar.videoCropStart
                val end = videotool_video_crop_cropbar.videoCropEnd

                for (re in records) {
                    re.rawStart = (start * re.speedMode.value).toLong()
                    re.rawEnd = (end * re.speedMode.value).toLong()
                }

                // Launched without an aside entity, the preview gets an empty one.
                PreviewVideoActivity.startFakePreview(this, records, asideEffect ?: AsideEffectEntity(), videoInfo)
                finish()
            }
            R.id.iv_rect_crop_videotool->{
                fl_filter_crop_videotool.fadeOut()

                // These are scaled to source time the same way as on finish, once per record. With
                // the single record from initRecords that means one multiplication before
                // CropRectActivity opens with the last showRect and rotation.
                var start = videotool_video_crop_cropbar.videoCropStart
                var end = videotool_video_crop_cropbar.videoCropEnd

                for (re in records) {
                    start = (start * re.speedMode.value).toLong()
                    end = (end * re.speedMode.value).toLong()
                }
                CropRectActivity.start(this, videoInfo, start, end, showRect, rotation!!)
            }
        }
    }

    /**
     * 计算最终视频输出的大小和裁剪
     */
    private fun calculateOutputSize(){
        // Example: 1920x1080 gives raw ≈ 1.78, which is at most 2.35, so the top and bottom are
        // cut. h = 1920 / 2.35 ≈ 817.0 and d = 540 - 408.5 = 131.5, so area = (0, 131, 1920, 948).
        val raw = videoInfo.showWidth * 1f / videoInfo.showHeight
        val src = Rect(0, 0, videoInfo.showWidth, videoInfo.showHeight)
        val area = Rect()
        // A frame narrower than 2.35 keeps its full width and loses top and bottom; a wider frame
        // keeps its full height and loses both sides.
        if(raw <= aspectRatio){
            val h = videoInfo.showWidth / aspectRatio
            val d = videoInfo.showHeight / 2 - h / 2
            area.set(src.left, d.toInt(), src.right, (d + h).toInt())
            videoWidth = DeviceUtils.getScreenWidth()
            videoHeight = (videoWidth/aspectRatio).toInt()
        } else {
            val w = videoInfo.showHeight * aspectRatio
            val d = videoInfo.showWidth / 2 - w / 2
            area.set(d.toInt(), src.top, (d + w).toInt(), src.bottom)
            videoHeight = DeviceUtils.getScreenHeight()
            videoWidth = (videoHeight*aspectRatio).toInt()
        }
        clipRect = area
        // Width is capped at 720 and the height is recomputed from the ratio: 720 / 2.35 ≈ 306.4,
        // which truncates to 306.
        if (videoWidth > 720) {
            videoWidth = 720
            videoHeight = (videoWidth / aspectRatio).toInt()
        }

        when{
            // Odd sizes are lowered by one so both dimensions are even; for example, 307 becomes
            // 306.
            videoWidth % 2 != 0 -> videoWidth -= 1
        }

        when{
            videoHeight % 2 != 0 -> videoHeight -= 1
        }
        bitrate = videoInfo.bitrate.toInt()
        fps = videoInfo.fps.toInt()
        // Bitrate and fps from the source are clamped to upper limits, and lower values pass
        // through unchanged.
        if (bitrate > 5242880) {
            bitrate = 5242880
        }
        if (fps > 40) {
            fps = 40
        }
    }

    private fun initRecords(){
        val record = RecordEntity()
        // The record spans the whole source, from 0 to duration. videoPath is non-null here
        // because onCreate has already checked the file.
        record.filePath = videoPath!!
        record.clipRect = clipRect
        record.rawStart = 0
        record.rawEnd = videoInfo.duration
        record.isFromRecord = false
        // rateIndex must be 0 to 2, or the array access throws.
        record.speedMode = arrayOf(SpeedMode.Slow, SpeedMode.Normal, SpeedMode.Quick)[rateIndex] // the rate bar's order
        record.filterId = filterId
        record.rawWidth = videoInfo.showWidth
        record.rawHeight = videoInfo.showHeight

        records.add(record)

        // The player is built from the output settings computed above and from the records list,
        // which has exactly one entry at this point.
        mViewModel.setupPlayer(crop_video_container_videotool, this, videoWidth, videoHeight, bitrate, fps, records, asideEffect)
        unregisterHandler()
    }

    private fun setupViews(){
        // Posting waits for layout so the container height is measured. With height 1300 and ratio
        // 0.05, l = 65, the second line gets 55 px and the bottom margin is 35 px.
        crop_video_container_videotool.post {
            val l = crop_video_container_videotool.height * asideFontRatio
            tv_lrccn_crop_videotool.setTextSize(TypedValue.COMPLEX_UNIT_PX, l)
            tv_lrcen_crop_videotool.setTextSize(TypedValue.COMPLEX_UNIT_PX, 11f / 13 * l)
            val lp = tv_lrcen_crop_videotool.layoutParams as  ConstraintLayout.LayoutParams
            lp.bottomMargin = (7f / 13 * l).toInt()
            tv_lrcen_crop_videotool.layoutParams = lp
        }
        val filter = fl_filter_crop_videotool
        filter.setCallback(this)
        filter.setDefaultFilterId(filterId)
        // Horizontal swipes on the video step through filters, and a single tap hides the filter
        // strip.
        crop_video_container_videotool.setGestureListener(object : VideoContainerLayout.GestureListener(){
            override fun onScrollLeft() {
                fl_filter_crop_videotool.scrollToNext()
            }

            override fun onScrollRight() {
                fl_filter_crop_videotool.scrollToPrevious()
            }

            override fun onSingleTap() {
                fl_filter_crop_videotool.fadeOut()
            }
        })

        rate_select_videocrop.run {
            setRateIndex(this@VideoCropActivity.rateIndex)
            setITakeRateChange(object : VideoRateBar.TakeRateChange {
                // Each index has a minimum source duration: 2000, 5000 or 15000 ms. A shorter
                // video shows a toast and returns false, leaving rateIndex and the records
                // unchanged. For example, index 2 with a 12000 ms video is rejected. An index
                // outside 0 to 2 falls back to Normal with a 5000 ms minimum and message 0.
                override fun onRateChange(rateIndex: Int): Boolean {
                    var message = 0
                    var limitDur = 5000L
                    var mode = SpeedMode.Normal
                    when(rateIndex){
                        0 -> {
                            message = R.string.import_limit_normal_videotool
                            limitDur = 2000L
                            mode= SpeedMode.Slow
                        }
                        1 -> {
                            message = R.string.import_limit_normal_videotool
                            limitDur = 5000L
                            mode = SpeedMode.Normal
                        }
                        2 -> {
                            message = R.string.import_limit_quick_videotool
                            limitDur = 15000L
                            mode = SpeedMode.Quick
                        }
                    }

                    if (videoInfo.duration < limitDur) {
                        ToastUtils.show(message)
                        return false
                    }
                    this@VideoCropActivity.rateIndex = rateIndex
                    // The bar is rebuilt for the new speed: its length becomes duration / speed,
                    // and the selection length is refreshed.
                    videotool_video_crop_cropbar.apply {
                        setMinLimit(5000L)
                        setMaxLimit(20000L)
                        setVideoSpeed(mode.value)
                        setVideoTimeLen((videoInfo.duration/mode.value).toLong())
                        val start = videoCropStart
                        val end = videoCropEnd
                        setSelectedLenth(end - start)
                        refresh()
                    }

                    for (re in records) {
                        re.speedMode = mode
                    }

                    // The new speed and the bar's current range go to the view model before reset;
                    // showLoading then shows loading until playback reports back through
                    // loadingLiveData.
                    mViewModel.setRecords(records)
                    val start = videotool_video_crop_cropbar.videoCropStart
                    val end = videotool_video_crop_cropbar.videoCropEnd
                    mViewModel.setRange(start, end)
                    mViewModel.reset()
                    mViewModel.showLoading()
                    return true
                }
            })
        }

        // Initial bar setup, using the same limits as onRateChange.
        videotool_video_crop_cropbar.apply {
            setMinLimit(5000L)
            setMaxLimit(20000L)
            setVideoSpeed(records[0].speedMode.value) // a restored rate, as onRateChange applies a new one
            setVideoTimeLen((videoInfo.duration / records[0].speedMode.value).toLong())
            setVideoPath(videoPath)
            val start = videoCropStart
            val end = videoCropEnd
            setSelectedLenth(end - start)
            // Touching the bar pauses playback. Dragging a handle or scrolling seeks the preview
            // to that time. Releasing or ending a scroll sets the range and plays from its start.
            setIChooseVideoSectionBar(object : NoOpSectionBarListener(){
                override fun onHandleTouchEnd() {
                    LogUtil.debug("VideoCropActivity", "IChooseVideoSectionBar notifyHanlerTouchUp")
                    seekAndPlay()
                }

                override fun onScrollEnded() {
                    LogUtil.debug("VideoCropActivity", "IChooseVideoSectionBar onScrollStoped")
                    seekAndPlay()
                }

                override fun onTouchStart(view: ChooseVideoSectionBar, x: Float, y: Float) {
                    super.onTouchStart(view, x, y)
                    LogUtil.debug("VideoCropActivity", "IChooseVideoSectionBar onTouchDown")
                    mViewModel.pause()
                }

                override fun onStartTimeChanged(timeAt: Long) {
                    super.onStartTimeChanged(timeAt)
                    LogUtil.debug("VideoCropActivity", "IChooseVideoSectionBar notifyHandlerLeftTimePos timeAt = $timeAt")
                    mViewModel.setPlaybackState(timeAt, true)
                }

                override fun onScrollPositionChanged(timeAt: Long) {
                    super.onScrollPositionChanged(timeAt)
                    LogUtil.debug("VideoCropActivity", "IChooseVideoSectionBar onScrollingSeekPosition timeAt = $timeAt")
                    mViewModel.setPlaybackState(timeAt, true)
                }

                private fun seekAndPlay(){

                    val start = videoCropStart
                    val end = videoCropEnd
                    mViewModel.setRange(start, end)
                    mViewModel.setPlaybackState(start, true)
                    mViewModel.play()
                }
            })
        }

        // After the bar is laid out, refresh makes videoCropStart and videoCropEnd valid, and they
        // become the initial playback range.
        videotool_video_crop_cropbar.post {
            videotool_video_crop_cropbar.refresh()
            val start = videotool_video_crop_cropbar.videoCropStart
            val end = videotool_video_crop_cropbar.videoCropEnd
            mViewModel.setRange(start, end)
            mViewModel.reset()
        }
    }
}
