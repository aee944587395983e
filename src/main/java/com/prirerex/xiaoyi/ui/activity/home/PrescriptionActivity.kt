/*
 * Lists prescriptions in two tabs, each backed by a PrescriptionFragment created with a different
 * status constant, and reuses the consulting screen's layout. initView sets up the top bar, hides
 * that layout's submit button and binds the pager to the sliding tab strip. The companion function
 * opens the screen from any context.
 */
package com.prirerex.xiaoyi.ui.activity.home

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.fragment.app.Fragment

import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.ui.adapter.HomePageAdapter
import com.prirerex.xiaoyi.ui.fragment.home.PrescriptionFragment

import kotlinx.android.synthetic.main.activity_consulting.*

class PrescriptionActivity : BaseActivity() {
    override fun start() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_consulting
    }

    // Order must match fragments: "进行中" pairs with ON_GOING and "已完成" with COMPLETED.
    val titles = arrayListOf("进行中", "已完成")
    val fragments =
        arrayListOf<Fragment>(PrescriptionFragment.getInstance(PrescriptionFragment.ON_GOING), PrescriptionFragment.getInstance(PrescriptionFragment.COMPLETED))
    override fun initView() {
        mTopBar.setTitle("处方")
        mTopBar.addLeftBackImageButton()
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })
        // GONE removes the shared layout's submit button and the space it would take.
        consulting_submit_btn.visibility = View.GONE
        var homePageadapder = HomePageAdapter(supportFragmentManager)
        homePageadapder.setData(fragments, titles)
        consulting_vp.adapter = homePageadapder
        // Equal to the page count, so both pages stay in memory.
        consulting_vp.offscreenPageLimit = titles.size
        consulting_sliding_tab_layout.setViewPager(consulting_vp)
        consulting_vp.currentItem = 0
    }

    override fun initData() {
    }

    companion object {
        /**
         * A null context makes this do nothing. The intent carries no extras, so the screen always
         * opens on the first tab.
         */
        public fun startPrescriptionActivity(context: Context?){
            context?.startActivity(Intent(context,PrescriptionActivity::class.java))
        }
    }
}
