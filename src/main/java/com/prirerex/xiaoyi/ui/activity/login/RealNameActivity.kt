/*
 * Collects a user's real name, 18-digit ID number, chosen hospital and up to six material photos,
 * then submits them in two chained requests. Photos picked from the gallery go into pathResult and
 * are drawn as thumbnails by loadSystemImg. The hospital choice comes back through
 * onActivityResult, which reads it from MMKV. On submit, checkInfo validates the inputs,
 * updateImgs uploads the photos, and its success callback passes the returned URL to setRealName.
 * Only a successful setRealName sets isRealNameSuccess before finish runs, so every other exit
 * path clears the stored token.
 */
package com.prirerex.xiaoyi.ui.activity.login

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.prirerex.xiaoyi.Constants
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.ImageEntity
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.activity.AllHospitalActivity
import com.prirerex.xiaoyi.ui.activity.MainActivity
import com.prirerex.xiaoyi.utils.MMKVUtil
import com.prirerex.xiaoyi.utils.picture.PictureSelectUtils
import com.prirerex.xiaoyi.widget.WarpLinearLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mmkv.MMKV
import com.zhihu.matisse.Matisse
import com.zj.singclick.SingleClick

import io.reactivex.functions.Consumer

import java.io.File

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 实名认证
 */
class RealNameActivity :BaseActivity() , View.OnClickListener  {

    companion object

    var co_id = -1
    var co_name = ""
    private val mmkv = MMKV.defaultMMKV()
    /**
     * Paths gathered across every gallery pick. After the first pick the same list is handed to
     * loadSystemImg, so a thumbnail's delete button removes the path from this list too.
     */
    private var pathResult = ArrayList<String>()
    /**
     * Read by finish to decide whether the token survives; it is set to true only in setRealName's
     * success callback.
     */
    private var isRealNameSuccess= false
    private var insertGetId = 0

    override fun initData() {
    }

