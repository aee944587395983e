/*
 * Opens the doctor's clinic screen with online and offline tabs, each a ClinicFragment of its own
 * type in a ViewPager. On opening, it fetches a signature from the server and uses it to log the
 * stored user id into TRTCMeeting. A service error shows the server's message, and a network error
 * goes to ExceptionHandle. The top bar calendar button opens DoctorReservationSignActivity.
 */
package com.prirerex.xiaoyi.ui.activity.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.Im.model.TRTCMeeting
import com.prirerex.xiaoyi.Im.model.TRTCMeetingCallback
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.TxSginBean
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.ui.adapter.HomePageAdapter
import com.prirerex.xiaoyi.ui.fragment.home.ClinicFragment
import com.prirerex.xiaoyi.utils.MMKVUtil
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import com.zj.singclick.SingleClick

class MyClinicActivity : BaseActivity(), View.OnClickListener {

    companion object {
        fun startMyClinicActivity(context: Context) {
            context.startActivity(Intent(context, MyClinicActivity::class.java))
        }
    }

    private val titles = arrayListOf("线上", "线下")
    /**
     * Same order as titles: page 0 is online and page 1 is offline.
     */
    private val fragments= arrayListOf<androidx.fragment.app.Fragment>(ClinicFragment.getInstance(ClinicFragment.CLINIC_TYPE_ON_LINE),ClinicFragment.getInstance(ClinicFragment.CLINIC_TYPE_OFF_LINE))

    override fun layoutId(): Int = R.layout.activity_clinic

    override fun initView() {
        // Sign-in is started before the tabs are built.
        loginTX()
        mTopBar.setTitle("我的诊室")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        mTopBar.addRightImageButton(R.mipmap.rili, R.id.right).setOnClickListener(this)
        findViewById<ViewPager>(R.id.clinic_vp).adapter = HomePageAdapter(supportFragmentManager).apply {
            setData(fragments, titles)
        }
        // A limit of 2 covers both pages, so neither fragment is destroyed when switching tabs.
        findViewById<ViewPager>(R.id.clinic_vp).offscreenPageLimit = titles.size
        findViewById<SlidingTabLayout>(R.id.clinic_stl).setViewPager(findViewById<ViewPager>(R.id.clinic_vp))
        findViewById<ViewPager>(R.id.clinic_vp).currentItem = 0
    }

    private fun loginTX() {
        // Read before the request is sent. If decodeInt yields null, toString below passes the
        // text "null" as the user id.
        val userId: Int? = MMKVUtil.decodeInt("SP_KEY_ID")

        ApiServerResponse.getInstence().txySgin(object : RetrofitObserver<BaseResponse<TxSginBean>>(this) {
            // The login's action callback ignores both its arguments, so the outcome of the login
            // itself is not reported on this screen.
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: BaseResponse<TxSginBean>) {
                // The server signs the user in: its app id and signature are handed to the login.
                TRTCMeeting.sharedInstance(this@MyClinicActivity).login(response.data.sdkappid, userId.toString(), response.data.usersig,
                        TRTCMeetingCallback.ActionCallback { _, _ ->  })
            }

            override fun onServiceError(response: BaseResponse<TxSginBean>) {
                ToastUtil.toastLongMessage(response.msg)
            }
            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })

    }

    /**
     * Only the top bar's right button is handled; any other id is ignored.
     */
    @SingleClick
    override fun onClick(v: View?) {
                when (v?.id) {
                    R.id.right -> {
                        DoctorReservationSignActivity.startDoctorReservationSignActivity(this)
                    }
                }
            }

    override fun initData() {

    }
    
    override fun start() {

    }

}
