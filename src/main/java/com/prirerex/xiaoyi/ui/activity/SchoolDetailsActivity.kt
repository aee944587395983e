/*
 * Shows a course's picture and name from getCollegeInfo and a paged list of its comments from
 * getCollegeComment, both keyed by the Int extra id. CURRENT_PAGE is shared by the refresh and
 * load-more listeners and by loadComments: the listeners set it, and loadComments sends it and
 * uses it to choose between replacing and appending. lastPage, set from each comments response,
 * bounds load-more.
 */
package com.prirerex.xiaoyi.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.IndexListBean
import com.prirerex.xiaoyi.bean.SchoolCommentBean
import com.prirerex.xiaoyi.ext.init
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.adapter.doctor.DoctorCommentAdapter
import com.prirerex.xiaoyi.utils.glide.GlideUtils
import kotlinx.android.synthetic.main.activity_school_details.*

/**
 * A course: its picture and name, then its comments page by page.
 */
class SchoolDetailsActivity : BaseActivity() {
    companion object {
        /**
         * The bundle should hold the Int id that initView reads; without it id is 0.
         */
        fun startSchoolDetailsActivity(context: Context, bundle: Bundle) {
            context.startActivity(Intent(context, SchoolDetailsActivity::class.java).putExtras(bundle))
        }
    }

    private var id = 0
    // Stays 0 until the first comments page arrives, so a load-more before then ends with no more
    // data.
    private var lastPage = 0
    private val mAdapter by lazy { DoctorCommentAdapter(ArrayList()) }

    override fun layoutId() = R.layout.activity_school_details

    override fun initView() {
        id = intent.getIntExtra("id", 0)
        mTopBar.setTitle("课程详情")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        refreshLayout.setOnRefreshListener {
            CURRENT_PAGE = 1
            loadComments()
        }
        refreshLayout.setOnLoadMoreListener {
            // With lastPage 3, pages 2 and 3 are fetched; at page 3 the next pull reports no more
            // data.
            if (CURRENT_PAGE < lastPage) {
                CURRENT_PAGE++
                loadComments()
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData()
            }
        }
        recycler.init(LinearLayoutManager(this), mAdapter, true)
    }

    override fun initData() {
        // Course info and the first comments page are requested independently, so their responses
        // may arrive in either order.
        ApiServerResponse.getInstence().getCollegeInfo(mapOf("id" to id), object : RetrofitObserver<BaseResponse<IndexListBean.CollegeListBean>>(this) {
            override fun onSuccess(response: BaseResponse<IndexListBean.CollegeListBean>) {
                name.text = response.data.name
                GlideUtils.showImageView(this@SchoolDetailsActivity, R.mipmap.ic_placeholder_2_1, response.data.image, image)
            }

            override fun onServiceError(response: BaseResponse<IndexListBean.CollegeListBean>) {
                showToast(response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
        loadComments()
    }

    private fun loadComments() {
        ApiServerResponse.getInstence().getCollegeComment(mapOf("id" to id, "page" to CURRENT_PAGE), object : RetrofitObserver<BaseResponse<SchoolCommentBean>>(this) {
            override fun onSuccess(response: BaseResponse<SchoolCommentBean>) {
                // Each of the three branches stops the refresh indicator, whatever the outcome.
                dismissRefresh(refreshLayout)
                lastPage = response.data.last_page
                // A null comment list counts as empty.
                val data = response.data.data.orEmpty()
                // Page 1 replaces the list, so a pull-to-refresh drops old comments; later pages
                // append.
                if (CURRENT_PAGE == 1) mAdapter.setList(data) else mAdapter.addData(data)
            }

            override fun onServiceError(response: BaseResponse<SchoolCommentBean>) {
                dismissRefresh(refreshLayout)
                showToast(response.msg)
            }

            override fun onNetError(e: Throwable) {
                dismissRefresh(refreshLayout)
                ExceptionHandle.handleException(e)
            }
        })
    }

    override fun start() {}
}