    override fun initView() {
        // Reset on each view setup so a fresh screen starts as not verified and leaving it clears
        // the token.
        isRealNameSuccess = false
        mTopBar.setTitle("实名认证")
        // Goes through the overridden finish, so backing out also applies the token rule.
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.hosLay).setOnClickListener(this)
        findViewById<TextView>(R.id.btn).setOnClickListener(this)
        // With null the grid holds only the add tile, since size stays 0.
        loadSystemImg(null)
    }


    override fun layoutId() = R.layout.activity_real_name

    override fun start() {

    }

    @SingleClick
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn -> {
                // Validation comes first, so an empty photo list is reported only once the text
                // fields and hospital pass.
                if (!checkInfo()) return
               if (pathResult.size !=0){
                   updateImgs(pathResult)
               }else{
                   ToastUtils.showShort("请选择资料")
               }
            }
            R.id.hosLay -> {
                // The picker's answer arrives in onActivityResult under RESULT_CODE_2, and the
                // chosen names are read back from MMKV, not from the returned Intent.
                startActivityForResult(Intent(this,AllHospitalActivity::class.java).putExtra("type",3),
                    Constants.RESULT_CODE_2)
            }
        }
    }

    /**
     * 系统相册选择
     */
    private fun loadSystemImg(images: ArrayList<String>?) {
        // Rebuilds the thumbnail grid from scratch on every call, so repeated calls never stack
        // duplicate tiles.
        val imgFlexboxLayout = findViewById<WarpLinearLayout>(R.id.img_flexbox)
        if (imgFlexboxLayout.childCount > 0) {
            findViewById<WarpLinearLayout>(R.id.img_flexbox).removeAllViews()
        }
        var size = 0
        if (images != null) {
            size = images.size
            for (i in images.indices) {
                val view = LayoutInflater.from(this).inflate(R.layout.common_choose_img_item, null)
                val img = view.findViewById<ImageView>(R.id.img)
                val del = view.findViewById<ImageView>(R.id.del)
                Glide.with(this).load(images[i]).into(img)
                // Each listener captures its own index i and redraws the whole grid after removing
                // it, which renumbers the rest.
                del.setOnClickListener { v: View? ->
                    images.removeAt(i)
                    loadSystemImg(images)
                }
                findViewById<WarpLinearLayout>(R.id.img_flexbox).addView(view)
            }
        }
        val addImgView = LayoutInflater.from(this).inflate(R.layout.common_choose_img_add, null)
        // The add tile is hidden only when exactly six images are shown; with null images size is
        // 0, so the tile appears.
        if (6 != size) {
            val chooseImg = addImgView.findViewById<RelativeLayout>(R.id.choose_img)
            findViewById<WarpLinearLayout>(R.id.img_flexbox).addView(addImgView)
            chooseImg.setOnClickListener { v: View? ->
                val rxPermissions = RxPermissions(this)
                val disposable = rxPermissions.request(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ).subscribe(
                    Consumer<Boolean> {
                        if (!it) return@Consumer showToast(this, "未授权权限，部分功能不能使用")
                        // Asks the picker for the remaining slots only. For example, with 2 images
                        // already chosen it allows 4 more.
                        val finalSize = if (images != null) 6 - images.size else 6
                        PictureSelectUtils.SelectSystemPhoto(this, Constants.RESULT_CODE_1, finalSize)
                    }
                )
                // Hands the permission subscription to addSubscribe rather than leaving it
                // untracked.
                addSubscribe(disposable)
            }
        }
    }

    /**
     * 上传图片
     */
    private fun updateImgs(list: List<String>) {
        val params = HashMap<String, RequestBody>()
        for (i in list.indices) {
            val file = File(list[i])
            // The key embeds a quoted filename after the part name. For index 0 and a.jpg it
            // becomes files[]"; filename="0_a.jpg, which gives each multipart part a distinct,
            // index-prefixed filename.
            val key = "files[]\"; filename=\"$i"+ "_" +file.name
            val requestFile: RequestBody = RequestBody.create(MediaType.parse("image/jpeg"), file)
            params[key] = requestFile
        }
        LogUtils.e(params.toString())
        // The loading indicator stays up across both requests and is dismissed in setRealName's
        // callbacks, or here when the upload fails.
        showLoading()
        val api = ApiServerResponse.getInstence()
        api.uploadImgs(params, object : RetrofitObserver<BaseResponse<ImageEntity>>(this) {
            override fun onSuccess(response: BaseResponse<ImageEntity>) {
                showToast(this@RealNameActivity,response.msg)
                // The second request starts only here, so setRealName never runs unless the upload
                // succeeded.
                setRealName(response.data.url!!)
            }
            override fun onServiceError(response: BaseResponse<ImageEntity>) {
                dismissLoading()
                showToast(this@RealNameActivity, response.msg)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }

        })
    }

    /**
     * 设置实名
     */
    private fun setRealName(img:String){
        val hashMap = HashMap<String, Any?>()
        hashMap["username"] = findViewById<EditText>(R.id.name).text.toString()
        hashMap["id_card"] = findViewById<EditText>(R.id.code).text.toString()
        // MMKV's decodeInt yields 0 when the key was never written, for example if no hospital was
        // picked in this install.
        hashMap["hospital_id"] = mmkv.decodeInt("hospital_id")
        hashMap["department_id2"] = mmkv.decodeInt("department_id2")
        hashMap["material_images"] = img
        val api = ApiServerResponse.getInstence()
        api.setRealName(hashMap, object :RetrofitObserver<BaseResponse<Any>>(this){
            override fun onSuccess(response: BaseResponse<Any>) {
                // Must be set before finish below, otherwise the overridden finish would remove
                // the token of a user who has just been verified.
                isRealNameSuccess = true
                dismissLoading()
                showToast(this@RealNameActivity,response.msg)
                var intent = Intent(baseContext, MainActivity::class.java)
                startActivity(intent)
                finish()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                isRealNameSuccess = false
                dismissLoading()
                showToast(this@RealNameActivity,response.msg)
            }

            override fun onNetError(e: Throwable) {
                isRealNameSuccess = false
                dismissLoading()
                ExceptionHandle.handleException(e)
            }

        })
    }

    //检查输入
    private fun checkInfo():Boolean{
        if (StringUtils.isTrimEmpty(findViewById<EditText>(R.id.name).text.toString())) {
            showToast(
                this,
                "请输入真实姓名"
            )
            return false
        }

        if (StringUtils.isTrimEmpty(findViewById<EditText>(R.id.code).text.toString())) {
            showToast(
                this,
                "请输入身份证号"
            )
            return false

        }else if (!RegexUtils.isIDCard18(findViewById<EditText>(R.id.code).text.toString())){
            ToastUtils.showShort("请输入正确的身份证号码")
            return false
        }

        // The label is filled only from onActivityResult, so a blank label means no hospital was
        // picked.
        if (StringUtils.isTrimEmpty(findViewById<TextView>(R.id.hisTv).text.toString())) {
            ToastUtils.showShort("请选择医院")
            return false
        }
        return true
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The hospital label is set only when the picker reports a choice.
        if (requestCode == Constants.RESULT_CODE_1) {
            //相册
            try {
                if (Matisse.obtainPathResult(data) != null) {
                    val list = Matisse.obtainPathResult(data)
                    // Appends instead of replacing, so successive picks add to the earlier photos.
                    pathResult.addAll(list)
                    loadSystemImg(pathResult)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }else if (requestCode == Constants.RESULT_CODE_2 && resultCode == RESULT_OK){
            var hos = mmkv.decodeString("hospital_name")
            var office = mmkv.decodeString("department_name2")
            // The hospital and department names are joined with no separator.
            findViewById<TextView>(R.id.hisTv).text = hos +office
        }
    }

    //未实名成功时返回，清掉token
    override fun finish() {
        // Runs on every exit path, including the back button and setRealName's success; the token
        // survives only when verification succeeded.
        if (!isRealNameSuccess){
            MMKVUtil.removeKey("SP_KEY_TOKEN")
        }
        super.finish()
    }
    override fun onDestroy() {
        super.onDestroy()
    }
}
