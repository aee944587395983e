/*
 * Shows a two-tab screen in which each tab is a DoctorAppointmentFragment, built with the argument
 * 1 or 2 and titled "线上" or "线下". initView reads an optional "position" extra, fills the ViewPager
 * adapter with the index-aligned fragment and title lists, binds the SlidingTabLayout, and then
 * selects the requested page.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.ui.adapter.HomePageAdapter
import com.prirerex.xiaoyi.ui.fragment.mine.DoctorAppointmentFragment

/**
 * 诊疗时间
 */
class DoctorAppointmentActivity : BaseActivity(), View.OnClickListener {
    private val titles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()
    private var position: Int = 0
    override fun layoutId(): Int {
        return R.layout.common_tab_viewpager
    }

    override fun initView() {
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null){
                // getInt returns 0 when the key is absent, so the first tab, "线上", is the default;
                // passing 1 opens "线下".
                position = bundle.getInt("position")
            }
        }
        mTopBar.setTitle("诊疗时间")
        mTopBar.addLeftBackImageButton()
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    finish()
                }
            })
        fragments.add(DoctorAppointmentFragment.setInstance(1))
        fragments.add(DoctorAppointmentFragment.setInstance(2))
        titles.add("线上")
        titles.add("线下")

        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        val pagerAdapter = HomePageAdapter(supportFragmentManager)
        // The two lists must stay index-aligned: index 0 pairs the fragment built with 1 and "线上",
        // and index 1 pairs the fragment built with 2 and "线下".
        pagerAdapter.setData(fragments, titles)
        viewPager!!.adapter = pagerAdapter
        // With two pages a limit of 2 keeps both fragments in memory, so switching tabs does not
        // rebuild either one.
        viewPager.offscreenPageLimit = titles.size
        val slidingTabLayout = findViewById<SlidingTabLayout>(R.id.sliding_tabs)
        slidingTabLayout.setViewPager(findViewById(R.id.viewpager))
        // The page is selected after setViewPager, so the tab strip is already attached when the
        // selection changes.
        viewPager.currentItem = position
    }

    override fun start() {
        initData()
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {

    }
}
