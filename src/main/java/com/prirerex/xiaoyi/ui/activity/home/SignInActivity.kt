/*
 * Lists the dates already signed in a three-column grid and shows their count; the button sends
 * userSign and, on success, reloads the list through initData so the new day and the count appear.
 * getSignList has no loading dialog; only the sign request shows one, dismissed in each of its
 * callbacks.
 */
package com.prirerex.xiaoyi.ui.activity.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.ext.init
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.setSafeListener
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.adapter.home.SignDateAdapter
import kotlinx.android.synthetic.main.activity_sign_in.*

/**
 * Daily sign-in: the days signed so far and a button that signs today.
 */
class SignInActivity : BaseActivity() {
    companion object {
        /**
         * With a null context nothing starts.
         */
        fun startSignInActivity(context: Context?) {
            context?.startActivity(Intent(context, SignInActivity::class.java))
        }
    }

    // Lazy, first built when initView hands it to the recycler.
    private val mAdapter by lazy { SignDateAdapter(ArrayList()) }

    override fun layoutId() = R.layout.activity_sign_in

    override fun initView() {
        mTopBar.setTitle("签到")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        recycler.init(GridLayoutManager(this, 3), mAdapter, true)
        btn.setSafeListener { sign() }
    }

    override fun initData() {
        ApiServerResponse.getInstence().getSignList(HashMap(), object : RetrofitObserver<BaseResponse<List<String>>>(this) {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: BaseResponse<List<String>>) {
                // The total is the number of returned dates: five entries give 累计签到5天.
                num.text = "累计签到${response.data.size}天"
                // setList replaces the grid, so reloading after a sign does not duplicate dates.
                mAdapter.setList(response.data)
            }

            override fun onServiceError(response: BaseResponse<List<String>>) {
                showToast(response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun sign() {
        showLoading()
        ApiServerResponse.getInstence().userSign(HashMap(), object : RetrofitObserver<BaseResponse<Any>>(this) {
            override fun onSuccess(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(response.msg)
                // Refetches the list so the count and grid include today; runs only on success.
                initData()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                dismissLoading()
                // A refused sign only shows the server's msg and leaves the list unchanged.
                showToast(response.msg)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    override fun start() {}
}
