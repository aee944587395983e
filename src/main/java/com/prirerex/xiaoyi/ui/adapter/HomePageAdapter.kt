package com.prirerex.xiaoyi.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Feeds a ViewPager a list of fragments and their tab titles; only the visible page's fragment is
 * resumed, the others stay started.
 */
class HomePageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var fragments: List<Fragment> = emptyList()
    private var titles: List<String> = emptyList()

    /**
     * titles needs an entry for every fragment, because getPageTitle reads titles at the same
     * position as the page.
     */
    fun setData(fragments: List<Fragment>, titles: List<String>) {
        this.fragments = fragments
        this.titles = titles
        notifyDataSetChanged()
    }

    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size

    override fun getPageTitle(position: Int) = titles[position]
}
