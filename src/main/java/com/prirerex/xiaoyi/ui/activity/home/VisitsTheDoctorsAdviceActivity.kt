/*
 * Shows a doctor's advice form with a diagnosis, an advice text and a table of prescribed goods,
 * either editable or read-only depending on the "is_edit" extra. In edit mode the form is
 * prefilled from adviceItem, rows can be deleted, and the prescribe button opens
 * MedicineSingleActivity. The picked goods come back through the shared Constants.SELECT_LIST,
 * which onResume drains into the list. Commit validates both text fields, posts everything to
 * setDoctorsAdvice, and on success broadcasts an ADVICE_TYPE VideoMsgEvent and closes. Read-only
 * mode fills the form from mItem instead and disables all input.
 */
package com.prirerex.xiaoyi.ui.activity.home

import android.annotation.SuppressLint
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.prirerex.xiaoyi.Constants
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.AdviceGoodsBean
import com.prirerex.xiaoyi.bean.GetConsultationDetailBean
import com.prirerex.xiaoyi.bean.GetConsultationRoomBean
import com.prirerex.xiaoyi.event.VideoMsgEvent
import com.prirerex.xiaoyi.ext.init
import com.prirerex.xiaoyi.getCommonMap
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.adapter.mine.VisitsDoctorAdviceAdapter
import com.hwangjr.rxbus.RxBus
import android.text.TextUtils

class VisitsTheDoctorsAdviceActivity : BaseActivity(), View.OnClickListener {
    private var advisoryId: Int? = null
    /**
     * Stays true when the intent has no extras, so the screen opens in edit mode by default.
     */
    private var isEdit: Boolean =true
    private var mItem: GetConsultationRoomBean.DataBean? = null
    private var adviceItem: GetConsultationDetailBean? = null
    /**
     * One list backs the adapter, the prefill, deletions and returned selections, so whatever is
     * shown is exactly what sendAdvice serializes.
     */
    private var list: ArrayList<AdviceGoodsBean> = ArrayList()
    private val mAdapter: VisitsDoctorAdviceAdapter by lazy { VisitsDoctorAdviceAdapter(list) }

    override fun layoutId(): Int {
        return R.layout.activity_visits_the_doctors_advice
    }

    override fun start() {
    }

    override fun initView() {
        // Cleared before anything can be merged: onResume runs after initView on first start, so
        // leftover picks from an earlier screen would otherwise appear as rows.
        Constants.SELECT_LIST.clear()

        intent.extras?.let {
            // Bundle.getInt returns 0 for a missing key, so once extras exist advisoryId is
            // non-null and sendAdvice always sends it.
            advisoryId = it.getInt("user_case_advisory_id")
            isEdit = it.getBoolean("is_edit", true) // isEdit是true可以编辑操作
            mItem = it.getSerializable("item") as GetConsultationRoomBean.DataBean?
            adviceItem = it.getSerializable("adviceItem") as GetConsultationDetailBean?
        }

        mTopBar.apply {
            setTitle("医嘱")
            addLeftBackImageButton().setOnClickListener { finish() }
        }
        findViewById<RecyclerView>(R.id.doctor_advice_rc).init(LinearLayoutManager(this), mAdapter, true)
        // The adapter gets the mode before any rows are set so it can render the edit or read-only
        // row layout.
        mAdapter.setType(isEdit)
        if (isEdit) {
            if (adviceItem != null) {
                findViewById<EditText>(R.id.content).setText(adviceItem?.info?.advice?.diagnosis)
                findViewById<EditText>(R.id.advice_et).setText(adviceItem?.info?.advice?.advice)
                // Each saved prescription row is copied field by field into an AdviceGoodsBean,
                // the same row type that selections and the submit payload use.
                adviceItem?.info?.advicePrescription?.let {
                    if (it.isNotEmpty()) {
                        it.forEachIndexed { index, adviceItemBean ->
                            list.add(AdviceGoodsBean().apply {
                                goods_name = adviceItemBean.goods_name
                                sku_id = adviceItemBean.sku_id
                                goods_num = adviceItemBean.goods_num
                                goods_id = adviceItemBean.goods_id
                                dosage = adviceItemBean.dosage
                                sku_name = adviceItemBean.sku_name
                            })
                        }
                        mAdapter.setList(list)
                    }
                }
            }

            // In edit mode the third column header is relabelled for the per-row delete action.
            findViewById<TextView>(R.id.tv3).setText("操作")
            mAdapter.setOnDeleteListener(object : VisitsDoctorAdviceAdapter.DeleteListener {
                override fun onDeleteClick(item: AdviceGoodsBean) {
                    // Removes that exact instance from the shared list, then redraws the whole
                    // table.
                    list.remove(item)
                    mAdapter.notifyDataSetChanged()
                }
            })
            findViewById<TextView>(R.id.make_a_prescription_tv).setOnClickListener(this)
            findViewById<TextView>(R.id.commit).setOnClickListener(this)
        } else {
            // Read-only mode reads from mItem's advice rather than from adviceItem.
            findViewById<EditText>(R.id.content).setText(mItem?.advice?.diagnosis)
            findViewById<EditText>(R.id.advice_et).setText(mItem?.advice?.advice)
            mItem?.advice?.goodslist.let {
                if (it != null) {
                    if (it.isNotEmpty()){
                        it.forEachIndexed { index, adviceItemBean ->
                            list.add(AdviceGoodsBean().apply {
                                goods_name = adviceItemBean.goods_name
                                sku_id = adviceItemBean.sku_id
                                goods_num = adviceItemBean.goods_num
                                goods_id = adviceItemBean.goods_id
                                dosage = adviceItemBean.dosage
                                sku_name = adviceItemBean.sku_name
                            })
                        }
                        mAdapter.setList(list)
                    }
                }
            }
            // Disabling the fields and hiding both buttons leaves no path to onClick, so nothing
            // can be changed or submitted.
            findViewById<EditText>(R.id.content).setEnabled(false)
            findViewById<EditText>(R.id.advice_et).setEnabled(false)
            findViewById<TextView>(R.id.make_a_prescription_tv).visibility = View.GONE
            findViewById<TextView>(R.id.commit).visibility = View.GONE
        }
    }

