package com.prirerex.xiaoyi.ui.activity.home

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.kingja.loadsir.core.LoadService
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.IndexListBean
import com.prirerex.xiaoyi.ext.LoadServiceInit
import com.prirerex.xiaoyi.ext.init
import com.prirerex.xiaoyi.ext.setNbOnItemClickListener
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.net.loadCallBack.EmptyCallback
import com.prirerex.xiaoyi.net.loadCallBack.ErrorCallback
import com.prirerex.xiaoyi.net.loadCallBack.LoadingCallback
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.activity.SchoolDetailsActivity
import com.prirerex.xiaoyi.ui.adapter.HomePro3ItemAdapter
import kotlinx.android.synthetic.main.common_list.*

/**
 * 临床案例: all courses; a course opens its page.
 */
class ClassRoomActivity : BaseActivity() {
    private lateinit var loadsir: LoadService<*>
    private val mAdapter by lazy { HomePro3ItemAdapter(ArrayList()) }

    override fun layoutId() = R.layout.common_list

    override fun initView() {
        mTopBar.setTitle("临床案例")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        loadsir = LoadServiceInit(refreshLayout) { initData() }
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener { loadData() }
        recycler.init(GridLayoutManager(this, 2), mAdapter, true)
        mAdapter.setNbOnItemClickListener { _, _, position ->
            SchoolDetailsActivity.startSchoolDetailsActivity(this, Bundle().apply { putInt("id", mAdapter.getItem(position).id) })
        }
    }

    override fun initData() {
        loadsir.showCallback(LoadingCallback::class.java)
        loadData()
    }

    private fun loadData() {
        ApiServerResponse.getInstence().getCollegeList(HashMap(), object : RetrofitObserver<BaseResponse<List<IndexListBean.CollegeListBean>>>(this) {
            override fun onSuccess(response: BaseResponse<List<IndexListBean.CollegeListBean>>) {
                dismissRefresh(refreshLayout)
                if (response.data.isNullOrEmpty()) {
                    loadsir.showCallback(EmptyCallback::class.java)
                } else {
                    loadsir.showSuccess()
                    mAdapter.setList(response.data)
                }
            }

            override fun onServiceError(response: BaseResponse<List<IndexListBean.CollegeListBean>>) {
                dismissRefresh(refreshLayout)
                showToast(response.msg)
                loadsir.showCallback(ErrorCallback::class.java)
            }

            override fun onNetError(e: Throwable) {
                dismissRefresh(refreshLayout)
                loadsir.showCallback(ErrorCallback::class.java)
                ExceptionHandle.handleException(e)
            }
        })
    }

    override fun start() {}
}
