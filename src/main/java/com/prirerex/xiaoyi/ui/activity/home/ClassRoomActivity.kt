/*
 * Lists every course in a two-column grid from one unpaged getCollegeList request routed through
 * PageList. Tapping a course opens SchoolDetailsActivity with the course id under the Int key id,
 * which that screen reads.
 */
package com.prirerex.xiaoyi.ui.activity.home

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.IndexListBean
import com.prirerex.xiaoyi.ext.setNbOnItemClickListener
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.ui.PageList
import com.prirerex.xiaoyi.ui.activity.SchoolDetailsActivity
import com.prirerex.xiaoyi.ui.adapter.HomePro3ItemAdapter
import kotlinx.android.synthetic.main.common_list.*

/**
 * 临床案例: all courses; a course opens its page.
 */
class ClassRoomActivity : BaseActivity() {
    private lateinit var list: PageList
    private val mAdapter = HomePro3ItemAdapter(ArrayList())

    override fun layoutId() = R.layout.common_list

    override fun initView() {
        mTopBar.setTitle("临床案例")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        // The page number PageList offers is ignored, because getCollegeList is sent with an empty
        // parameter map.
        list = PageList(refreshLayout, recycler, mAdapter) { load() }
        // Load-more is switched off since the whole list comes in one response; only
        // pull-to-refresh reloads it.
        refreshLayout.setEnableLoadMore(false)
        // Set after PageList is built, this grid layout is the one the recycler ends with.
        recycler.layoutManager = GridLayoutManager(this, 2)
        mAdapter.setNbOnItemClickListener { _, _, position ->
            SchoolDetailsActivity.startSchoolDetailsActivity(this, Bundle().apply { putInt("id", mAdapter.getItem(position).id) })
        }
    }

    override fun initData() = list.reload()

    private fun load() {
        ApiServerResponse.getInstence().getCollegeList(HashMap(), object : RetrofitObserver<BaseResponse<List<IndexListBean.CollegeListBean>>>(this) {
            // No last page is given, unlike the paged lists.
            override fun onSuccess(response: BaseResponse<List<IndexListBean.CollegeListBean>>) = list.show(response.data)
            override fun onServiceError(response: BaseResponse<List<IndexListBean.CollegeListBean>>) = list.fail(response.msg)
            override fun onNetError(e: Throwable) = list.fail(null, e)
        })
    }

    override fun start() {}
}
