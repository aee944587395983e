/*
 * Loads one article by the Int extra article_id and fills the title, time, content and image grid.
 * Opened with isSelf true, it adds a top-bar delete action that asks for confirmation, deletes the
 * article on the server, posts DeleteArticleEvent on RxBus and closes. Every request shows the
 * loading dialog first and dismisses it in each of its three callbacks.
 */
package com.prirerex.xiaoyi.ui.activity.doctor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.hwangjr.rxbus.RxBus
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.ArticleListBean
import com.prirerex.xiaoyi.event.DeleteArticleEvent
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.widget.NineGridView

/** An article; the author (isSelf) can delete it, which reloads MyIssueActivity. */
class DoctorArtDetailsActivity : BaseActivity() {
    private var articleId = 0

    override fun layoutId() = R.layout.activity_art_details

    override fun initView() {
        // 0 when the extra is missing.
        articleId = intent.getIntExtra("article_id", 0)
        mTopBar.setTitle("文章详情")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        // The delete action exists only when the caller passes isSelf true; the default is false,
        // so a missing extra hides it.
        if (intent.getBooleanExtra("isSelf", false)) {
            mTopBar.addRightTextButton("删除", R.id.right).setOnClickListener {
                // delete runs only from the positive button; the negative one just closes the
                // dialog.
                AlertDialog.Builder(this).setMessage("确定删除这篇文章吗？").setNegativeButton("取消", null)
                    .setPositiveButton("确定") { _, _ -> delete() }.show()
            }
        }
    }

    override fun initData() {
        showLoading()
        ApiServerResponse.getInstence().getArticleInfo(mapOf("id" to articleId), object : RetrofitObserver<BaseResponse<ArticleListBean.DataBean>>(this) {
            override fun onSuccess(response: BaseResponse<ArticleListBean.DataBean>) {
                dismissLoading()
                findViewById<TextView>(R.id.tv_title).text = response.data.title
                findViewById<TextView>(R.id.time).text = response.data.createtime
                findViewById<TextView>(R.id.content).text = response.data.content
                // The image field goes straight to the nine-grid view as its URL list.
                findViewById<NineGridView>(R.id.nineGrid).setUrlList(response.data.image)
            }

            override fun onServiceError(response: BaseResponse<ArticleListBean.DataBean>) {
                dismissLoading()
                showToast(this@DoctorArtDetailsActivity, response.msg)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun delete() {
        showLoading()
        ApiServerResponse.getInstence().delArticle(mapOf("id" to articleId), object : RetrofitObserver<BaseResponse<Any>>(this) {
            override fun onSuccess(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@DoctorArtDetailsActivity, response.msg)
                // The event is posted only after the server confirms deletion and before finish,
                // so listeners hear of it even though this screen is closing.
                RxBus.get().post(DeleteArticleEvent())
                finish()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@DoctorArtDetailsActivity, response.msg)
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
         * The bundle should carry article_id and, for the author, isSelf.
         */
        fun startDoctorArtDetailsActivity(context: Context, bundle: Bundle) =
            context.startActivity(Intent(context, DoctorArtDetailsActivity::class.java).putExtras(bundle))
    }
}