    override fun initData() {
    }

    private fun getData() {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.prirerex.doctor.R.id.make_a_prescription_tv -> {
                MedicineSingleActivity.startMedicineSingleActivity(this)
            }
            com.prirerex.doctor.R.id.commit -> {
                 // Nothing is sent unless both text fields pass validation.
                 if (checkInfo()){
                     sendAdvice()
                 }
            }
        }
    }



    private fun sendAdvice() {
        showLoading()
        // Starts from the common request parameters and adds the form fields on top.
        val map = getCommonMap(baseContext)
        map["diagnosis"] = findViewById<EditText>(R.id.content).text.toString()
        map["advice"] = findViewById<EditText>(R.id.advice_et).text.toString()
        if (advisoryId!=null){
            map["user_case_advisory_id"] = advisoryId!!
        }
        // The goods go as one JSON array string; two rows give "[{...},{...}]", and an empty table
        // gives "[]".
        map["goods"] = Gson().toJson(list)
        ApiServerResponse.getInstence().setDoctorsAdvice(map, object : RetrofitObserver<BaseResponse<Any?>>(this) {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: BaseResponse<Any?>) {
                showToast(this@VisitsTheDoctorsAdviceActivity, "成功")
                // Tells RxBus subscribers that an advice was submitted before this screen closes.
                RxBus.get().post(VideoMsgEvent(VideoMsgEvent.VideoMsgType.ADVICE_TYPE))
                finish()
                dismissLoading()
            }

            override fun onServiceError(response: BaseResponse<Any?>) {
                // The server's message is shown when it has one; otherwise a generic failure toast
                // is shown.
                if (TextUtils.isEmpty(response.msg)) {
                    showToast(this@VisitsTheDoctorsAdviceActivity, "失败")
                } else {
                    showToast(this@VisitsTheDoctorsAdviceActivity, response.msg)
                }
                dismissLoading()
            }

            override fun onNetError(e: Throwable) {
                showToast(this@VisitsTheDoctorsAdviceActivity, "失败")
                dismissLoading()
                // The user sees the toast first; the throwable is then passed to the shared
                // exception handler.
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun checkInfo(): Boolean {
        // isTrimEmpty treats whitespace-only input such as "  " as empty. The diagnosis is checked
        // first, so only the first missing field gets a toast.
        if (StringUtils.isTrimEmpty(findViewById<EditText>(R.id.content).text.toString())) {
            showToast(this@VisitsTheDoctorsAdviceActivity, "请输入诊断结果")
            return false
        }

        if (StringUtils.isTrimEmpty(findViewById<EditText>(R.id.advice_et).text.toString())) {
            showToast(this@VisitsTheDoctorsAdviceActivity, "请输入医嘱")
            return false
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        if (isEdit){
            // Merges goods picked in MedicineSingleActivity on return; for example, two picks add
            // two rows. Clearing SELECT_LIST afterwards stops a later resume from adding them
            // again.
            list.addAll(Constants.SELECT_LIST)
            Constants.SELECT_LIST.clear()
            mAdapter.setList(list)
            mAdapter.notifyDataSetChanged()
        }
    }


}
