package unnamed

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.PagerAdapter

class AsideFragmentPagerAdapter(fm: FragmentManager,
                                private var titles: List<String>,
                                private var fragments: List<AsideFragment>)
    : FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    override fun getItem(i: Int): Fragment {
        return fragments[i]
    }

    /** A page is known by its category, so a kept page is found again wherever it moves. */
    override fun getItemId(position: Int): Long = fragments[position].arguments!!.getInt("category_id").toLong()

    /**
     * A page whose fragment updateData kept moves to its new place; POSITION_NONE rebuilds the
     * others on notifyDataSetChanged, so pages swapped in by updateData show up.
     */
    override fun getItemPosition(obj: Any): Int {
        //notifyDatasetChanges 刷新数据
        return fragments.indexOf(obj).takeIf { it >= 0 } ?: PagerAdapter.POSITION_NONE
    }

    /**
     * Callers must then call notifyDataSetChanged; titles and fragments should be the same length
     * because getCount uses titles.
     */
    fun updateData(titles: List<String>, fragments: List<AsideFragment>) {
        this.titles = titles
        this.fragments = fragments
    }
}
