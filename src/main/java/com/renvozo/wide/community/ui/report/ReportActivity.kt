/*
 * Shows a grid of report reasons for a user, video or comment and submits the one the user taps.
 * The companion start method sends users who are not logged in to the login screen; otherwise it
 * passes the report type and target id as extras. onCreate reads those extras, builds the views
 * and adapter, and then wires up the view model. Status values coming back from the view model
 * control the progress bar, the toasts and closing the screen. Loading errors arrive through
 * onResult.
 */
package com.renvozo.wide.community.ui.report

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.renvozo.wide.community.R
import com.renvozo.wide.community.api.ReportItem
import com.renvozo.wide.community.ui.login.LoginActivity
import com.renvozo.wide.community.ui.report.mvvm.ReportViewModel

import kotlinx.android.synthetic.main.activity_report_community.*

import unnamed.AccountHelper
import unnamed.AppContext
import unnamed.FrameworkActivity
import unnamed.LogUtil
import unnamed.ReportContract
import unnamed.ToastUtil
import unnamed.ToastUtils

class ReportActivity : FrameworkActivity(), ReportContract.StringCallback {
    companion object {
        /**
         * Returns right after opening login, so a logged-out user never reaches this screen, and
         * the report is not resumed after login.
         */
        fun start(context: Context, type: Int, extraId: String) {
            if(! AccountHelper.isLogin()) {
                LoginActivity.start(context)
                return
            }
            val intent = Intent(context, ReportActivity::class.java)
            intent.putExtra("extra_type", type)
            intent.putExtra("extra_id", extraId)
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(R.anim.push_bottom_in_framework, 0)
        }
    }

    /**
     * Assigned in observeViewModel, so any access before onCreate runs throws because the field is
     * lateinit.
     */
    private lateinit var mViewModel: ReportContract.ReportApiCallback
    private var extraId: String? = null
    private var adapter: ReportAdapter? = null
    /**
     * Type 1 means user, 2 means video and any other value means comment, as setupViews shows. The
     * default of 2 applies when no extra is given.
     */
    private var reportType = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_community)
        reportType = intent.getIntExtra("extra_type", 2)
        extraId = intent.getStringExtra("extra_id")
        // setupViews must run first, because the observers registered in observeViewModel
        // dereference adapter with !!.
        setupViews()
        observeViewModel()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Plays the slide-out animation after a back press so it mirrors the slide-in used by
        // start.
        overridePendingTransition(0, R.anim.push_bottom_out_framework)
    }

    /**
     * Applies the same closing animation as a back press when the screen finishes from code, such
     * as the back icon or a successful report.
     */
    private fun exitWithAnimation() {
        finish()
        overridePendingTransition(0, R.anim.push_bottom_out_framework)
    }

    /**
     * The view model calls this with error messages from loading reasons; empty messages are
     * dropped so no blank toast appears.
     */
    override fun onResult(msg: String) {
        if(!TextUtils.isEmpty(msg)) {
            ToastUtils.show(msg)
        }
    }

    private fun observeViewModel() {
        mViewModel = ViewModelProviders.of(this,
            ReportViewModel.ViewModelFactory(this, application)).get(ReportViewModel::class.java)
        // A null list is ignored, so the reasons already shown stay in the grid.
        mViewModel.observeItems(this, Observer {
            if (it != null) {
                adapter!!.setNewData(it)
            }
        })
        mViewModel.observeUser(this, Observer {
           if (it != null){
               LogUtil.debug("ReportActivity", "setupObserves() called status = [${it.reportType}]")
               // Status values: 1 shows the progress bar, 2 and 3 hide it, 4 shows a success toast
               // and closes the screen, and 5 shows the failure message if there is one. Any other
               // value does nothing.
               when (it.reportType ) {
                   1 -> {
                       pb_report_community.visibility = View.VISIBLE
                   }
                   2 -> {
                       pb_report_community.visibility = View.GONE
                   }
                   3 -> {
                       pb_report_community.visibility = View.GONE

                   }
                   // report submitted successfully
                   4 -> {
                       ToastUtil.showText(
                           AppContext.getResources().getString(R.string.report_success_community),
                           R.drawable.ic_confirm_framework)
                       exitWithAnimation()
                   }
                   // report failed
                   5 -> {
                       it.reportContent?.let { msg ->
                           ToastUtils.show(msg)
                       }


                   }

                   else -> {

                   }

               }
           }
        })
        // Loading starts only after both observers are registered, so the first results reach
        // them.
        mViewModel.onRequest(reportType)
    }

    private fun setupViews() {
        iv_report_back_community.setOnClickListener {
            exitWithAnimation()
        }
        adapter = ReportAdapter()
        when(reportType) {
            1 -> {
                tv_report_title_community.setText(R.string.user_report_community)
            }
            2 -> {
                tv_report_title_community.setText(R.string.video_report_community)
            }
            else -> {
                tv_report_title_community.setText(R.string.comment_report_community)
            }
        }
        rv_report_reasons_community.adapter = adapter
        // Four columns, so for example eight reasons fill two rows.
        rv_report_reasons_community.layoutManager = GridLayoutManager(this, 4)
        // Maps the tapped position to its reason and submits that reason's code together with the
        // type and target id. Taps do nothing when the id extra was missing.
        adapter!!.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            if (extraId != null) {
                val item = adapter!!.data[position] as ReportItem
                mViewModel.onReport(reportType, extraId!!, item.code)
            }

        }
    }

    /**
     * Binds each reason's text into its cell of the reasons grid.
     */
    class ReportAdapter : BaseQuickAdapter<ReportItem, BaseViewHolder>(R.layout.item_report_reason_community) {
        override fun convert(helper: BaseViewHolder?, item: ReportItem?) {
            bindReason(helper, item)
        }

        /**
         * Skips binding when either the holder or the reason is null.
         */
        protected fun bindReason(holder: BaseViewHolder?, reason: ReportItem?) {
            if (reason != null && holder != null) {
                holder.setText(R.id.tv_report_reason_community, reason.reason)
            }

        }

    }


}
