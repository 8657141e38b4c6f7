/*
 * Lets the user pick a video from a grid and passes the chosen one to the crop screen. onCreate
 * reads the optional aside entity and font ratio from the intent, then observes three view model
 * streams. The loaded list fills the adapter, the view state drives the progress dialog and the
 * crop launch, and the count stream moves the dialog's progress. Tapping an item sends that item's
 * path to the view model, whose resulting states come back through handleCropState. The dialog,
 * toast and launch helpers post their work with runOnUiThread, so they can be called off the main
 * thread.
 */
package com.renvozo.wide.videotool.ui.videoalbum

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.renvozo.wide.framework.component.video.VideoEntity
import com.renvozo.wide.framework.model.AsideEffectEntity
import com.renvozo.wide.framework.model.bean.VideoInfo
import com.renvozo.wide.videotool.ui.videoalbum.mvvm.VideoAlbumViewModel
import com.renvozo.wide.videotool.ui.videocrop.VideoCropActivity
import kotlin.properties.Delegates
import unnamed.AlertDialogBuilder
import unnamed.FrameworkActivity
import unnamed.LogUtil
import unnamed.ProgressListBinding
import unnamed.R
import unnamed.SimpleDialogListener
import unnamed.VideoAlbumAdapter
import unnamed.VideoAlbumContract

class VideoAlbumActivity : FrameworkActivity() {
    private var mBinding : ProgressListBinding by Delegates.notNull()
    private var mViewModel : VideoAlbumContract.IVModel by Delegates.notNull()
    /**
     * Holds the last list from loadVideos. The click listener indexes into it, so its positions
     * must match the items given to the adapter.
     */
    private var videoList : List<VideoEntity>? = null
    /**
     * Built on the first showProgressDialog and reused after that.
     */
    private var progressDialog : AlertDialogBuilder? = null
    private var asideEntity : AsideEffectEntity? = null
    /**
     * Read from the intent, where launch stores it only together with an aside entity, so it stays
     * 0 without one.
     */
    private var fontRatio : Float = 0f
    private var adapter : VideoAlbumAdapter
    init {
        adapter = VideoAlbumAdapter()
    }

    companion object Launcher {
        /**
         * Extras are added only for a non-null asideEntity, so fontRatio is dropped when there is
         * none. The default requestCode of -1 means a plain startActivity; any other value uses
         * startActivityForResult.
         */
        fun launch (activity: Activity, asideEntity : AsideEffectEntity?, fontRatio: Float = 0f, requestCode: Int = -1) {
            val intent = Intent(activity, VideoAlbumActivity::class.java)
            asideEntity?.let {
                intent.putExtra("EXTRA_VIDEO_ASIDE_ENTITY",it)
                intent.putExtra("EXTRA_ASIDE_FONT_RATIO", fontRatio)
            }
            if (requestCode != -1) {
                activity.startActivityForResult(intent, requestCode)
            } else {
                activity.startActivity(intent)
            }
            activity.overridePendingTransition(R.anim.push_bottom_in_framework, 0)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        asideEntity = intent.getParcelableExtra("EXTRA_VIDEO_ASIDE_ENTITY")
        fontRatio = intent.getFloatExtra("EXTRA_ASIDE_FONT_RATIO",0f)

        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_video_album_videotool)

        mViewModel = ViewModelProviders.of(this, VideoAlbumViewModel.Factory(application))
                .get(VideoAlbumViewModel::class.java)
        // A null or empty list hides the grid. A non-empty list fills the adapter and shows the
        // grid. Either way the spinner is turned off.
        mViewModel!!.loadVideos(this,5 * 1000L).observe(this, Observer {
            videoList = it
            mBinding.setProgressVisible(false)
            if (videoList != null && (videoList!!.size > 0)) {
                adapter.setItems(it)
                mBinding.setListHidden(false)
            } else {
                mBinding.setListHidden(true)
            }
        })

        // This is the loading state shown until the first list arrives, and the list observer
        // overrides it.
        mBinding.setProgressVisible(true)
        mBinding.setListHidden(false)

        // The non-null assertion makes a null state emission throw.
        mViewModel!!.getViewState().observe(this, Observer { videoState->
            handleCropState(videoState!!)
        })

        mViewModel!!.getVideoCount().observe(this, Observer { progress->
            if (progress != null) {
                updateProgress(progress)
            }
        })

        adapter.setItemClickListener(object : VideoAlbumAdapter.ItemClickLister {
            override fun onItemClick(position: Int) {
                // The position indexes videoList, not the adapter's own items.
                val path: String = videoList!!.get(position).path
                mViewModel!!.selectVideo(path)
            }
        })

        mBinding.recyclerView.setHasFixedSize(true)
        mBinding.recyclerView.layoutManager = GridLayoutManager(this, VideoAlbumAdapter.SPAN_COUNT)
        mBinding.recyclerView.adapter = adapter
    }

