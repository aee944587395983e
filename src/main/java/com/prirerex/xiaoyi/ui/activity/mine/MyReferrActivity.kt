/*
 * Hosts a two-tab consultation screen, with a ViewPager fed by HomePageAdapter and linked to a
 * SlidingTabLayout. The fragments and titles lists are handed to the adapter together, so their
 * shared order decides which title labels which MyReferrFragment.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.ui.adapter.HomePageAdapter
import com.prirerex.xiaoyi.ui.fragment.mine.MyReferrFragment

class MyReferrActivity : BaseActivity() {


    /**
     * Tab labels in display order. Index 0 is the tab shown on open, because initView sets
     * currentItem to 0.
     */
    val titles = arrayListOf<String>("我的会诊","会诊我的")

    /**
     * Paired with titles by index: "我的会诊" shows getInstance(MY) and "会诊我的" shows getInstance(OTHER).
     * Keep both lists in the same order.
     */
    val fragments = arrayListOf<Fragment>(MyReferrFragment.getInstance(MyReferrFragment.MY), MyReferrFragment.getInstance(MyReferrFragment.OTHER))

    override fun layoutId(): Int {
        return R.layout.activity_my_referr
    }

    override fun initView() {
        mTopBar.setTitle("会诊")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }

        val vp = findViewById<ViewPager>(R.id.consulting_vp)
        val fragmentPagerAdapter = HomePageAdapter(supportFragmentManager)
        // The adapter pairs the two lists by position. Two titles and two fragments give two
        // pages, and the offscreen limit of titles.size (2) below keeps both fragments alive while
        // switching tabs.
        fragmentPagerAdapter.setData(fragments, titles)
        vp.adapter = fragmentPagerAdapter
        //设置缓存页数
        vp.offscreenPageLimit = titles.size
        //关联viewpager
        findViewById<SlidingTabLayout>(R.id.consulting_sliding_tab_layout).setViewPager(findViewById(R.id.consulting_vp))
        // Selects the first tab explicitly once the tab layout is attached.
        vp.currentItem = 0
    }

    override fun initData() {
    }

    override fun start() {
    }
}
