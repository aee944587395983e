/*
 * Shows the user's profile screen. It fetches the user's info from the server, fills the avatar,
 * nickname, masked phone, bank card and Alipay fields and two amounts, and caches those values
 * through MMKV. Tapping a row either opens another screen or, for the avatar, asks for storage and
 * camera permissions and opens a picker. The avatar then moves from the picker result to a
 * circular crop, and from there to updateHeadImg, which uploads the file; profile sends the
 * returned URL. The isResume flag makes onResume reload the info only after a row was tapped, so
 * changes made on a child screen show on return.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.prirerex.xiaoyi.Constants
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.ImageEntity
import com.prirerex.xiaoyi.bean.UserBean
import com.prirerex.xiaoyi.bean.UserInfoBean
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.utils.MMKVUtil
import com.prirerex.xiaoyi.utils.glide.GlideUtils
import com.prirerex.xiaoyi.utils.picture.PictureCropUtils
import com.prirerex.xiaoyi.utils.picture.PictureSelectUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mmkv.MMKV
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse
import com.zj.singclick.SingleClick

import java.io.File
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.RequestBody

class UserInfoActivity : BaseActivity(), View.OnClickListener {

    // 上次选择的图片列表
    private lateinit var pathResult: List<Uri>
    /**
     * Local path of the cropped file. It is set only after the upload returns a URL, and profile
     * shows it on success instead of the server URL.
     */
    var selectedImg = "" // 选中上传的头像

    /**
     * Only the nickname is filled in, from the last fetch; it is passed to the nickname screen as
     * the "name" extra.
     */
    private var userInfo = UserBean()

    override fun layoutId(): Int {
        return R.layout.activity_my_info
    }

    override fun start() {

    }

    /**
     * Every row listed below routes to onClick; the top bar's back button just finishes the
     * screen.
     */
    override fun initView() {
        getMTopBar().setTitle("个人信息")
        getMTopBar().addLeftBackImageButton().setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.user_img_lay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.nick_name_lay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.phone_lay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.bank_lay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ali_lay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.pw_lay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.treatment_lay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.wenzhen_lay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.zixun_lay).setOnClickListener(this)
    }

    override fun initData() {
        getUserInfo()
    }

    private fun getUserInfo() {
        // On success, results go to both the views and storage; on a service error the code only
        // toasts, and on a network error it hands off to ExceptionHandle, leaving the views as
        // they were.
        ApiServerResponse.getInstence().getUserInfo(object : RetrofitObserver<BaseResponse<UserInfoBean>>(this) {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: BaseResponse<UserInfoBean>) {
                GlideUtils.showImageView(this@UserInfoActivity, R.mipmap.ic_default_head, response.data.list.avatar, findViewById<QMUIRadiusImageView>(R.id.user_img))
                findViewById<TextView>(R.id.nick_name).text = response.data.list.nickname
                userInfo.nickname = response.data.list.nickname
                // The phone number is masked by keeping its first four and last four characters,
                // e.g. 13812345678 becomes 1381****5678.
                findViewById<TextView>(R.id.phone).text = StringBuilder().append(response.data.list.mobile.substring(0, 4)).append("****").append(response.data.list.mobile.substring(response.data.list.mobile.length - 4, response.data.list.mobile.length)).toString()
                // A null or empty inquiry or advisory amount shows 0.00 rather than a blank field.
                findViewById<TextView>(R.id.wenzhen_money).text = if (!TextUtils.isEmpty(response.data.list.inquiry)) response.data.list.inquiry else "0.00"
                findViewById<TextView>(R.id.zixun_money).text = if (!TextUtils.isEmpty(response.data.list.advisory)) response.data.list.advisory else "0.00"
                // The bank card and Alipay account use the same four-and-four mask, but an empty
                // value shows nothing.
                findViewById<TextView>(R.id.bank).text = if (!TextUtils.isEmpty(response.data.list.bank_card)) StringBuilder().append(response.data.list.bank_card.substring(0, 4)).append("****").append(response.data.list.bank_card.substring(response.data.list.bank_card.length - 4, response.data.list.bank_card.length)).toString() else ""
                findViewById<TextView>(R.id.ali).text = if (!TextUtils.isEmpty(response.data.list.alipay)) StringBuilder().append(response.data.list.alipay.substring(0, 4)).append("****").append(response.data.list.alipay.substring(response.data.list.alipay.length - 4, response.data.list.alipay.length)).toString() else ""
                // These six values are stored under fixed string keys through MMKVUtil, while the
                // two amounts below go straight to the default MMKV instance.
                MMKVUtil.encode("SP_KEY_USERNAME", response.data.list.nickname)
                MMKVUtil.encode("SP_KEY_AVATAR", response.data.list.avatar)
                MMKVUtil.encode("SP_KEY_MONEY", response.data.list.money)
                MMKVUtil.encode("SP_KEY_BANK_CARD", response.data.list.bank_card)
                MMKVUtil.encode("SP_KEY_ALIPAY", response.data.list.alipay)
                MMKVUtil.encode("SP_KEY_PHONE", response.data.list.mobile)

                val kv = MMKV.defaultMMKV()
                // The amounts are written only when non-null, so a missing value leaves any
                // earlier cached amount in place.
                if (response.data.list.inquiry != null) {
                    kv.encode("inquiry", response.data.list.inquiry)
                }
                if (response.data.list.advisory != null) {
                    kv.encode("advisory", response.data.list.advisory)
                }

            }

            override fun onServiceError(response: BaseResponse<UserInfoBean>) {
                showToast(this@UserInfoActivity, response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }

    /**
     * 上传头像
     */
    private fun updateHeadImg(path: String) {
        // The loading indicator stays up across both the upload and the profile request; each path
        // that ends the flow dismisses it, either here or in profile.
        showLoading()
        val params = HashMap<String, RequestBody>()
        val file = File(path)
        val requestBodyFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
        // The embedded quote closes the field name, so if this key is placed in a multipart
        // Content-Disposition header, the part is named files[] and the filename is 1_ plus the
        // file name, e.g. 1_a.jpg.
        params.put("files[]\"; filename=\"1_${file.name}", requestBodyFile);
        ApiServerResponse.getInstence().uploadImgs(params, object : RetrofitObserver<BaseResponse<ImageEntity>>(this) {
            override fun onSuccess(response: BaseResponse<ImageEntity>) {
                // An empty URL ends the flow without a message, only hiding the loading indicator.
                if (!TextUtils.isEmpty(response.data.url)) {
                    selectedImg = path
                    profile(response.data.url!!)
                } else dismissLoading()
            }

            override fun onServiceError(response: BaseResponse<ImageEntity>) {
                showToast(this@UserInfoActivity, response.msg)
                dismissLoading()
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    /**
     * 修改资料
     * @param portrait 上传到服务器的头像地址
     */
    internal fun profile(portrait: String) {
        // The uploaded URL is sent under the key image; on success the screen shows selectedImg,
        // the local cropped file, rather than fetching the avatar again.
        val bodyMap = HashMap<String, Any>()
        bodyMap["image"] = portrait

        ApiServerResponse.getInstence().updateImage(bodyMap, object : RetrofitObserver<BaseResponse<Any>>(this) {
            override fun onSuccess(response: BaseResponse<Any>) {
                showToast(this@UserInfoActivity, response.msg)
                GlideUtils.showImageView(this@UserInfoActivity, R.mipmap.ic_default_head, selectedImg, findViewById<QMUIRadiusImageView>(R.id.user_img))
                dismissLoading()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                showToast(this@UserInfoActivity, response.msg)
                dismissLoading()
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    /**
     * Set on any row tap, so coming back from any launched screen, including the picker, triggers
     * one reload in onResume.
     */
    private var isResume = false

    @SingleClick
    override fun onClick(v: View?) {
        // The flag is set before the branch, so even the avatar row causes a reload when this
        // screen resumes.
        isResume = true
        val bundle = Bundle()
        // The bundle stays empty in every branch except the nickname row.
        when (v!!.id) {
            R.id.user_img_lay -> {
                val rxPermissions = RxPermissions(this)
                // The picker opens only when every permission is granted.
                val disposable = rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe {
                    if (!it) return@subscribe showToast(this, "未授权权限，部分功能不能使用")
                    // RESULT_CODE_1 is the request code that onActivityResult matches to start
                    // cropping.
                    PictureSelectUtils.SelectSystemPhoto(this, Constants.RESULT_CODE_1, 1)
                }
                // Passed to addSubscribe so the base activity tracks the permission subscription.
                addSubscribe(disposable)
            }
            R.id.nick_name_lay -> {
                bundle.putString("name", userInfo.nickname)
                startActivity(Intent(this, DoctorInfoActivity::class.java).putExtras(bundle))
            }
            R.id.phone_lay -> {
                startActivity(Intent(this, RepairPhoneActivity::class.java).putExtras(bundle))
            }
            R.id.bank_lay -> {
                startActivity(Intent(this, BankActivity::class.java).putExtras(bundle))
            }
            R.id.ali_lay -> {
                startActivity(Intent(this, AliAccountActivity::class.java).putExtras(bundle))
            }
            R.id.pw_lay -> {
                startActivity(Intent(this, RepairPWActivity::class.java).putExtras(bundle))
            }
            R.id.treatment_lay -> {
                startActivity(Intent(this, DoctorAppointmentActivity::class.java).putExtras(bundle))
            }
            R.id.wenzhen_lay -> {
                startActivity(Intent(this, InquiryActivity::class.java).putExtras(bundle))
            }
            R.id.zixun_lay -> {
                startActivity(Intent(this, ConsultActivity::class.java).putExtras(bundle))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (isResume) {
            // The flag is cleared before reloading, so each tap gives at most one refresh.
            isResume = false
            initData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first selected URI is cropped; the crop result comes back later under
        // UCrop.REQUEST_CROP.
        if (requestCode == Constants.RESULT_CODE_1) {
            try {
                // Both branches rely on the data Intent and do not check resultCode. Any
                // exception, such as an empty selection or a null crop output, is only printed.
                if (Matisse.obtainPathResult(data) != null) {
                    pathResult = Matisse.obtainResult(data)
                    PictureCropUtils.cropCirclePicture(this, pathResult[0])
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (requestCode == UCrop.REQUEST_CROP && data != null) {
            try {
                val resultUri = UCrop.getOutput(data)
                val path = resultUri!!.path
                // Uploading the cropped file's path starts the upload-then-profile chain.
                updateHeadImg(path)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
