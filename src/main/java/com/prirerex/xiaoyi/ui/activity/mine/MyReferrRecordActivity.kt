/*
 * Shows one consultation record as read-only and, for the OTHER type, lets the user type and
 * submit a diagnosis. initView reads the "type" and "id" extras into EMR_TYPE and EMR_ID and locks
 * the first four fields. initData then fetches the record, and its success handler fills the
 * fields, decides whether the diagnosis field and the commit button appear, stores the loaded
 * remark and lays out the attachment images. Tapping commit sends the diagnosis through addCommit,
 * which closes the screen on success.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.UserConsultationListInfoBean
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.fragment.mine.MyReferrFragment
import com.prirerex.xiaoyi.widget.WarpLinearLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import io.reactivex.functions.Consumer

class MyReferrRecordActivity : BaseActivity(){


    override fun layoutId(): Int {
        return R.layout.activity_doctor_emr
    }

    /**
     * Relies on initView having set EMR_ID. If EMR_ID is still null, the !! throws a
     * NullPointerException before any request is made.
     */
    override fun initData() {
        val params = HashMap<String, Any>()
        params.put("id", EMR_ID!!)

        ApiServerResponse.getInstence().userConsultationListInfo(params,object :RetrofitObserver<BaseResponse<UserConsultationListInfoBean>>(this){
            override fun onServiceError(response: BaseResponse<UserConsultationListInfoBean>) {
                showToast(this@MyReferrRecordActivity,response.msg)
            }

            override fun onSuccess(response: BaseResponse<UserConsultationListInfoBean>) {
                findViewById<EditText>(R.id.content).setText(response.data.chief_complaint)
                findViewById<EditText>(R.id.content2).setText(response.data.history_of_present_illness)
                findViewById<EditText>(R.id.content3).setText(response.data.past_history)
                findViewById<EditText>(R.id.content4).setText(response.data.remark)




                // An empty or null diagnosis means none has been written yet. The OTHER side then
                // sees an empty editable field to fill in, while the MY side sees no diagnosis
                // section at all.
                if (TextUtils.isEmpty( response.data.diagnosis)){
                    isDiagnosis = false
                    if (EMR_TYPE == MyReferrFragment.OTHER) {
                        findViewById<TextView>(R.id.emr_tv5).visibility = View.VISIBLE
                        findViewById<EditText>(R.id.content5).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.emr_tv5).visibility = View.GONE
                        findViewById<EditText>(R.id.content5).visibility = View.GONE
                    }
                }else{
                    // An existing diagnosis is shown to both sides but disabled, so it cannot be
                    // edited again.
                    isDiagnosis = true
                    findViewById<TextView>(R.id.emr_tv5).visibility = View.VISIBLE
                    findViewById<EditText>(R.id.content5).visibility = View.VISIBLE
                    findViewById<EditText>(R.id.content5).setText( response.data.diagnosis)
                    findViewById<EditText>(R.id.content5).isEnabled = false
                }

                // Snapshot of the remark as loaded. commit compares the current remark text
                // against it to tell whether the text changed.
                orignRemark = findViewById<EditText>(R.id.content4).text.toString()
                when (EMR_TYPE) {
                    // The MY side never gets a commit button.
                    MyReferrFragment.MY -> findViewById<TextView>(R.id.commit).visibility = View.GONE
                    MyReferrFragment.OTHER -> {
                        // When a diagnosis already exists, the button is hidden, though its label
                        // and click handler below are still set.
                        if (isDiagnosis){
                            findViewById<TextView>(R.id.commit).visibility = View.GONE
                        }

                        findViewById<TextView>(R.id.commit).text = "提交"
                        findViewById<TextView>(R.id.commit).setOnClickListener {
                            showLoading()
                            addCommit()
                        }
                    }
                }
                // The material list is cast without a check. A null list leaves only the cleared
                // strip plus the add tile.
                loadSystemImg(response.data.material as ArrayList<String>?)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }

        })
    }

    override fun initView() {
        mTopBar.setTitle("病历")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<EditText>(R.id.content).hint = "患者未填写"
        findViewById<EditText>(R.id.content2).hint = "患者未填写"
        findViewById<EditText>(R.id.content3).hint = "患者未填写"
        // Missing extras fall back to MY and id 1.
        EMR_TYPE = intent.getIntExtra("type", MyReferrFragment.MY)
        EMR_ID = intent.getIntExtra("id", 1)


        findViewById<TextView>(R.id.emr_tv).text = "医生备注"
        findViewById<EditText>(R.id.content4).hint = ""

        // content5 is not locked here. onSuccess disables it only when a diagnosis already exists.
        findViewById<EditText>(R.id.content).isEnabled = false
        findViewById<EditText>(R.id.content2).isEnabled = false
        findViewById<EditText>(R.id.content3).isEnabled = false
        findViewById<EditText>(R.id.content4).isEnabled = false


    }

    companion object {
        /**
         * Builds the intent with the "id" and "type" extras that initView reads. A null context
         * starts nothing.
         */
        fun startMyReferrRecordActivity(context: Context?, id: Int, type: Int) {
            context?.startActivity(Intent(context, MyReferrRecordActivity::class.java).putExtra("id", id).putExtra("type", type))
        }
    }

    /**
     * Either MyReferrFragment.MY or OTHER, taken from the intent in initView. It decides button
     * and diagnosis visibility in onSuccess.
     */
    var EMR_TYPE = MyReferrFragment.MY
    /**
     * True once the loaded record carries a non-empty diagnosis.
     */
    var isDiagnosis = false
    private var EMR_ID: Int? = null
    private var userId = 0

    @SuppressLint("CheckResult")
    private fun commit() {
        val rxPermissions = RxPermissions(this)
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO).subscribe(Consumer {
            if (it) {
                showLoading()

                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.content4).text.toString()) && (findViewById<EditText>(R.id.content4).text.toString() != orignRemark)) {
                    commitAdvice()
                } else {
                    getRoomNum(EMR_ID!!)
                }

            } else {
                Toast.makeText(this@MyReferrRecordActivity, "未授权权限，部分功能不能使用", Toast.LENGTH_SHORT).show()
            }
        })
    }

    var orignRemark: String? = null

    private fun commitAdvice() {
        val params = HashMap<String, Any>()
        params["id"] = EMR_ID!!
        params["remark"] = findViewById<EditText>(R.id.content4).text.toString()
    }

    private fun getRoomNum(id: Int) {
    }

    /**
     * Sends the id and the current content5 text as "diagnosis" to userConsultationadd. The
     * loading shown by the click handler is dismissed on every outcome. Success also finishes the
     * activity, a service error shows its message, and a network error shows nothing.
     */
    fun addCommit() {
        val params = HashMap<String, Any>()
        params["id"] = EMR_ID!!
        params["diagnosis"] = findViewById<EditText>(R.id.content5).text.toString()
        ApiServerResponse.getInstence().userConsultationadd(params,object :RetrofitObserver<BaseResponse<Any>>(this){
            override fun onSuccess(response: BaseResponse<Any>) {
                dismissLoading()
                finish()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                ToastUtil.toastLongMessage(response.msg)
                dismissLoading()
            }

            override fun onNetError(ex: Throwable) {
                dismissLoading()
            }

        })

    }


    /**
     * Rebuilds the image strip. It clears old children, then adds one tile per path, loaded with
     * Glide and with its delete icon hidden. It then appends an add tile with its choose_img part
     * hidden, unless exactly 6 images were added, in which case no add tile is appended. For
     * example, 2 paths give 2 image tiles plus the add tile, and null gives only the add tile.
     */
    fun loadSystemImg(pathResult: ArrayList<String>?) {
        if (findViewById<WarpLinearLayout>(R.id.img_flexbox).childCount > 0) {
            findViewById<WarpLinearLayout>(R.id.img_flexbox).removeAllViews()
        }

        var count = 0
        if (pathResult != null) {
            for (path in pathResult) {
                val itemView = LayoutInflater.from(this).inflate(R.layout.common_choose_img_item, null)
                var img: ImageView = itemView.findViewById(R.id.img)
                var del: ImageView = itemView.findViewById(R.id.del)
                del.visibility = View.GONE
                Glide.with(this@MyReferrRecordActivity).load(path).into(img);
                findViewById<WarpLinearLayout>(R.id.img_flexbox).addView(itemView)
            }
            count = pathResult.size
        }

        val addImgView = LayoutInflater.from(this).inflate(R.layout.common_choose_img_add, null)


        if (6 != count) {
            addImgView.findViewById<RelativeLayout>(R.id.choose_img).visibility = View.GONE
            findViewById<WarpLinearLayout>(R.id.img_flexbox).addView(addImgView)
        }

    }
    override fun start() {

    }
}