    fun onViewClick(v : View) {
        when (v.id) {
            R.id.videotool_videoalbum_close -> onBackPressed()
        }
    }



    override fun onBackPressed() {
        // A press that isFastClick flags is ignored, so rapid repeats do not call finish again.
        if (isFastClick()) {
            return
        }
        finish()
    }

    /**
     * The exit slide is applied on every finish, whether from the back key or from the close
     * button.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.push_bottom_out_framework)
    }

    /**
     * PROGRESSBEGIN opens the dialog. PROGRESSEND closes it, then either opens the crop screen or
     * shows a generic failure toast. PROGRESSCANCEL only closes it. Any other status is ignored.
     */
    private fun handleCropState(cropState: VideoAlbumViewModel.VideoState) {
        when (cropState.cropStatus) {
            VideoAlbumViewModel.CropStatus.PROGRESSBEGIN -> showProgressDialog()
            VideoAlbumViewModel.CropStatus.PROGRESSEND -> {
                hideProgressDialog()
                if (cropState.isCropSuccess) {
                    startCrop(cropState.videoInfo)
                } else {
                    showErrorToast(R.string.video_crop_failed_tips_common)
                }
            }
            VideoAlbumViewModel.CropStatus.PROGRESSCANCEL -> hideProgressDialog()
            // OPENEND with errorRes 0 is success. A video that needs a cut waits for the cut's
            // PROGRESSEND instead.
            VideoAlbumViewModel.CropStatus.OPENEND -> if (cropState.videoInfo.errorRes == 0) {
                if (!cropState.needCrop) {
                    startCrop(cropState.videoInfo)
                }
            } else {
                showErrorToast(cropState.videoInfo.errorRes)
            }
            else -> {}
        }
    }

    private fun showProgressDialog() {
        this.runOnUiThread(Runnable {
            // The check skips a dialog that is already showing, so a repeated PROGRESSBEGIN does
            // not show it twice.
            if (!isDialogShowing) {
                if (progressDialog == null) {
                    progressDialog = AlertDialogBuilder.Builder(this@VideoAlbumActivity)
                            .setStyle(3)
                            .setDialogStyle(R.style.album_don_style_videotool)
                            .setDimAmount(0.5f)
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(false)
                            .setOnCancelListener(object : SimpleDialogListener() {
                                // The dialog can be cancelled with back but not by touching
                                // outside it. Cancelling refreshes the view model only when it
                                // reports having videos.
                                override fun onCancel(dialog: AlertDialogBuilder) {
                                    LogUtil.debug("VideoAlbumActivity", "ProgressDon onCanceled() called with")
                                    if (mViewModel!!.hasVideos()) {
                                        mViewModel!!.refresh()
                                    }
                                }
                            })
                            .setMessage(R.string.video_processing_videotool)
                            .build()
                }
                // The dialog is reused, so progress is reset to 0 to clear the value left from the
                // previous run.
                progressDialog?.setProgress(0)
                progressDialog?.show()
            }
        })
    }

    private fun updateProgress(progress:Int){
        this.runOnUiThread(Runnable{
            progressDialog?.setProgress(progress)
        })

    }

    private fun hideProgressDialog() {
        this.runOnUiThread(Runnable{
            progressDialog?.dismiss()
        })

    }

    /**
     * Returns false when the dialog has not been built yet.
     */
    private val isDialogShowing : Boolean
        get() = progressDialog?.isShowing() ?: false

    /**
     * Forwards the aside entity and font ratio received at launch.
     */
    private fun startCrop(videoInfo: VideoInfo) {
        this.runOnUiThread(Runnable{
            VideoCropActivity.start(this@VideoAlbumActivity,videoInfo,asideEntity,fontRatio)
        })

    }

    /**
     * Shows the toast on the UI thread through ShowErrorRunnable.
     */
    private fun showErrorToast(@StringRes errorRes : Int) {
        this.runOnUiThread(ShowErrorRunnable(errorRes))
    }
}
