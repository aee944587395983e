/*
 * Publishing screen where the user enters a title and content and may attach up to six pictures.
 * Chosen picture paths collect in pathResult: onActivityResult fills it from the Matisse picker
 * result, and loadSystemImg draws it as a strip of thumbnails plus an add tile that is rebuilt on
 * each change. On submit, checkInfo validates both fields and a loading indicator is shown. Then
 * either sendArticle runs at once, or updateImgs first uploads every picture in one multipart
 * request and passes the returned url to sendArticle. The indicator is dismissed when the article
 * post finishes or when either request fails.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.prirerex.xiaoyi.Constants
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.ImageEntity
import com.prirerex.xiaoyi.getCommonMap
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.utils.picture.PictureSelectUtils
import com.prirerex.xiaoyi.widget.WarpLinearLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhihu.matisse.Matisse
import com.zj.singclick.SingleClick

import java.io.File

import okhttp3.MediaType
import okhttp3.RequestBody

class ToIssueActivity : BaseActivity(),View.OnClickListener {

    /**
     * Ordered paths of chosen pictures; grown by onActivityResult and shrunk by the delete buttons
     * that loadSystemImg attaches to each thumbnail.
     */
    private val pathResult : ArrayList<String> = ArrayList()

    override fun start() {

    }

    override fun initView() {
        mTopBar.setTitle("发布")
        mTopBar.addLeftBackImageButton().setOnClickListener({finish()})
        // Passing null draws an empty strip holding only the add tile.
        loadSystemImg(null)
        findViewById<TextView>(R.id.btn).setOnClickListener(this)
    }

    override fun initData() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_to_issue
    }

    @SingleClick
    override fun onClick(v: View) {
        when(v.id){
            com.prirerex.doctor.R.id.btn -> {
                if (checkInfo()){
                    showLoading()
                    // With no pictures the upload is skipped and an empty string is passed, which
                    // sendArticle reads as no image.
                    if (pathResult.size == 0){
                        sendArticle("")
                    } else {
                        updateImgs(pathResult)
                    }
                }
            }
        }
    }

    /**
     * Checks the title first, then the content; the first one that is empty or only whitespace
     * gets a toast and makes the result false, so nothing is sent.
     */
    private fun checkInfo(): Boolean {
        val nameEdt = findViewById<EditText>(R.id.name)
        if (StringUtils.isTrimEmpty(nameEdt.text.toString())) {
            showToast(this, "请输入发布动态名称")
            return false
        }
        val contentEdit = findViewById<EditText>(R.id.content)
        if (StringUtils.isTrimEmpty(contentEdit.text.toString())) {
            showToast(this, "请输入内容")
            return false
        }
        return true
    }

    /**
     * Redraws the strip from scratch on each call: it removes old children, adds one thumbnail
     * with a delete button per path, then adds the add tile unless exactly six paths are shown. A
     * null list counts as zero pictures.
     */
    private fun loadSystemImg(pathResult: ArrayList<String>?){
        if (findViewById<WarpLinearLayout>(R.id.img_flexbox).childCount > 0) {
            findViewById<WarpLinearLayout>(R.id.img_flexbox).removeAllViews()
        }
        var size = 0
        if (null != pathResult) {
            size = pathResult.size
            for (i in pathResult.indices) {
                //动态加载布局
                val itemView = LayoutInflater.from(this).inflate(R.layout.common_choose_img_item, null)
                val img = itemView.findViewById<ImageView>(R.id.img)
                val del = itemView.findViewById<ImageView>(com.prirerex.doctor.R.id.del)
                Glide.with(this).load(pathResult[i]).into(img)
                del.setOnClickListener {
                    // The closure keeps the index i it was built with; rebuilding the whole strip
                    // right after the removal gives every remaining button a fresh index, so later
                    // deletes hit the right entry.
                    pathResult.removeAt(i)
                    loadSystemImg(pathResult)
                }
                findViewById<WarpLinearLayout>(R.id.img_flexbox).addView(itemView)
            }
        }
        val view = LayoutInflater.from(this).inflate(R.layout.common_choose_img_add, null)
        // at most 6 images; the add button is hidden once the limit is reached
        if (6 != size) {
            val chooseImgAdd = view.findViewById<RelativeLayout>(R.id.choose_img)
            findViewById<WarpLinearLayout>(R.id.img_flexbox).addView(view)
            chooseImgAdd.setOnClickListener {
                val disposable =
                    RxPermissions(this).request(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    ).subscribe { granted: Boolean? ->
                        if (granted != true) return@subscribe showToast(this, "未授权权限，部分功能不能使用")
                        // The picker is limited to the free slots: with four pictures already
                        // chosen it gets 6 - 4 = 2, and with a null list it gets all 6.
                        var result = 6
                        if (null != pathResult) {
                            result -= pathResult.size
                        }
                        PictureSelectUtils.SelectSystemPhoto(this, Constants.RESULT_CODE_1, result)
                    }
                addSubscribe(disposable)
            }
        }
    }

    private fun updateImgs(paths: List<String>) {
        val map =
            HashMap<String, RequestBody>()
        for (i in paths.indices) {
            val file = File(paths[i])
            // Retrofit writes a part-map key into the Content-Disposition header, so this key
            // yields parts named files[] with filenames such as 0_photo.jpg; the index prefix
            // keeps map keys distinct when two files share a name.
            val key = "files[]\"; filename=\"" + i + "_" + file.name
            val requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file)
            map[key] = requestFile
        }
        ApiServerResponse.getInstence().uploadImgs(
            map,
            object : RetrofitObserver<BaseResponse<ImageEntity>>(this) {
                override fun onSuccess(response: BaseResponse<ImageEntity>) {
                    val url = response.data?.url
                    // The single url in the response data becomes the article image; if data or
                    // url is null, !! throws.
                    sendArticle(url!!)
                }

                override fun onServiceError(response: BaseResponse<ImageEntity>) {
                    showToast(this@ToIssueActivity, response.msg)
                    dismissLoading()
                }

                override fun onNetError(e: Throwable) {
                    dismissLoading()
                    ExceptionHandle.handleException(e)
                }
            })
    }

    private fun sendArticle(img: String){
        val hashMap = getCommonMap(baseContext)
        // An empty string stands for no pictures, so the image field is left out of the request.
        if ("" != img){
            hashMap["image"] = img
        }
        val nameEdt = findViewById<EditText>(R.id.name)
        hashMap["title"] = nameEdt.text.toString()
        val contentEdit = findViewById<EditText>(R.id.content)
        hashMap["content"] = contentEdit.text.toString()
        hashMap["type"] = 1
        ApiServerResponse.getInstence().sendArticle(hashMap,object : RetrofitObserver<BaseResponse<Any>>(this){

            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: BaseResponse<Any>) {
                showToast(this@ToIssueActivity, response.msg)
                finish()
                dismissLoading()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                showToast(this@ToIssueActivity,response.msg)
                dismissLoading()
            }
            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    /**
     * Only the picker request code is handled: the selected paths are appended to pathResult and
     * the strip is redrawn, and any exception raised while reading the result is printed instead
     * of propagating.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            Constants.RESULT_CODE_1 -> {
                try {
                    if (null != Matisse.obtainPathResult(data)) {
                        val tempList = Matisse.obtainPathResult(data)
                        pathResult.addAll(tempList)
                        loadSystemImg(pathResult)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

}
