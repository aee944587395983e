/*
 * Shows the user's patient check lists in two swipeable tabs, diagnosed and undiagnosed, each one
 * a MyPatientCheckFragment. initView hands the fragments and titles to HomePageAdapter, binds the
 * pager to the sliding tab strip and opens on the first tab.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.ui.adapter.HomePageAdapter
import com.prirerex.xiaoyi.ui.fragment.mine.MyPatientCheckFragment

class MyPatientCheckActivity : BaseActivity() {
    val titles : ArrayList<String> = arrayListOf("已诊断","未诊断")
    /**
     * Order must match titles. Page 0 is getInstance(IS_DIAGNOSIS) and page 1 is getInstance(NO_DIAGNOSIS).
     */
    val fragments: ArrayList<Fragment> = arrayListOf(MyPatientCheckFragment.getInstance(MyPatientCheckFragment.IS_DIAGNOSIS),MyPatientCheckFragment.getInstance(MyPatientCheckFragment.NO_DIAGNOSIS))
    companion object {
        fun startMyPatientCheckActivity(context: Context) {
            context.startActivity(Intent(context, MyPatientCheckActivity::class.java))
        }
    }
    override fun start() {
    }

    override fun initView() {
        mTopBar.setTitle("患者检查单")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        val pageAdapter =
            HomePageAdapter(
                supportFragmentManager
            )
        pageAdapter.setData(fragments, titles)
        viewPager.adapter = (pageAdapter)
        // The limit equals the page count, so with two pages both fragments stay alive when the
        // user switches tabs instead of being recreated.
        viewPager.offscreenPageLimit = (titles.size)
        val tabLayout = findViewById<SlidingTabLayout>(R.id.sliding_tabs)
        // The tab strip reads its labels and page count from the pager, so the pager must already
        // have its adapter at this point.
        tabLayout.setViewPager(viewPager)
        viewPager.currentItem = 0
    }

    override fun initData() {
    }

    override fun layoutId(): Int = R.layout.activity_my_patient
}
