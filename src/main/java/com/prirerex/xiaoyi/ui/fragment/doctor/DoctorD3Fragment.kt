/*
 * Pages through ratings given to one doctor. PageList calls load with each page number, and load
 * fetches that page of the doctor's comments and passes the result or failure back to PageList.
 */
package com.prirerex.xiaoyi.ui.fragment.doctor

import android.os.Bundle
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseFragment
import com.prirerex.xiaoyi.bean.SchoolCommentBean
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.ui.PageList
import com.prirerex.xiaoyi.ui.adapter.doctor.DoctorCommentAdapter

/** 评价 tab of the doctor's page: patients' ratings of the doctor. */
class DoctorD3Fragment : BaseFragment() {
    /**
     * Set in initView, which has to run before lazyLoad calls reload on it.
     */
    private lateinit var list: PageList

    override fun getLayoutId() = R.layout.fragment_consulting

    override fun initView() {
        list = PageList(requireView().findViewById(R.id.fragment_consulting_srl), requireView().findViewById(R.id.fragment_consulting_rv),
            DoctorCommentAdapter(arrayListOf())) { load(it) }
    }

    /**
     * The first visit loads from the first page again.
     */
    override fun lazyLoad() = list.reload()

    private fun load(page: Int) {
        // Needs the id argument written by getInstance; a missing one becomes 0.
        val map = mapOf("doctor_id" to requireArguments().getInt("id"), "page" to page)
        ApiServerResponse.getInstence().getDoctorsCommentList(map, object : RetrofitObserver<BaseResponse<SchoolCommentBean>>(this) {
            // last_page lets PageList stop asking once the final page is in.
            override fun onSuccess(response: BaseResponse<SchoolCommentBean>) = list.show(response.data.data, response.data.last_page)
            override fun onServiceError(response: BaseResponse<SchoolCommentBean>) = list.fail(response.msg)
            override fun onNetError(e: Throwable) = list.fail(null, e)
        })
    }

    companion object {
        fun getInstance(id: Int) = DoctorD3Fragment().apply { arguments = Bundle().apply { putInt("id", id) } }
    }
}
