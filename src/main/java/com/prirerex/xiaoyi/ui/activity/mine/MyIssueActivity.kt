/*
 * Shows a paged list of articles in a refreshable list, with empty and error states handled by a
 * LoadSir wrapper around the refresh layout. Every full reload sets CURRENT_PAGE to 1 and clears
 * the no-more-data flag before calling loadData. loadData fetches the page held in CURRENT_PAGE,
 * and its success handler either replaces or extends baseList and records lastPage, which
 * load-more then checks against. Opening the publish screen or an article sets isResume, so the
 * next onResume reloads page 1. A DeleteArticleEvent also reloads page 1.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager

import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.ArticleListBean
import com.prirerex.xiaoyi.event.DeleteArticleEvent
import com.prirerex.xiaoyi.ext.LoadServiceInit
import com.prirerex.xiaoyi.ext.setNbOnItemClickListener
import com.prirerex.xiaoyi.getCommonMap
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.net.loadCallBack.EmptyCallback
import com.prirerex.xiaoyi.net.loadCallBack.ErrorCallback
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.activity.doctor.DoctorArtDetailsActivity
import com.prirerex.xiaoyi.ui.adapter.mine.MyIssueAdapter
import com.hwangjr.rxbus.annotation.Subscribe
import com.kingja.loadsir.core.LoadService
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.common_list_top10.*

class MyIssueActivity : BaseActivity() {
    private var rightButton: Button? = null
    private var title: String = ""
    private var baseList: ArrayList<ArticleListBean.DataBean> = arrayListOf()

    private val mAdapter: MyIssueAdapter by lazy {
        MyIssueAdapter(baseList)
    }

    private lateinit var loadsir: LoadService<Any>

    override fun layoutId(): Int {
        return R.layout.common_list_top10
    }

    override fun initView() {
        // The lambda runs when the LoadSir error or empty view is tapped, and retries from page 1.
        loadsir = LoadServiceInit(refreshLayout) {
            refreshLayout.setNoMoreData(false)
            CURRENT_PAGE = 1
            loadData()
        }

        mTopBar.setTitle("发布")

        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        rightButton = mTopBar.addRightTextButton("发布", R.id.right).apply {
            var lastClick = 0L
            setOnClickListener {
                // lastClick starts at 0, so the first tap always passes. It is updated even on
                // ignored taps, so steady tapping faster than 1.5 s keeps every later tap ignored.
                val interval = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                // 1.5 秒内的重复点击忽略
                if (interval < 1500) return@setOnClickListener
                // Setting the flag makes onResume reload page 1 after returning from the publish
                // screen.
                isResume = true
                startActivity(
                    Intent(baseContext, ToIssueActivity::class.java)
                )
            }
        }
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(layout: RefreshLayout) {
                refreshLayout.setNoMoreData(false)
                CURRENT_PAGE = 1
                initData()
            }
        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(layout: RefreshLayout) {
                // lastPage is 0 until a page loads successfully, so load-more before that ends
                // with no more data. For example, with lastPage 3 and CURRENT_PAGE 3, the else
                // branch runs.
                if (CURRENT_PAGE < lastPage) {
                    CURRENT_PAGE += 1
                    loadData()
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
            }
        })
        setDrawable()
        recycler.apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(this.context)
            adapter = mAdapter
        }
        mAdapter.setNbOnItemClickListener { adapter, view, position ->
            isResume = true
            val baseBean = adapter.getItem(position) as ArticleListBean.DataBean
            val bundle = Bundle().apply {
                // The bundle carries the article id and marks the article as the current user's
                // own through the isSelf flag.
                putInt("article_id", baseBean.id)
                putBoolean("isSelf", true)
            }
            DoctorArtDetailsActivity.startDoctorArtDetailsActivity(this@MyIssueActivity, bundle)
        }
    }

    private fun setDrawable() {
        getDrawable(R.mipmap.dianzan).let { drawable ->
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            getDrawable(R.mipmap.dianzan_white).let {
                // Both icons get the bounds of the dianzan drawable, so the white icon is sized
                // like the other one.
                it.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                mAdapter.setDrawable(drawable, it)
            }

        }

    }

    override fun start() {
        refreshLayout.setNoMoreData(false)
        CURRENT_PAGE = 1
        initData()
    }

    /**
     * 最后一页页码
     */
    private var lastPage: Int = 0

    private var id2 = 0

    // A pull-to-refresh, start and initData all reach the same loadData, and only CURRENT_PAGE
    // decides which page is fetched.
    override fun initData() {
        loadData()
    }

    private fun loadData() {
        // The common request map is fetched anew on each call, with the current page added to it.
        var map: MutableMap<String, Any> = getCommonMap(baseContext)
        map.put("page", CURRENT_PAGE)
        ApiServerResponse.getInstence().getArticleList(map, object :
            RetrofitObserver<BaseResponse<ArticleListBean>>(this) {
            override fun onSuccess(response: BaseResponse<ArticleListBean>) {
                // The refresh and load-more animations are stopped, and content is shown before
                // the empty check, which may switch to the empty view.
                dismissRefresh(refreshLayout);loadsir.showSuccess()
                mAdapter?.let {
                    if (response.data.data.isNullOrEmpty() && CURRENT_PAGE == 1) {
                        loadsir.showCallback(EmptyCallback::class.java)
                        return
                    }
                    if (response.data.data.isNullOrEmpty() && CURRENT_PAGE <= 1) return
                    // Page 1 replaces baseList with the response list, and later pages are
                    // appended. For example, pages 1 and 2 of 10 items each leave 20 items in the
                    // adapter.
                    if (CURRENT_PAGE == 1) {
                        baseList.clear()
                        baseList = response.data.data as ArrayList<ArticleListBean.DataBean>
                    } else baseList.addAll(response.data.data!!)
                    it.setList(baseList)
                    // lastPage is updated only when items arrived, because the empty-page branch
                    // returns before this line.
                    lastPage = response.data.last_page
                }
            }

            override fun onServiceError(response: BaseResponse<ArticleListBean>) {
                dismissRefresh(refreshLayout)
                loadsir.showCallback(ErrorCallback::class.java)
                showToast(this@MyIssueActivity, response.msg)
            }

            override fun onNetError(e: Throwable) {
                dismissRefresh(refreshLayout)
                loadsir.showCallback(ErrorCallback::class.java)
                ExceptionHandle.handleException(e)
            }
        })
    }

    private var isResume = false
    override fun onResume() {
        super.onResume()
        // The flag is cleared before reloading, so only the first resume after leaving reloads the
        // list. The initial launch does not reload here.
        if (isResume) {
            isResume = false
            start()
        }
    }

    @Subscribe
    fun refreshEmr(event: DeleteArticleEvent) {
        refreshLayout.setNoMoreData(false)
        CURRENT_PAGE = 1
        loadData()
    }
}
