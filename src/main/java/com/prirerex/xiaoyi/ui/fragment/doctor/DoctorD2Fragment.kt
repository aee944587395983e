/*
 * Pages through one doctor's articles. PageList drives refresh and paging and calls load with a
 * page number; load asks the server for that doctor's articles, and each answer goes back to
 * PageList through show or fail. A tap on a row opens the article detail screen.
 */
package com.prirerex.xiaoyi.ui.fragment.doctor

import android.os.Bundle
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseFragment
import com.prirerex.xiaoyi.bean.UserArticleListBean
import com.prirerex.xiaoyi.ext.setNbOnItemClickListener
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.ui.PageList
import com.prirerex.xiaoyi.ui.activity.doctor.DoctorArtDetailsActivity
import com.prirerex.xiaoyi.ui.adapter.doctor.DoctorD2Adapter

/** 发布 tab of the doctor's page: that doctor's articles; a row opens the article. */
class DoctorD2Fragment : BaseFragment() {
    /**
     * Set in initView and used by lazyLoad and load, so initView must run before either of them.
     */
    private lateinit var list: PageList

    override fun getLayoutId() = R.layout.fragment_consulting

    override fun initView() {
        val adapter = DoctorD2Adapter(arrayListOf())
        // isSelf is false because the article belongs to the doctor being viewed, not the current
        // user.
        adapter.setNbOnItemClickListener { _, _, p ->
            val bundle = Bundle().apply {
                putInt("article_id", adapter.getItem(p).id)
                putBoolean("isSelf", false)
            }
            DoctorArtDetailsActivity.startDoctorArtDetailsActivity(requireContext(), bundle)
        }
        // PageList gets the swipe layout, the list and the adapter; its callback gets the page
        // number PageList wants loaded.
        list = PageList(requireView().findViewById(R.id.fragment_consulting_srl), requireView().findViewById(R.id.fragment_consulting_rv), adapter) { load(it) }
    }

    /**
     * The first visit starts from a full reload.
     */
    override fun lazyLoad() = list.reload()

    private fun load(page: Int) {
        // The doctor id comes from the arguments set by setInstance; if it is missing, getInt
        // gives 0.
        val map = mapOf("doctor_id" to requireArguments().getInt("id"), "page" to page)
        ApiServerResponse.getInstence().getUserArticleList(map, object : RetrofitObserver<BaseResponse<UserArticleListBean>>(this) {
            // last_page is passed along so PageList can tell whether more pages remain.
            override fun onSuccess(response: BaseResponse<UserArticleListBean>) = list.show(response.data.data, response.data.last_page)
            override fun onServiceError(response: BaseResponse<UserArticleListBean>) = list.fail(response.msg)
            // Network errors reach PageList with no server message, only the exception.
            override fun onNetError(e: Throwable) = list.fail(null, e)
        })
    }

    companion object {
        fun setInstance(id: Int) = DoctorD2Fragment().apply { arguments = Bundle().apply { putInt("id", id) } }
    }
}
