/*
 * Shows one consultation record read-only and, for ongoing records, lets the doctor send back a
 * diagnosis. A caller opens it with startEMRActivity, passing a status code and a record id.
 * initView reads both extras and shapes the screen for that status, then initData fetches the
 * record and fills the text fields and the image strip. commit posts the diagnosis, broadcasts an
 * AdvisoryEvent on RxBus and closes the screen. initData and commit force-unwrap EMR_ID, so
 * initView must have set it before either runs.
 */
package com.prirerex.xiaoyi.ui.activity.home

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.prirerex.xiaoyi.Constants
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.GetDoctorsAdvisoryInfo
import com.prirerex.xiaoyi.event.AdvisoryEvent
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.utils.MMKVUtil
import com.prirerex.xiaoyi.widget.WarpLinearLayout
import com.hwangjr.rxbus.RxBus
import com.zhihu.matisse.Matisse
import kotlinx.android.synthetic.main.activity_doctor_emr.*

import java.util.ArrayList

class EMRActivity : BaseActivity() {

    /**
     * Status codes sent as the "type" extra; initView uses them to decide which controls stay
     * visible.
     */
    companion object {
        const val ON_GOING: Int = 0x1
        const val COMPLETED: Int = 0x2
        const val TIME_OUT: Int = 0x3
        /**
         * Does nothing when context is null; emr_type should be one of the three codes above,
         * because any other value matches no branch in initView.
         */
        fun startEMRActivity(context: Context?, emr_type: Int, id: Int) {
            context?.apply {
                startActivity(
                    Intent(this, EMRActivity::class.java).putExtra(
                        "type",
                        emr_type
                    ).putExtra("id", id)
                )
            }
        }
    }
    /**
     * Both are read from the intent in initView and stay null until then.
     */
    private var EMR_TYPE: Int? = null
    private var EMR_ID: Int? = null


    override fun start() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_doctor_emr
    }

    override fun initView() {
        mTopBar.setTitle("详情")
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        emr_tv.text = "医生诊断"
        // Clears the diagnosis hint and locks the three patient fields, so only the diagnosis can
        // be edited.
        content4.hint = ""
        content.isEnabled = false
        content2.isEnabled = false
        content3.isEnabled = false
        // A missing "type" extra falls back to ON_GOING, which shows the reply button.
        EMR_TYPE = intent.getIntExtra("type", ON_GOING)
        EMR_ID = intent.getIntExtra("id", 1)
        when (EMR_TYPE) {
            ON_GOING -> {
                commit.text = "回复"
                commit.setOnClickListener {
                    commit()
                }
            }
            COMPLETED -> {
                commit.visibility = View.GONE
            }
            // Timed-out records hide the whole diagnosis section, not only the button.
            TIME_OUT -> {
                commit.visibility = View.GONE
                emr_tv.visibility = View.GONE
                content4.visibility = View.GONE
            }
        }
    }

    override fun initData() {
        val parmas = mutableMapOf<String, Any>()
        // Throws if initView has not yet set EMR_ID.
        parmas["id"] = EMR_ID!!
        ApiServerResponse.getInstence().getDoctorsAdvisoryInfo(parmas,
            object : RetrofitObserver<BaseResponse<GetDoctorsAdvisoryInfo>>(this) {
                override fun onSuccess(response: BaseResponse<GetDoctorsAdvisoryInfo>) {
                    // Hides the reply button when the stored user id equals the record's user_id,
                    // even for an ongoing record.
                    val userId = MMKVUtil.decodeInt("SP_KEY_ID")
                    if (userId != null) {
                        if (userId == response.data.info.user_id) {
                            commit.visibility = View.GONE
                        }
                    }

                    content.setText(response.data.info.chief_complaint)
                    content2.setText(response.data.info.history_of_present_illness)
                    content3.setText(response.data.info.past_history)
                    content4.setText(response.data.info.diagnosis)
                    // The images list is cast to ArrayList<String>? to fit loadSystemImg's
                    // parameter.
                    loadSystemImg(response.data.info.images as ArrayList<String>?)
                }

                override fun onServiceError(response: BaseResponse<GetDoctorsAdvisoryInfo>) {
                    showToast(this@EMRActivity, response.msg)
                }

                override fun onNetError(e: Throwable) {
                    ExceptionHandle.handleException(e)
                }
            })
    }

    private fun commit() {
        // Blocks the request only for empty text; whitespace-only text passes, because isEmpty
        // checks for null or zero length.
        if (TextUtils.isEmpty(content4.text)) {
            showToast(this, "医生诊断不能为空")
        } else {
            val parmas = mutableMapOf<String, Any>()
            parmas["id"] = EMR_ID!!
            parmas["diagnosis"] = content4.text.toString()
            ApiServerResponse.getInstence().setDoctorsAdvisory(parmas,
                object : RetrofitObserver<BaseResponse<Any>>(this) {
                    override fun onSuccess(response: BaseResponse<Any>) {
                        // The event tells RxBus subscribers that a reply was sent before this
                        // screen finishes.
                        RxBus.get().post(AdvisoryEvent())
                        showToast(this@EMRActivity, "回复成功")
                        finish()
                    }

                    override fun onServiceError(response: BaseResponse<Any>) {
                        showToast(this@EMRActivity, response.msg)
                    }

                    override fun onNetError(e: Throwable) {
                        ExceptionHandle.handleException(e)
                    }
                })
        }
    }

    /**
     * Collects paths picked through Matisse across results; only onActivityResult adds to it, so
     * it never holds the server images.
     */
    private val pathResult = ArrayList<String>()
    /**
     * Rebuilds the image strip from scratch: one tile per URL or path, loaded with Glide and with
     * its delete icon hidden, then an add tile. A null list counts as 0 images. For example, 3
     * images give 3 tiles plus the add tile, because 3 != 6; exactly 6 images give 6 tiles and no
     * add tile.
     */
    private fun loadSystemImg(result: ArrayList<String>?) {
        if (img_flexbox.childCount > 0) {
            img_flexbox.removeAllViews()
        }
        val count = result?.size ?: 0
        result?.apply {
            for (index in 0 until result.size) {
                val image = LayoutInflater.from(this@EMRActivity)
                    .inflate(R.layout.common_choose_img_item, null)
                val img = image.findViewById<ImageView>(R.id.img)
                image.findViewById<ImageView>(R.id.del).visibility = View.GONE
                Glide.with(this@EMRActivity).load(this[index]).into(img)
                img_flexbox.addView(image)
            }
        }
        val chooseImg = LayoutInflater.from(this).inflate(R.layout.common_choose_img_add, null)
        // The add tile is appended only when the count differs from 6, and its choose_img view is
        // hidden.
        if (6 != count) {
            chooseImg.findViewById<RelativeLayout>(R.id.choose_img).visibility = View.GONE
            img_flexbox.addView(chooseImg)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only results for Constants.RESULT_CODE_1; new picks are added to earlier ones,
        // and the strip is redrawn from pathResult alone.
        if (requestCode == Constants.RESULT_CODE_1) {
            // Any exception from Matisse or from drawing is printed and otherwise ignored.
            try {
                if (Matisse.obtainPathResult(data) != null) {
                    val select = Matisse.obtainPathResult(data)
                    select.apply {
                        pathResult.addAll(select)
                        loadSystemImg(pathResult)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
