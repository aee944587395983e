/*
 * Shows one prescription's details, lets the user approve it or reject it with a reason, and sends
 * the decision to the server. The launching bundle supplies an id and a type. initView reads them
 * and decides which controls are visible, and initData fetches the prescription by that id and
 * fills the goods list that backs the adapter. The submit button sends status "1" and the reject
 * popup sends status "2" with the typed reason. Both go through submit, which posts each goods
 * item's id and dose, broadcasts a PrescriptionDetail event on success and closes the screen.
 */
package com.prirerex.xiaoyi.ui.activity.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.PrescriptionInfoBean
import com.prirerex.xiaoyi.event.PrescriptionDetail
import com.prirerex.xiaoyi.ext.init
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.ui.adapter.mine.AdviceUserInfoItemAdapter
import com.hwangjr.rxbus.RxBus
import com.zj.singclick.SingleClick

class PrescriptionDetailsActivity : BaseActivity(), View.OnClickListener {
    /**
     * Prescription id taken from the extras and sent as "id" in both the fetch and the submit
     * request. It stays 0 if the bundle lacks the key, since Bundle.getInt defaults to 0.
     */
    private var id: Int = 0
    /**
     * Display mode: 0 shows the submit and reject buttons, 1 shows the refusal label and reason,
     * and any other value hides both groups. It is also passed to the adapter before each fill.
     */
    var type: Int = 0
    private var prescription = ""
    /**
     * Rejection reason typed in the popup. submit reads it only when the status is "2".
     */
    private var doctorOrder = ""
    /**
     * The same list instance the adapter holds. initData refills it in place and submit reads its
     * ids and doses, so replacing it with a new list would leave the adapter showing stale rows.
     */
    private var list = ArrayList<PrescriptionInfoBean.GoodslistBean>()
    private val mAdapter by lazy {
        AdviceUserInfoItemAdapter(list)
    }


    companion object {
        /**
         * Starts the screen with the given bundle, which should carry the int keys "id" and
         * "type". A null context does nothing.
         */
        fun startPrescriptionDetailsActivity(context: Context?, bundle: Bundle) {
            if (context != null) {
                context.startActivity(
                    Intent(
                        context,
                        PrescriptionDetailsActivity::class.java
                    ).putExtras(bundle)
                )
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_prescription_details
    }

    override fun start() {
    }

    /**
     * Relies on id and type already being read from the extras, since the id goes into the request
     * and the type goes to the adapter.
     */
    override fun initData() {
        showLoading()
        val params = mutableMapOf<String, Any?>()
        params["id"] = id
        ApiServerResponse.getInstence().getPrescriptionInfo(params, object :
            RetrofitObserver<BaseResponse<PrescriptionInfoBean>>(this) {
            override fun onSuccess(response: BaseResponse<PrescriptionInfoBean>) {
                dismissLoading()
                findViewById<TextView>(R.id.prescription_result_tv).text =
                    response.data.remarks
                findViewById<TextView>(R.id.refuse_content_tv).text = response.data.msg
                // The type is set before the data so the adapter renders the new rows in the right
                // mode.
                mAdapter.setType(type)
                // Clearing and then adding keeps the same list object that submit later
                // serializes.
                list.clear()
                list.addAll(response.data.goodslist)
                mAdapter.setList(list)
            }

            override fun onServiceError(response: BaseResponse<PrescriptionInfoBean>) {
                showToast(response.msg)
                dismissLoading()
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    override fun initView() {
        intent.extras?.let {
            id = it.getInt("id")
            type = it.getInt("type")
        }
        mTopBar.setTitle("详情")
        val rv = findViewById<RecyclerView>(R.id.activity_prescription_rv)
        rv.init(
            LinearLayoutManager(this),
            mAdapter,
            true
        )
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.prescription_submit_btn).setOnClickListener(this)
        findViewById<Button>(R.id.prescription_cancel_btn).setOnClickListener(this)
        // Example: type 0 gives VISIBLE here and GONE for the refusal views below, and type 1
        // gives the reverse.
        val btnVisiable = if (type == 0) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.prescription_submit_btn).visibility = btnVisiable
        findViewById<Button>(R.id.prescription_cancel_btn).visibility = btnVisiable

        val refuseVisiable = if (type == 1) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.refuse_tv).visibility = refuseVisiable
        findViewById<TextView>(R.id.refuse_content_tv).visibility = refuseVisiable
    }

    @SingleClick
    override fun onClick(v: View?) {
        when (v?.id) {
            // Approving sends status "1" straight away, with no reason attached.
            com.prirerex.doctor.R.id.prescription_submit_btn -> {
                submit("1")
            }
            com.prirerex.doctor.R.id.prescription_cancel_btn -> {
                refuse()
            }
        }
    }

    private fun refuse() {
        // The popup is focusable so its reason field can take keyboard input. It fills the screen
        // and is shown centered.
        val popupWindow = PopupWindow(this)
        popupWindow.isFocusable = true
        val view = LayoutInflater.from(this).inflate(R.layout.pop_refuese, null, false)
        val layout = view.findViewById<RelativeLayout>(R.id.first_lay)
        val phone = view.findViewById<EditText>(com.prirerex.doctor.R.id.phone)
        val close = view.findViewById<ImageView>(com.prirerex.doctor.R.id.close)
        val cancel = view.findViewById<Button>(com.prirerex.doctor.R.id.prescription_cancel_btn)
        close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popupWindow.dismiss()
            }
        })
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty reason keeps the popup open and only shows a toast. A non-empty reason
                // is stored in doctorOrder before submit reads it.
                if (!TextUtils.isEmpty(phone.text.toString())) {
                    doctorOrder = phone.text.toString()
                    submit("2")
                    popupWindow.dismiss()
                } else {
                    ToastUtils.showShort("请输入驳回理由")
                }
            }
        })
        popupWindow.contentView = view
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height =
            ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0)
    }

    private fun submit(status: String) {
        showLoading()
        val params = mutableMapOf<String, Any?>()
        params["id"] = id
        params["status"] = status
        if ("2" == status) {
            params["msg"] = doctorOrder
        }
        // Only the id and dose of each goods item are sent. For one item with id 7 and dose "10",
        // goodsAttr becomes [{"id":7,"dose":"10"}].
        var postList = ArrayList<PostBean>()
        list.forEach {
            var postBean = PostBean()
            postBean.id = it.id
            postBean.dose = it.dose
            postList.add(postBean)
        }
        params["goodsAttr"] = Gson().toJson(postList)
        ApiServerResponse.getInstence().setPrescription(params, object :
            RetrofitObserver<BaseResponse<Any>>(this) {
            override fun onSuccess(response: BaseResponse<Any>) {
                dismissLoading()
                // Notifies RxBus subscribers of the change before the screen closes.
                RxBus.get().post(PrescriptionDetail())
                if ("2" == status) {
                    showToast("驳回成功")
                } else {
                    showToast("开方成功")
                }
                finish()
            }

            // On a server error the screen stays open and the message from the response is shown.
            override fun onServiceError(response: BaseResponse<Any>) {
                showToast(response.msg)
                dismissLoading()
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    /**
     * Shape of each goodsAttr entry. Gson writes its two fields under the names id and dose.
     */
    class PostBean {
        var id = 0
        var dose = ""
    }
}
