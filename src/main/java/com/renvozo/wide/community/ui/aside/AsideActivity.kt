package com.renvozo.wide.community.ui.aside

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import com.renvozo.wide.community.ui.aside.viewmodel.AsideViewModel
import com.renvozo.wide.community.ui.aside.widget.LrcView
import unnamed.AsideFragment
import unnamed.AsideFragmentPagerAdapter
import unnamed.BaseActivity
import unnamed.R

/**
 * Voiceover picker: one AsideFragment page per category, with the playing voiceover's lyrics on top.
 */
class AsideActivity : BaseActivity() {

    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, AsideActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aside_community)
        // The null checks fail fast if the layout lacks one of these views.
        findViewById<View>(R.id.iv_back_home_community)!!.setOnClickListener { finish() }
        val lrcView = findViewById<LrcView>(R.id.lrc_view_home_community)!!
        val pager = findViewById<ViewPager>(R.id.vp_category_home_community)!!
        // Starts with no pages; categories arriving from the view model fill it.
        val pagerAdapter = AsideFragmentPagerAdapter(supportFragmentManager, emptyList(), emptyList())
        pager.adapter = pagerAdapter
        findViewById<TabLayout>(R.id.tab_category_home_community)!!.setupWithViewPager(pager)
        // Built here with the activity's lifecycle, so the pages get this instance and playback
        // follows the activity.
        val viewModel = ViewModelProviders.of(this, AsideViewModel.Factory(application, lifecycle))
                .get(AsideViewModel::class.java)
        // A category keeps its page across category updates, and every page stays alive, so a
        // page's loaded list stays whole.
        val pages = HashMap<Int, AsideFragment>()
        viewModel.observeCategories().observe(this, Observer { categories ->
            categories ?: return@Observer
            pagerAdapter.updateData(categories.map { it.name },
                    categories.map { pages.getOrPut(it.id) { AsideFragment.newInstance(it.name, it.id) } })
            // After updateData, so the pager and its TabLayout show the new titles and pages.
            pagerAdapter.notifyDataSetChanged()
            // One page kept per category, so every page stays alive: 5 categories give a limit of
            // 5. It is never below 1, even with no categories.
            pager.offscreenPageLimit = Math.max(1, categories.size)
        })
        viewModel.loadLyrics(this, Observer { lrcView.setLrcs(it) })
        viewModel.fetchCount(this, Observer { position ->
            if (position == null || position < 0) lrcView.clearHighlight() else lrcView.seekToTime(position.toLong())
        })
    }
}
