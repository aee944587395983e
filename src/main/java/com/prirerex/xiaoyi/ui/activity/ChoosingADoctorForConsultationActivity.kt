/*
 * Lists consultations through PageList and, after a confirm dialog, posts shiftDoctorsAdvisory
 * with the picked row's id and the doctor id from the extras; success toasts the server message
 * and closes the screen, while a failure leaves it open.
 */
package com.prirerex.xiaoyi.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.GetDoctorsAdvisoryList
import com.prirerex.xiaoyi.ext.setNbOnItemClickListener
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.PageList
import com.prirerex.xiaoyi.ui.adapter.ConsultingAdapter

/**
 * Consult from a doctor's page: lists my ongoing text consultations; the picked one is
 * transferred to that doctor (extras id and name), where it shows in the 求助 list.
 */
class ChoosingADoctorForConsultationActivity : BaseActivity() {
    private lateinit var list: PageList
    /**
     * 0 if the id extra is missing; it is sent as doctor_id in shift.
     */
    private var doctorId = 0

    override fun layoutId() = R.layout.common_list

    override fun initView() {
        doctorId = intent.getIntExtra("id", 0)
        mTopBar.setTitle("转诊给" + intent.getStringExtra("name").orEmpty())
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        val adapter = ConsultingAdapter(arrayListOf())
        // Debounced by setNbOnItemClickListener, so a double tap within 500 ms opens one dialog;
        // the row is read by position only when 确定 is pressed.
        adapter.setNbOnItemClickListener { _, _, p ->
            AlertDialog.Builder(this).setMessage("确定将该咨询转诊给此医生吗？").setNegativeButton("取消", null)
                .setPositiveButton("确定") { _, _ -> shift(adapter.getItem(p).id) }.show()
        }
        // The loader lambda is load, so refresh, retry and load-more all come back through it with
        // the page number.
        list = PageList(findViewById(R.id.refreshLayout), findViewById(R.id.recycler), adapter) { load(it) }
    }

    /**
     * reload shows the loading layout and requests page 1.
     */
    override fun initData() = list.reload()

    private fun load(page: Int) {
        // Only page varies between requests; status and is_shift stay fixed.
        val map = mapOf("page" to page, "status" to 1, "is_shift" to 0)
        ApiServerResponse.getInstence().getDoctorsAdvisoryList(map, object : RetrofitObserver<BaseResponse<GetDoctorsAdvisoryList>>(this) {
            // data.data holds the rows and data.last_page the bound that PageList compares page
            // against.
            override fun onSuccess(response: BaseResponse<GetDoctorsAdvisoryList>) = list.show(response.data.data, response.data.last_page)
            // A code other than 1 shows the error layout and toasts the server's msg.
            override fun onServiceError(response: BaseResponse<GetDoctorsAdvisoryList>) = list.fail(response.msg)
            override fun onNetError(e: Throwable) = list.fail(null, e)
        })
    }

    private fun shift(id: Int) {
        // The loading dialog is closed in each of the three outcomes below.
        showLoading()
        ApiServerResponse.getInstence().shiftDoctorsAdvisory(mapOf("id" to id, "doctor_id" to doctorId), object : RetrofitObserver<BaseResponse<Any>>(this) {
            override fun onSuccess(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@ChoosingADoctorForConsultationActivity, response.msg)
                finish()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@ChoosingADoctorForConsultationActivity, response.msg)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    override fun start() {}

    companion object {
        /**
         * initView reads id as an Int and name as a String from this bundle.
         */
        fun startChoosingADoctorForConsultationActivity(context: Context, bundle: Bundle) =
            context.startActivity(Intent(context, ChoosingADoctorForConsultationActivity::class.java).putExtras(bundle))
    }
}
