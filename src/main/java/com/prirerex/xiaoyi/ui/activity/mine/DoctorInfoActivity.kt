/*
 * Edits a doctor's profile: it loads name, position, expertise, introduction and publicity images
 * from the server, lets the user add photos or delete shown ones, and submits the result.
 * pathResult holds every displayed image, remote URLs and local paths alike, and loadSystemImg
 * redraws the grid from it. On submit, onClick splits pathResult into remote URLs and local files.
 * Local files go through updateImgs first, and the URL it returns is joined with the remote ones
 * before setDoctorsInfo sends the profile. The loading dialog opened in onClick is dismissed by
 * whichever request ends that chain.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.prirerex.xiaoyi.Constants
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.DoctorInfoBean
import com.prirerex.xiaoyi.bean.ImageEntity
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.getCommonMap
import com.prirerex.xiaoyi.utils.picture.PictureSelectUtils
import com.prirerex.xiaoyi.widget.WarpLinearLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhihu.matisse.Matisse
import com.zj.singclick.SingleClick

import kotlinx.android.synthetic.main.activity_doctor_info.*

import java.io.File
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * describe ： 个人信息
 */
class DoctorInfoActivity : BaseActivity(),View.OnClickListener{

    override fun layoutId(): Int = R.layout.activity_doctor_info

    override fun initView() {
        mTopBar.setTitle("个人信息")
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // With a null list, only the add tile is drawn, so the user can pick photos before the
        // saved profile arrives.
        loadSystemImg(null)
        btn.setOnClickListener(this)
    }

