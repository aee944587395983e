/*
 * Shows one consultation's medical record, loaded by id from the server: patient complaint,
 * present illness and past history fields, a doctor remark field and an image strip. The integer
 * "type" extra chooses a display mode that hides views and decides whether the bottom button
 * submits a remark. initData reads EMR_ID, which initView sets, so initView must run before
 * initData. Saving a remark goes through commitAdvice. In the remark mode that call ends the
 * screen; in other modes it chains into getRoomNum, which opens SpecialVideoActivity with the
 * reservation's room and then closes this screen.
 */
package com.prirerex.xiaoyi.ui.activity.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.prirerex.xiaoyi.Constants
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.GetConsultationDetailBean
import com.prirerex.xiaoyi.bean.UserReservationBean
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.widget.WarpLinearLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.qcloud.tim.uikit.utils.ToastUtil

/**
 * 电子病历
 */

class MedicalRecordActivity : BaseActivity() {

    /**
     * Display mode, one of the companion constants; initView reads it from the "type" extra and
     * falls back to FROM_CLINIC.
     */
    private var EMR_TYPE:Int = 1

    /**
     * Consultation id from the "id" extra, which defaults to 1. It stays null until initView runs,
     * so the !! reads in initData and the request methods throw if called earlier.
     */
    private var EMR_ID: Int? = null


    /**
     * Remark as loaded from the server; commit compares the field against it so an unchanged
     * remark is not posted again.
     */
    private var orignRemark:String? = null

    /**
     * Patient id taken from the loaded record and passed on as "use_id"; it stays 0 if the load
     * never succeeds.
     */
    private var userId = 0

