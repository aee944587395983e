/*
 * Shows a detail screen with a doctor-diagnosis section and an upload section whose commit button
 * depends on an ON_GOING or COMPLETED type passed in the launching intent. initView sets up the
 * labels and button, then draws the image grid once with no images, so only the add tile appears.
 * Tapping the add tile requests permissions and opens the system photo picker for the slots still
 * free. onActivityResult appends the picked paths to pathResult and redraws the grid, and each
 * delete icon removes its path from that same list and redraws again, capping the grid at six
 * images.
 */
package com.prirerex.xiaoyi.ui.activity.home

import android.Manifest
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.prirerex.xiaoyi.Constants
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.utils.picture.PictureSelectUtils
import com.prirerex.xiaoyi.widget.WarpLinearLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhihu.matisse.Matisse

/**
 * 详情
 */
class HelpToMeEMRActivity : BaseActivity() {

    /**
     * 区分 进行中 与 已完成
     */
    companion object {
        const val ON_GOING = 1
        const val COMPLETED=2
        /**
         * Does nothing when context is null; type travels as the "type" extra that initView reads
         * back.
         */
        fun startHelpToMeEMRActivity(context: Context?,type:Int){
            context?.let{
                it.startActivity(Intent(it,HelpToMeEMRActivity::class.java).putExtra("type",type))
            }
        }
    }
    override fun layoutId(): Int = R.layout.activity_doctor_emr

    override fun initView() {
        mTopBar.setTitle("详情")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        val emrTv = findViewById<TextView>(R.id.emr_tv)
        emrTv.text="医生诊断"
        val emrTv2 = findViewById<TextView>(R.id.emr_tv2)
        emrTv2.text="上传资料"
        findViewById<EditText>(R.id.content4).hint = ""
        // A missing extra falls back to ON_GOING, and any value other than the two constants
        // leaves the commit button unchanged.
        EMR_TYPE = intent.getIntExtra("type",ON_GOING)
        when(EMR_TYPE){
            ON_GOING->{
                findViewById<TextView>(R.id.commit).text="回复"
            }
            COMPLETED->{
                findViewById<TextView>(R.id.commit).visibility = View.GONE
            }
        }
        loadSystemImg(null)
    }
    private var EMR_TYPE:Int?=null
    /**
     * 选择返回的图片
     */
    private val pathResult: ArrayList<String> = arrayListOf()

    /**
     * 加载选择的图片
     *
     * @param imgUrl 图片路径
     */
    private fun loadSystemImg(imgUrl: ArrayList<String>?) {
        //移除所有的View 再重新加载
        if (findViewById<WarpLinearLayout>(R.id.img_flexbox).childCount > 0) {
            // The grid is always rebuilt from scratch, so the list passed in is the only source of
            // what is shown.
            findViewById<WarpLinearLayout>(R.id.img_flexbox).removeAllViews()
        }
        var count: Int = 0
        imgUrl?.let { path ->
            count = path.size
            repeat(path.size) {
                val child = LayoutInflater.from(this).inflate(R.layout.common_choose_img_item, null)
                val img = child.findViewById<ImageView>(R.id.img)
                val del = child.findViewById<ImageView>(com.prirerex.doctor.R.id.del)
                Glide.with(this).load(path[it]).into(img)
                del.setOnClickListener { _ ->
                    imgUrl.removeAt(it)
                    loadSystemImg(imgUrl)
                }
                findViewById<WarpLinearLayout>(R.id.img_flexbox).addView(child)
            }
        }
        val addChild = LayoutInflater.from(this).inflate(R.layout.common_choose_img_add, null)
        // 最多 6 张, 已满时不再显示添加按钮
        if (6 == count) {
            return
        }
        val rl = addChild.findViewById<RelativeLayout>(R.id.choose_img)
        findViewById<WarpLinearLayout>(R.id.img_flexbox).addView(addChild)
        // Permissions are requested on every tap, not once per screen.
        rl.setOnClickListener { _ ->
            RxPermissions(this)
                .request(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
                .subscribe {
                    // If any permission is refused, a toast is shown and the picker never opens.
                    if (!it) return@subscribe showToast(this, "未授权权限，部分功能不能使用")
                    // The null case is the initial empty grid, so all six slots are free.
                    val number = imgUrl?.let { 6 - imgUrl.size } ?: 6
                    PictureSelectUtils.SelectSystemPhoto(this, Constants.RESULT_CODE_1, number)
                }
                .also { addSubscribe(it) }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            Constants.RESULT_CODE_1 -> {
                try {
                    // A null result means nothing was picked, so the grid is not redrawn.
                    val result = Matisse.obtainPathResult(data) ?: return
                    // New picks are appended, so earlier images and deletions are kept.
                    pathResult.addAll(result)
                    loadSystemImg(pathResult)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * No data is loaded for this screen.
     */
    override fun initData() {

    }

    override fun start() {
    }
}
