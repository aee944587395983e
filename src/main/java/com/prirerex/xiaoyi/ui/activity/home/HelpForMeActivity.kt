/*
 * Hosts three HelpForMeFragment pages, one per status, in a ViewPager under a sliding tab bar that
 * is bound to the same pager.
 */
package com.prirerex.xiaoyi.ui.activity.home

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.fragment.app.Fragment

import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.ui.adapter.HomePageAdapter
import com.prirerex.xiaoyi.ui.fragment.home.HelpForMeFragment
import kotlinx.android.synthetic.main.activity_consulting.*

/**
 * Describe:咨询列表（进行中、完成、超时）
 */
class HelpForMeActivity : BaseActivity() {
    companion object {
        fun startHelpForMeActivity(context: Context?) {
            context?.apply {
                startActivity(Intent(this, HelpForMeActivity::class.java))
            }
        }
    }

    override fun start() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_consulting
    }

    override fun initView() {
        mTopBar.setTitle("咨询")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        // The layout's submit button is hidden on this screen.
        consulting_submit_btn.visibility = View.GONE
        // titles and fragments are property initializers, so they exist before initView runs;
        // setData pairs them by index, so both lists must keep the same length and order.
        consulting_vp.adapter = HomePageAdapter(supportFragmentManager).apply {
            setData(fragments, titles)
        }
        // A limit equal to the tab count of 3 keeps every page's fragment alive while swiping.
        consulting_vp.offscreenPageLimit = titles.size
        consulting_sliding_tab_layout.setViewPager(findViewById(R.id.consulting_vp))
        consulting_vp.currentItem = 0
    }

    override fun initData() {

    }

    // Tab order is ongoing, completed, timed out, which matches the fragments list below.
    val titles = arrayListOf<String>("进行中", "完成", "超时")
    // Each fragment is created once, when the activity is constructed, with its own status code.
    val fragments = arrayListOf<Fragment>(
        HelpForMeFragment.getInstance(HelpForMeFragment.ON_GOING),
        HelpForMeFragment.getInstance(HelpForMeFragment.COMPLETED),
        HelpForMeFragment.getInstance(HelpForMeFragment.TIME_OUT)
    )


}
