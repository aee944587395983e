/*
 * Shows the referral entry screen with two rows. The activity itself handles clicks for both rows,
 * and onClick routes by view id: one row opens HelpForMeActivity, the other opens
 * DoctorReferralTypeActivity with type 2.
 */
package com.prirerex.xiaoyi.ui.activity.home

import android.content.Context
import android.content.Intent
import android.view.View
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.zj.singclick.SingleClick
import kotlinx.android.synthetic.main.activity_referral.*

/**
 * 功能：转诊
 */
class DoctorReferralActivity : BaseActivity(), View.OnClickListener {
  override fun layoutId(): Int {
    return R.layout.activity_referral
  }

  override fun initView() {
    mTopBar.setTitle("转诊")
    mTopBar.addLeftBackImageButton().setOnClickListener { this@DoctorReferralActivity.finish() }
    referral_for_help_rl.setOnClickListener(this@DoctorReferralActivity)
    referral_rl.setOnClickListener(this@DoctorReferralActivity)
  }

  override fun start() {

  }

  @SingleClick
  override fun onClick(v: View?) {
    // The view is nullable, and a null view matches no branch, so nothing happens.
    when (v?.id) {
      R.id.referral_for_help_rl -> {
        HelpForMeActivity.startHelpForMeActivity(this)
      }

      R.id.referral_rl -> {
        // Type 2 is also the value DoctorReferralTypeActivity falls back to when the extra is
        // missing.
        DoctorReferralTypeActivity.startDoctorReferralTypeActivity(this, 2)
      }
    }
  }

  override fun initData() {

  }

  companion object {
    /**
     * No extras are needed; the screen builds its content from the layout alone.
     */
    fun startDoctorReferralActivity(context: Context) {
      context.startActivity(Intent(context, DoctorReferralActivity::class.java))
    }
  }

}
