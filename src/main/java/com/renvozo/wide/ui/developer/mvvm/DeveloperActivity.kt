/*
 * Debug screen that binds a data-binding layout to DeveloperViewModel. onCreate sets up the
 * binding, builds the view model through its Factory with this activity as PageCallbacks, then
 * wires the radio group and the observers. Clicks, seek bar releases and radio choices go to the
 * view model, and its LiveData and ObservableFields flow back into the binding. While the view
 * model is being built, it reads the player view, the video asset path and the lifecycle from this
 * activity.
 */
package com.renvozo.wide.ui.developer.mvvm

import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.content.Intent
import android.databinding.ObservableField
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.renvozo.wide.R
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.activity_developer_app.*
import unnamed.AvPlayer as AVPlayer
import unnamed.ActivityBinding as ActivityDeveloperAppBinding
import unnamed.AppConfigure
import android.databinding.DataBindingUtil
import unnamed.FilterContracts as DeveloperContract
import unnamed.PathUtil as FontHelper
import unnamed.FrameworkActivity
import android.arch.lifecycle.Observer
import unnamed.PlayerView
import android.arch.lifecycle.ViewModelProviders

/**
 * 可视化调试页
 */
class DeveloperActivity : FrameworkActivity(), SeekBar.OnSeekBarChangeListener, DeveloperContract.PageCallbacks {

    private var mBinding by Delegates.notNull<ActivityDeveloperAppBinding>()

    private var mViewModel by Delegates.notNull<DeveloperContract.StatusViewModel>()

    companion object PathHelper {

        fun launch(context: Context) {
            val intent = Intent(context, DeveloperActivity::class.java)
            context.startActivity(intent)
        }

        @JvmStatic
        fun setTextBackground(tv: TextView, tx: ObservableField<String>?) {
            // A null field or null value leaves the background unchanged. Any other value must be
            // a color string that Color.parseColor accepts, or the call throws.
            tx?.get()?.let { tv.setBackgroundColor(Color.parseColor(it)) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the view model is created, because the Factory's view
        // model reads getPageModel from the bound views while it is constructed.
        mBinding = DataBindingUtil.setContentView(this, R.layout.b0)
        mViewModel = ViewModelProviders.of(this, DeveloperViewModel.Factory(this, application)).get(DeveloperViewModel::class.java)
        // mViewModel must already be assigned here, since the notNull delegate throws if it is
        // read before assignment.
        setupRadioGroup()
        observeViewModel()

        tv_font_developer_app.typeface = FontHelper.getTypeface()
        sb_progress_developer_app.setOnSeekBarChangeListener(this)
        // The three ids map to showLoading, hideLoading and retry in onViewClick.
        listOf(R.id.q8, R.id.r4, R.id.qi).forEach { id -> findViewById<View>(id)!!.setOnClickListener { onViewClick(it) } }
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.q8 -> mViewModel.showLoading()
            R.id.r4 -> mViewModel.hideLoading()
            R.id.qi -> mViewModel.retry()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Progress is applied only when the user releases the bar. setMaxProgress treats the value
        // as a percentage of the video's duration.
        mViewModel.setMaxProgress(seekBar?.progress ?: 0)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    }

    fun observeViewModel() {
        mViewModel.getErrorLiveData().observe(this, Observer<String> { s ->
            mBinding.setSubtitle(s)
            // Forces the new subtitle into the views right away rather than at the next scheduled
            // binding pass.
            mBinding.executePendingBindings()
        })
        // Each value posted to the host choice is stored in AppConfigure. A null value would throw
        // at the !! in dispatch.
        mViewModel.getCountLiveData().observe(this, ProgressForwarder)

        // Handing over the ObservableFields lets the layout update itself whenever the view model
        // sets them, with no further observers.
        mBinding.setTitleField(mViewModel.getMessage())
        mBinding.setSubtitleField(mViewModel.getSubtitle())
        mBinding.setProgressField(mViewModel.getProgress())
        mBinding.setTitle(mViewModel.getStatus())
    }

    /**
     * A single object shared by every activity instance. It holds no state of its own.
     */
    private object ProgressForwarder : Observer<Int> {
        override fun onChanged(count: Int?) {
            dispatch(count)
        }

        private fun dispatch(count: Int?) {
            AppConfigure.setApiHostSetting(count!!)
        }
    }

    private fun setupRadioGroup() {
        val apiConfig = mViewModel.getCountLiveData().value
        val radioGroup = check_grp_host_app
        // The initial check mirrors the current host value: 0 selects ck, 2 selects ci, and
        // anything else, including null, selects ch. The listener is attached afterwards, so this
        // initial check does not trigger it.
        radioGroup.check(when (apiConfig) {
            0 -> R.id.ck
            2 -> R.id.ci
            else -> R.id.ch
        })
        radioGroup.setOnCheckedChangeListener({ _, checkedId ->
            val progress = when (checkedId) {
                R.id.ci -> 2
                R.id.ck -> 0
                else -> 1
            }
            // Updates the view model's host LiveData, which ProgressForwarder then writes to
            // AppConfigure. The hint tells the user the host setting changed.
            mViewModel.setProgress(progress)
            tv_config_changed_hint_host_app.visibility = View.VISIBLE
        })
    }

    override fun getPageModel(): PlayerView {
        return tvv_player_developer_app as PlayerView
    }

    override fun getVideoPath(): String {
        return AVPlayer.toAssetUri("welcome.mp4")
    }

    override fun getPageLifecycle(): Lifecycle {
        return lifecycle
    }
}