    /**
     * Fills the four text fields, stores the avatar and nickname in Constants for later screens,
     * and rebuilds the image strip from the record's material list.
     */
    override fun initData() {
        val map = HashMap<String, Any>()
        map["id"] = EMR_ID!!
        ApiServerResponse.getInstence().getDoctorsReservationInfo(map,object : RetrofitObserver<BaseResponse<GetConsultationDetailBean>>(this){
            override fun onSuccess(response: BaseResponse<GetConsultationDetailBean>) {
                findViewById<EditText>(R.id.content).setText(response.data.info.chief_complaint)
                findViewById<EditText>(R.id.content2).setText(response.data.info.history_of_present_illness)
                findViewById<EditText>(R.id.content3).setText(response.data.info.past_history)
                findViewById<EditText>(R.id.content4).setText(response.data.info.remark)
                Constants.VIDEO_AVATAR = response.data!!.info.avatar
                Constants.VIDEO_NICK_NAME = response.data!!.info.nickname
                // Read back from the field after setText, so the snapshot matches exactly what the
                // user starts editing from.
                orignRemark = findViewById<EditText>(R.id.content4).text.toString()
                userId = response.data.info.user_id
                // material is cast to a list of image URLs; a null list leaves only the optional
                // add tile.
                loadSystemImg(response.data.info.material as ArrayList<String>?)
            }

            override fun onServiceError(response: BaseResponse<GetConsultationDetailBean>) {
                showToast(this@MedicalRecordActivity,response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }

        })
    }

    override fun layoutId(): Int = R.layout.activity_doctor_emr

    /**
     * The three patient-written fields are disabled, so content4 (the remark) is the only editable
     * text.
     */
    override fun initView() {
        getMTopBar().setTitle("病历")
        getMTopBar().addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<EditText>(R.id.content).hint = "患者未填写"
        findViewById<EditText>(R.id.content2).hint = "患者未填写"
        findViewById<EditText>(R.id.content3).hint = "患者未填写"
        EMR_TYPE = intent.getIntExtra("type",FROM_CLINIC)
        EMR_ID = intent.getIntExtra("id",1)
        findViewById<TextView>(R.id.emr_tv).text = "医生备注"
        findViewById<EditText>(R.id.content4).hint = ""
        findViewById<EditText>(R.id.content).isEnabled = false
        findViewById<EditText>(R.id.content2).isEnabled = false
        findViewById<EditText>(R.id.content3).isEnabled = false

        // FROM_CLINIC hides only the button. FROM_VIDEO also hides the remark label and field,
        // leaving a read-only view. FROM_VIDEO_TO_REMARK hides the patient panels and keeps the
        // remark field plus a submit button. Any other value keeps the full layout.
        when(EMR_TYPE){
            MedicalRecordActivity.FROM_CLINIC -> findViewById<TextView>(R.id.commit).visibility = View.GONE
            MedicalRecordActivity.FROM_VIDEO -> {
                findViewById<TextView>(R.id.commit).visibility = View.GONE
                findViewById<TextView>(R.id.emr_tv).visibility = View.GONE
                findViewById<EditText>(R.id.content4).visibility = View.GONE
            }
            MedicalRecordActivity.FROM_VIDEO_TO_REMARK -> {

                getMTopBar().setTitle("添加备注")
                findViewById<LinearLayout>(R.id.other_panel).visibility = View.GONE
                findViewById<TextView>(R.id.emr_tv).visibility = View.GONE
                findViewById<LinearLayout>(R.id.emr_wl).visibility = View.GONE
                findViewById<TextView>(R.id.emr_tv).visibility = View.GONE
                findViewById<TextView>(R.id.emr_tv2).visibility = View.GONE
                findViewById<EditText>(R.id.content4).hint = "请填写您的备注"
                findViewById<TextView>(R.id.commit).text = "提交"
                // Loading is shown first; in this mode commitAdvice dismisses it on success,
                // service error and network error alike.
                findViewById<TextView>(R.id.commit).setOnClickListener {
                    showLoading()
                    commitAdvice()
                }

            }
        }

    }

    override fun start() {

    }

    @SuppressLint("CheckResult")
    private fun commit(){
        // The callback value is true only when all four permissions are granted; otherwise a toast
        // is shown and nothing is sent.
        RxPermissions(this)
                .request(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.MODIFY_AUDIO_SETTINGS,
                        Manifest.permission.RECORD_AUDIO
                )
                .subscribe {
                    if (it) {
                        showLoading()

                        // Example: orignRemark "stable" and the field still reads "stable" gives
                        // equal strings, so the save is skipped and the room lookup runs directly.
                        // An empty field also skips the save.
                        if(!TextUtils.isEmpty(findViewById<EditText>(R.id.content4).text.toString())
                                && findViewById<EditText>(R.id.content4).text.toString()!=orignRemark){
                            commitAdvice()
                        }else{
                            getRoomNum(EMR_ID!!)
                        }


                    } else {
                        Toast.makeText(
                                this@MedicalRecordActivity,
                                "未授权权限，部分功能不能使用",
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                }

    }

    /**
     * Posts the id and current remark text. In the remark mode success dismisses loading and
     * closes the screen. In other modes it continues to getRoomNum, which dismisses loading
     * itself. The error branches dismiss loading only in the remark mode.
     */
    private fun commitAdvice(){

        val map = HashMap<String, Any>()
        map["id"] = EMR_ID!!
        map["remark"] = findViewById<EditText>(R.id.content4).text.toString() //医生备注
        ApiServerResponse.getInstence().userCaseAdvisoryRemark(map, object : RetrofitObserver<BaseResponse<Any>>(this@MedicalRecordActivity) {
            override fun onSuccess(response: BaseResponse<Any>) {

                if(EMR_TYPE == FROM_VIDEO_TO_REMARK){
                    dismissLoading()
                    finish()
                }else{
                    getRoomNum(EMR_ID!!)
                }

            }

            override fun onServiceError(response: BaseResponse<Any>) {
                ToastUtil.toastLongMessage(response.msg)
                if(EMR_TYPE == FROM_VIDEO_TO_REMARK){
                    dismissLoading()
                }
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
                if(EMR_TYPE == FROM_VIDEO_TO_REMARK){
                    dismissLoading()
                }
            }
        })
    }



    /**
     * Asks for the reservation of this consultation. On success it launches SpecialVideoActivity
     * with room_id, user_case_advisory_id (the same id) and use_id, then finishes this screen.
     * Both failure paths dismiss loading.
     */
    private fun getRoomNum(id: Int) {
        val map = HashMap<String, Any>()
        map["id"] = id
        ApiServerResponse.getInstence().userReservation(
                map,
                object : RetrofitObserver<BaseResponse<UserReservationBean>>(this@MedicalRecordActivity) {
                    override fun onSuccess(response: BaseResponse<UserReservationBean>) {
                        dismissLoading()
                        val bundle = Bundle()
                        bundle.putInt("room_id", response.data.room_id)
                        bundle.putInt("user_case_advisory_id", id)
                        bundle.putInt("use_id",userId)
                        startActivity(Intent(this@MedicalRecordActivity, SpecialVideoActivity::class.java).putExtras(bundle))
                        finish()
                    }

                    override fun onServiceError(response: BaseResponse<UserReservationBean>) {
                        showToast(this@MedicalRecordActivity, response.msg)
                        dismissLoading()
                    }

                    override fun onNetError(e: Throwable) {
                        dismissLoading()
                        ExceptionHandle.handleException(e)
                    }

                })
    }

    /**
     * Rebuilds the image strip from scratch, so repeated loads do not stack duplicate thumbnails.
     */
    private fun loadSystemImg(pathResult: ArrayList<String>?) {
        if (findViewById<WarpLinearLayout>(R.id.img_flexbox).childCount > 0) {
            findViewById<WarpLinearLayout>(R.id.img_flexbox).removeAllViews()
        }
        var count = 0
        if (pathResult != null) {
            count = pathResult.size
            for (i in 0 until count) {
                val choose_item = LayoutInflater.from(this).inflate(R.layout.common_choose_img_item, null)
                val img: ImageView = choose_item.findViewById(R.id.img)
                val del: ImageView = choose_item.findViewById(R.id.del)
                // Thumbnails here are read-only, so each one's delete icon is hidden.
                del.visibility = View.GONE
                Glide.with(this).load(pathResult[i]).into(img)
                findViewById<WarpLinearLayout>(R.id.img_flexbox).addView(choose_item)
            }
        }


        val choose_item_add = LayoutInflater.from(this).inflate(R.layout.common_choose_img_add, null)

        // When the image count is not 6, one extra add tile is appended with its choose_img area
        // hidden. For example, 3 URLs give 4 children and 6 URLs give 6.
        if (6 != count) {


            val choose_img = choose_item_add.findViewById<RelativeLayout>(R.id.choose_img)
            choose_img.visibility = View.GONE
            findViewById<WarpLinearLayout>(R.id.img_flexbox).addView(choose_item_add)
        }
    }

    /**
     * Mode values carried in the "type" extra and matched in initView.
     */
    companion object{
        const val FROM_CLINIC = 1
        const val FROM_VIDEO= 2
        const val FROM_VIDEO_TO_REMARK= 3  //从通话界面添加备注

        /**
         * Passes id and type as the extras initView reads; a null context starts nothing.
         */
        fun startMedicalRecordActivity(context: Context?, id: Int, type: Int) {
            context?.startActivity(Intent(context, MedicalRecordActivity::class.java).putExtra("id", id).putExtra("type", type))
        }
    }

}
