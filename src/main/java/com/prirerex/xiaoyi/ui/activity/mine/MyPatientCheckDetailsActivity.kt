/*
 * Shows one patient check item passed in the launching intent, with its images in a nine-grid and
 * a text field for the diagnosis. When the item already has a diagnosis, the text is filled in and
 * the submit button is hidden. Otherwise the button validates the text, and commit sends it with
 * the item id. After a successful save a PatientEvent is posted on RxBus and the screen closes.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.OrderCheckingListBean
import com.prirerex.xiaoyi.event.PatientEvent
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.widget.NineGridView
import com.hwangjr.rxbus.RxBus
import com.zj.singclick.SingleClick

class MyPatientCheckDetailsActivity : BaseActivity(), View.OnClickListener {
    private var rightButton: Button? = null
    private val pathResult: ArrayList<String> = arrayListOf()
    /**
     * Set once in initView from the "item" extra; commit reads its id.
     */
    private var mItem : OrderCheckingListBean? = null
    override fun layoutId(): Int = R.layout.activity_my_patient_check_details

    override fun start() {
        initData()
    }

    override fun initView() {
        mItem = intent?.extras?.getSerializable("item") as OrderCheckingListBean?
        if (mItem == null){
            ToastUtils.showShort("获取数据失败")
            finish()
        }
        findViewById<NineGridView>(R.id.nine_grid).setUrlList(mItem?.images)
        // An empty or null diagnosis means the item is not yet diagnosed, and only in that case
        // does the submit button stay visible.
        if (!TextUtils.isEmpty(mItem?.diagnosis)){
            findViewById<TextView>(R.id.btn).visibility = View.GONE
            findViewById<EditText>(R.id.content).setText(mItem?.diagnosis)
        }
        mTopBar.setTitle("检查结果")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<TextView>(R.id.btn).setOnClickListener(this)
    }

    override fun initData() {
    }

    @SingleClick
    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.btn -> {
                if (checkInfo()){
                    commit()
                }
            }
        }
    }

    private fun commit(){
        showLoading()
        var map = HashMap<String,Any>()
        // !! throws if the item or its id is null. commit is reached only through the button,
        // after initView has loaded the item.
        map["id"] = mItem?.id!!
        map["diagnosis"] = findViewById<EditText>(R.id.content).text.toString()
        ApiServerResponse.getInstence().orderCheckingDiagnosis(map,object: RetrofitObserver<BaseResponse<Any>>(this){
            override fun onSuccess(response: BaseResponse<Any>) {
                // The event is posted before the screen closes, so RxBus subscribers to
                // PatientEvent learn of the saved diagnosis.
                RxBus.get().post(PatientEvent())
                dismissLoading()
                showToast("提交成功")
                finish()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(response.msg)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)}

        })

    }

    private fun checkInfo():Boolean{
        // Whitespace-only input counts as empty, so three spaces, for example, are rejected and no
        // request is sent.
        if (StringUtils.isTrimEmpty(findViewById<EditText>(R.id.content).text.toString())){
            showToast("请输入诊断结果")
            return false
        }
        return true
    }

}
