/*
 * Provides the medical-record form for a reservation. When the commit button is pressed, submit
 * checks four text fields in order and stops at the first empty one with a toast. Because each
 * check returns early, only one message shows at a time. For example, if the second and fourth
 * fields are both empty, only the second field's toast appears.
 */
package com.prirerex.xiaoyi.ui.activity.home

import android.content.Context
import android.content.Intent
import android.view.View
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.showToast
import com.zj.singclick.SingleClick
import kotlinx.android.synthetic.main.activity_doctor_emr.*

/**
 * 功能：预约就诊病历
 */
class DoctorReservationEMRActivity : BaseActivity(), View.OnClickListener {
  override fun layoutId(): Int {
    return R.layout.activity_doctor_emr
  }

  override fun initView() {
    mTopBar.setTitle("病历")
    mTopBar.addLeftBackImageButton().setOnClickListener { this@DoctorReservationEMRActivity.finish() }
    // The activity itself is the listener, and onClick filters by id.
    commit.setOnClickListener(this@DoctorReservationEMRActivity)
  }

  override fun start() {

  }

  @SingleClick
  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.commit -> {
        submit()
      }
    }
  }

  private fun submit() {
    // A local is not in scope in its own initializer, so the content on the right still means the
    // view, not this string.
    val content = content.text.toString()
    val content2 = content2.text.toString()
    val content3 = content3.text.toString()
    val content4 = content4.text.toString()
    // Only a zero-length string fails this check. Text of just spaces, such as "  ", counts as
    // filled.
    if (content.isEmpty()) {
      showToast(this, "请输入您的主要诉求")
      return
    }

    if (content2.isEmpty()) {
      showToast(this, "请填写现病历")
      return
    }

    if (content3.isEmpty()) {
      showToast(this, "请填写您的既往史")
      return
    }

    if (content4.isEmpty()) {
      showToast(this, "请填写备注")
      return
    }
  }

  override fun initData() {

  }

  companion object {
    /**
     * Nothing starts if the context is null.
     */
    fun startDoctorEMRActivity(context: Context?) {
      context?.run {
        context.startActivity(Intent(context, DoctorReservationEMRActivity::class.java))
      }
    }
  }

}