    override fun initData() {
        // Fetches the saved profile and copies its text fields into the form; a failed request
        // leaves the fields as they are.
        ApiServerResponse.getInstence().getUserDoctorsInfo(object : RetrofitObserver<BaseResponse<DoctorInfoBean>>(this) {

            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: BaseResponse<DoctorInfoBean>) {
                name.setText(response.data.info.username)
                jobEt.setText(response.data.info.position)
                desEt.setText(response.data.info.areas_of_expertise)
                code.setText(response.data.info.introduction)
                if(response.data.info.publicity_images != null){
                    if(response.data.info.publicity_images.size > 0){
                        // pathResult now becomes this same list object, so later deletions and
                        // picks edit it in place, and loadSystemImg draws from it.
                        pathResult = response.data.info.publicity_images as ArrayList<String>
                        loadSystemImg(pathResult)
                    }
                }
            }

            override fun onServiceError(response: BaseResponse<DoctorInfoBean>) {
                showToast(this@DoctorInfoActivity, response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })

    }

    override fun start() {

    }

    @SingleClick
    override fun onClick(v: View) {
        when (v.id) {
            com.prirerex.doctor.R.id.btn ->{
                // Only a name and a position are required; nothing is sent and no loading dialog
                // appears when either one is blank.
                if(checkInfo()){
                    showLoading()
                    if (pathResult.size != 0) {
                        //每次提交重新拼接
                        pathResultDownLoad = ""
                        pathResultUpload.clear()
                        // Entries starting with "http" are kept as URLs and the rest are treated
                        // as local files. For example, ["http…/a.jpg", "/sdcard/b.jpg"] gives
                        // pathResultDownLoad "http…/a.jpg," and pathResultUpload
                        // ["/sdcard/b.jpg"], so an upload runs first.
                        for (path in pathResult) {
                            if (path.isNotEmpty()) {
                                //判断是否是上次的
                                if (path.startsWith("http")) {
                                    //之前上传过的就不用上传图片了
                                    pathResultDownLoad += (path + ",")
                                } else {
                                    //没有上传过的就上传图片
                                    pathResultUpload.add(path)
                                }

                            }
                        }
                        //去掉最后一个逗号
                        if (pathResultDownLoad.endsWith(",")) {
                            // Drops the trailing separator, for example "u1,u2," becomes "u1,u2",
                            // so the joined list has no empty last entry.
                            pathResultDownLoad = pathResultDownLoad.substring(0,
                                    pathResultDownLoad.length - 1)
                        }

                        if (pathResultUpload.size != 0) {
                            updateImgs(pathResultUpload)
                        } else {
                            // This is reached when nothing is local, including when every entry is
                            // an empty string; in that case pathResultDownLoad is "" and no image
                            // field is sent.
                            setDoctorsInfo(pathResultDownLoad)
                        }
                    }else{
                        setDoctorsInfo("")
                    }

                }
            }
        }
    }

    /**
     * This is the final step of a submit. It sends the four form fields plus the comma-joined
     * image URLs and closes the screen once the server accepts them.
     */
    private fun setDoctorsInfo(img : String) {
        val map = getBaseContext().getCommonMap()
        map["username"] = name.text.toString()
        map["position"] = jobEt.text.toString()
        map["introduction"] = code.text.toString()
        map["areas_of_expertise"] = desEt.text.toString()
        // An empty string leaves the publicity_images key out of the request entirely rather than
        // sending it blank.
        if ("" != img) {
            map["publicity_images"] = img
        }
        ApiServerResponse.getInstence().setDoctorsInfo(map, object : RetrofitObserver<BaseResponse<Any>>(this) {

            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: BaseResponse<Any>) {
                pathResultDownLoad = ""
                showToast(this@DoctorInfoActivity, response.msg)
                // The activity is finished before the dialog is dismissed, and the toast still
                // shows the server's message.
                finish()
                dismissLoading()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                showToast(this@DoctorInfoActivity, response.msg)
                dismissLoading()
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    //上传图片结果地址
    private val pathResultUpload =ArrayList<String>()
    //下载结果拼接地址
    private var pathResultDownLoad: String=""

    //上传图片结果集合
    private var pathResult=ArrayList<String>()

    private fun checkInfo(): Boolean {
        // isTrimEmpty also treats whitespace-only input as missing.
        if (StringUtils.isTrimEmpty(name.text.toString())) {
            showToast(this ,"请输入用户名称")
            return false
        }
        if (StringUtils.isTrimEmpty(jobEt.text.toString())) {
            showToast(this ,"请输入职务职称")
            return false
        }
        return true
    }

    private fun loadSystemImg(images: ArrayList<String>?) {

        // The grid is cleared and rebuilt from scratch on every call, so each call shows exactly
        // the given list plus at most one add tile.
        if (img_flexbox.childCount > 0) {
            findViewById<WarpLinearLayout>(R.id.img_flexbox).removeAllViews()
        }
        val chooseCount: Int
        if (images != null) {
            chooseCount = images.size
            for (i in images.indices) {
                val imgItem = LayoutInflater.from(this).inflate(R.layout.common_choose_img_item, null)
                val imgV = imgItem.findViewById<ImageView>(R.id.img)
                val del = imgItem.findViewById<ImageView>(com.prirerex.doctor.R.id.del)
                Glide.with(this).load(images[i]).into(imgV)
                del.setOnClickListener {
                    // Removes the entry from the caller's list itself, which is pathResult after a
                    // load or pick, and then redraws so the tile indices match the list again.
                    images.removeAt(i)
                    loadSystemImg(images)
                }
                findViewById<WarpLinearLayout>(R.id.img_flexbox).addView(imgItem)
            }

        } else {
            chooseCount = 0
        }

        val imgAdd = LayoutInflater.from(this).inflate(R.layout.common_choose_img_add, null)
        //最多6张，满了不再显示添加按钮
        if (6 != chooseCount) {
            val chooseImg = imgAdd.findViewById<RelativeLayout>(R.id.choose_img)
            findViewById<WarpLinearLayout>(R.id.img_flexbox).addView(imgAdd)
            chooseImg.setOnClickListener(View.OnClickListener {
                val rxPermissions = RxPermissions(this)
                val disposable = rxPermissions
                        .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .subscribe { granted ->
                            if (!granted) return@subscribe showToast(this, "未授权权限，部分功能不能使用")
                            // Limits the picker to the free slots, for example 2 shown images
                            // allow 4 more picks.
                            var max = 6
                            if (images != null) {
                                max = 6 - images.size
                            }
                            // The picked paths come back through onActivityResult under the same
                            // request code.
                            PictureSelectUtils.SelectSystemPhoto(this, Constants.RESULT_CODE_1, max)
                        }
                addSubscribe(disposable)
            })
        }
    }

    /**
     * Builds one JPEG request body per local file and uploads them all in a single call; on
     * success it chains into setDoctorsInfo, so the dialog stays open.
     */
    private fun updateImgs(pathResultUpload: MutableList<String>) {
        val parameter = HashMap<String, RequestBody>()
        for (i in pathResultUpload.indices) {
            val file = File(pathResultUpload[i])
            // The key embeds an index prefix and the file name, for example index 0 of
            // /sdcard/a.jpg gives files[]"; filename="0_a.jpg, which keeps files with the same
            // name distinct.
            val key = "files[]\"; filename=\"" + i + "_" + file.name
            val requestFile =
                    RequestBody.create(MediaType.parse("image/jpeg"), file)
            parameter[key] = requestFile
        }
        ApiServerResponse.getInstence().uploadImgs(parameter, object : RetrofitObserver<BaseResponse<ImageEntity>>(this) {

            override fun onSuccess(response: BaseResponse<ImageEntity>) {
               this@DoctorInfoActivity.pathResultUpload.clear()
                var imageUrls = response.data.url!!
                // Prepends the URLs that were already remote, for example "u1,u2" and the returned
                // "u3" give "u1,u2,u3"; with none, only the returned value is used.
                if (pathResultDownLoad.isNotEmpty() && pathResultDownLoad.length>0 ) {
                    imageUrls = "$pathResultDownLoad,${response.data.url!!}"
                }
                setDoctorsInfo(imageUrls)
            }

            override fun onServiceError(response: BaseResponse<ImageEntity>) {
                showToast(this@DoctorInfoActivity, response.msg)
                dismissLoading()
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picked paths are appended to what is already shown, so earlier images stay in the
        // grid. Any exception while reading the result is printed and the grid is left unchanged.
        if (requestCode == Constants.RESULT_CODE_1) {

            var pathList:MutableList<String>?
            try {
                pathList = Matisse.obtainPathResult(data)
                if(pathList !=null){
                    pathResult.addAll(pathList)
                    loadSystemImg(pathResult)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
