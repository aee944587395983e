/*
 * Shows the consulting screen as three swipeable pages, each a DoctorConsultingFragment built for
 * one status (ON_GOING, COMPLETED, TIME_OUT), with a sliding tab strip linked to the pager. The
 * titles and fragments lists are paired by index, so the first title labels the first page, and so
 * on.
 */
package com.prirerex.xiaoyi.ui.activity.home

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.ui.adapter.HomePageAdapter
import com.prirerex.xiaoyi.ui.fragment.home.DoctorConsultingFragment
import kotlinx.android.synthetic.main.activity_consulting.*

/**
 * 功能：咨询界面
 */
class DoctorConsultingActivity : BaseActivity() {

  // The size of this list (3) also sets the pager's offscreen limit, so it must stay in step with
  // fragments.
  val titles = arrayListOf("进行中", "完成", "超时")
  // Built once, when the activity object is created, and handed to the adapter together with
  // titles.
  val fragments = arrayListOf<Fragment>(
    DoctorConsultingFragment.getInstance(DoctorConsultingFragment.ON_GOING),
    DoctorConsultingFragment.getInstance(DoctorConsultingFragment.COMPLETED),
    DoctorConsultingFragment.getInstance(DoctorConsultingFragment.TIME_OUT))

  override fun layoutId(): Int {
    return R.layout.activity_consulting
  }

  override fun initView() {
    mTopBar.setTitle("咨询")
    mTopBar.addLeftBackImageButton().setOnClickListener { this@DoctorConsultingActivity.finish() }
    // The layout's submit button is not used on this screen.
    consulting_submit_btn.visibility = View.GONE
    consulting_vp.adapter = HomePageAdapter(supportFragmentManager).apply { setData(fragments, titles) }
    // A limit of 3 with three pages keeps both neighbouring pages' fragments alive, so switching
    // tabs does not rebuild them.
    consulting_vp.offscreenPageLimit = titles.size
    // Bound after the adapter is set, so the tab strip can take its tabs from the pager's pages.
    consulting_sliding_tab_layout.setViewPager(consulting_vp)
    consulting_vp.currentItem = 0
  }

  override fun start() {

  }

  override fun initData() {

  }

  companion object {
    fun startDoctorConsultingActivity(context: Context) {
      context.startActivity(Intent(context, DoctorConsultingActivity::class.java))
    }
  }

}
