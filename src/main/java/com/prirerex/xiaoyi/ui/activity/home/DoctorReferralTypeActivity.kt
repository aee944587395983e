/*
 * Hosts a DoctorTypeFragment chosen by the "type" extra under a search box. Pressing the
 * keyboard's search key forwards the typed text to that fragment through the
 * AllHospitalActivity.SearchListener reference. A subscribed handler closes the screen when a
 * VideoMsgEvent of type REFERRAL_TYPE arrives.
 */
package com.prirerex.xiaoyi.ui.activity.home

import android.content.Context
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.event.VideoMsgEvent
import com.prirerex.xiaoyi.ui.activity.AllHospitalActivity
import com.prirerex.xiaoyi.ui.fragment.doctor.DoctorTypeFragment
import com.hwangjr.rxbus.annotation.Subscribe
import kotlinx.android.synthetic.main.activity_doctor_referral_type.*

/**
 * 功能：转诊类型选择
 */
class DoctorReferralTypeActivity : BaseActivity() {
  // Holds 2 until initView reads the intent.
  private var mType: Int = 2
  override fun layoutId(): Int {
    return R.layout.activity_doctor_referral_type
  }

  override fun initView() {
    // If the caller passes no "type" extra, the value falls back to 2.
    mType = intent.getIntExtra("type", 2)
    msgIv.setOnClickListener { finish() }
    search_title.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
      if (EditorInfo.IME_ACTION_SEARCH == actionId) {
        if (null != mListener) {
          mListener?.onSearchClick(search_title.text.toString())
        }

      }
      // Returning false leaves the action unconsumed, so the editor's default handling still runs.
      false
    })
    val fragment = DoctorTypeFragment.getInstance(mType)
    // This compiles only because DoctorTypeFragment implements SearchListener. From here on,
    // searches reach the fragment through this field.
    mListener = fragment
    supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit()
  }

  override fun start() {

  }

  // Stays null until initView assigns the fragment, which is why the search handler checks it
  // first.
  private var mListener: AllHospitalActivity.SearchListener? = null

  @Subscribe
  fun referralFinish(event: VideoMsgEvent) {
    // Events of any other type leave the screen open.
    if (event.type == VideoMsgEvent.VideoMsgType.REFERRAL_TYPE) {
      finish()
    }
  }

  override fun initData() {

  }

  companion object {
    fun startDoctorReferralTypeActivity(context: Context?, type: Int) {
      // With a null context, nothing is launched.
      context?.run {
        context.startActivity(Intent(context, DoctorReferralTypeActivity::class.java).putExtra("type", type))
      }
    }
  }

}
