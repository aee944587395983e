/*
 * Lets the user rate a purchased order item and submit a written review with up to six photos.
 * initView reads the goods, sku and order ids plus the image and name from the launching bundle.
 * It also wires two integer star bars into star and shopStar and builds the photo grid through
 * loadSystemImg. Picked photos come back through onActivityResult into pathResult, and the grid is
 * rebuilt from that list. On submit, both ratings must be nonzero; any photos are uploaded first
 * by updateImgs, and the returned url goes to feedback, which posts the review and closes the
 * screen on success.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.prirerex.xiaoyi.Constants
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.ImageEntity
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.setSafeListener
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.utils.glide.GlideUtils
import com.prirerex.xiaoyi.widget.StarBar
import com.prirerex.xiaoyi.widget.WarpLinearLayout
import com.prirerex.xiaoyi.widget.roundImage.RoundedImageView
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zj.singclick.SingleClick

import java.io.File

import okhttp3.MediaType
import okhttp3.RequestBody

class MyOrderEvaluateActivity : BaseActivity(), View.OnClickListener {
    private lateinit var imgUrl: String
    private lateinit var goodsName: String
    private var goodsId: Int = 0
    private var skuId: Int = 0
    private var orderId: Int = 0
    private var rightButton: Button? = null
    /**
     * Paths of the picked photos. Clicking the add tile points this at the list the grid was last
     * built from, so picker results, grid deletions and the upload all work on the same list.
     */
    private var pathResult: ArrayList<String> = arrayListOf()
    /**
     * Item rating from the first star bar; it stays 0 until that bar is touched, and 0 blocks
     * submission.
     */
    var star: Int = 0
    /**
     * Shop rating from the second star bar, under the same rule that 0 means unrated.
     */
    var shopStar: Int = 0
    companion object {
        /**
         * Starts the screen with bundle b, which initView reads for goodsId, sku_id, id, img and
         * goodsName; nothing happens when context is null.
         */
        fun startMyOrderEvaluateActivity(context:Context?,b:Bundle?) {
            if (context != null){
                context.startActivity(Intent(context, MyOrderEvaluateActivity::class.java).putExtras(b))
            }
        }
    }
    override fun start() {
        initData()

    }

    override fun initView() {
        mTopBar.setTitle("发表评价")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        rightButton = mTopBar.addRightTextButton("提交", R.id.right)
        rightButton!!.setTextColor(resources.getColor(R.color.colorPrimary))
        intent.extras?.let {
            goodsId = it.getInt("goodsId")
            skuId = it.getInt("sku_id")
            orderId = it.getInt("id")
            imgUrl = it.getString("img")
            goodsName = it.getString("goodsName")
            var tip = findViewById<TextView>(R.id.tip)
            tip.text = goodsName
            GlideUtils.showImageView(this,R.mipmap.ic_placeholder_1_1,imgUrl,findViewById<RoundedImageView>(R.id.orderImg))
        }
        rightButton!!.setSafeListener {
            // 提交
            if (star == 0){
                showToast("评分只能为1-5分")
                return@setSafeListener
            }
            if (shopStar == 0){
                showToast("评分只能为1-5分")
                return@setSafeListener
            }
            // With photos, feedback runs only after the upload succeeds, using the url it returns;
            // without photos an empty string is sent as commentimages.
            if (pathResult.size > 0){
                updateImgs(pathResult)
            }else{
                feedback("")
            }
        }
        // Passing null builds an empty grid that holds only the add tile.
        loadSystemImg(null)
        var starBar = findViewById<StarBar>(R.id.star1)
        // Integer marks make the float passed to onStarChange a whole number, so toInt loses
        // nothing; for example, 4.0 gives star 4.
        starBar.isIntegerMark = true
        starBar.setOnStarChangeListener(object :StarBar.OnStarChangeListener{
            override fun onStarChange(mark: Float) {
                star = mark.toInt()
            }
        })
        var shopStarBar = findViewById<StarBar>(R.id.star2)
        shopStarBar.isIntegerMark = true
        shopStarBar.setOnStarChangeListener(object :StarBar.OnStarChangeListener{
            override fun onStarChange(mark: Float) {
                shopStar = mark.toInt()
            }
        })
    }

    override fun initData() {
    }

    override fun layoutId(): Int = R.layout.activity_my_order_evaluate

    @SingleClick
    override fun onClick(v: View?) {
        when(v!!.id){

        }
    }





    //自定义图片
    private fun loadSystemImg(data: ArrayList<String>?) {
        // Every call rebuilds the grid from scratch, so the old tiles are cleared first.
        if (findViewById<WarpLinearLayout>(R.id.img_flexbox).childCount > 0) {
            findViewById<WarpLinearLayout>(R.id.img_flexbox).removeAllViews()
        }
        var size = 0
        if(data != null){
            size = data.size
            for (index in 0 until data.size) {
                val view = LayoutInflater.from(this).inflate(R.layout.common_choose_img_item, null)
                val img = view.findViewById<ImageView>(R.id.img)
                val delete = view.findViewById<ImageView>(R.id.del)
                Glide.with(this).load(data[index]).into(img)
                // Each tile captures its own index. After a removal the whole grid is rebuilt so
                // every delete handler gets its new position; for example, deleting tile 1 of 3
                // moves the old tile 2 to index 1.
                delete.setOnClickListener {
                    data.removeAt(index)
                    loadSystemImg(data)
                }
                findViewById<WarpLinearLayout>(R.id.img_flexbox).addView(view)
            }
        }
        val view = LayoutInflater.from(this).inflate(R.layout.common_choose_img_add, null)
        // Once six photos are shown, the add tile is left out, which caps the total at six.
        if (6 != size) {
            val chooseImg = view.findViewById<RelativeLayout>(R.id.choose_img)
            findViewById<WarpLinearLayout>(R.id.img_flexbox).addView(view)
            chooseImg.setOnClickListener {
                // onActivityResult appends picker results to this same list, which keeps the grid
                // and pathResult in step. With 4 photos shown, the picker allows 6 - 4 = 2 more.
                pathResult = data ?: arrayListOf()
                Matisse.from(this)
                    .choose(MimeType.ofImage())
                    .maxSelectable(6 - pathResult.size)
                    .forResult(Constants.RESULT_CODE_1)
            }
        }
    }



    //上传图片
    fun updateImgs(paths: List<String>) {

        // 创建 RequestBody，用于封装 参数
        val params = HashMap<String, RequestBody>()
        for (i in paths.indices) {
            val file = File(paths[i])
            val requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file)
            // The key places a filename after the part name. The index prefix keeps keys distinct
            // when two picked files share a name, because a repeated key would replace the earlier
            // file in the map.
            params["files[]\"; filename=\"" + i + "_" + file.name] = requestBody
        }

        LogUtils.e(params.toString())
        // The loading dialog stays up through both requests, because upload success does not
        // dismiss it and feedback's callbacks do.
        showLoading()
        ApiServerResponse.getInstence().uploadImgs(params,object :RetrofitObserver<BaseResponse<ImageEntity>>(this){
            override fun onSuccess(response: BaseResponse<ImageEntity>) {
                LogUtils.e(response.data.imgs)
                LogUtils.e(response.data.url)
                showToast(response.msg)
                // Goes straight on to posting the review with the url of the uploaded images.
                feedback(response.data.url!!)
            }

            override fun onServiceError(response: BaseResponse<ImageEntity>) {
                dismissLoading()
                showToast(response.msg)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }

        })

    }
    private fun feedback(img : String){
        // All review fields go into one map; the submit handler has already checked that star and
        // shopStar are nonzero.
        var map = HashMap<String,Any>()
        map["order_id"] = orderId
        var content = findViewById<EditText>(R.id.content)
        map["note"] = content.text.toString()
        map["commentimages"] = img
        map["goods_id"] = goodsId
        map["star"] = star
        map["shop_star"] = shopStar
        map["sku_id"] = skuId
        ApiServerResponse.getInstence().orderEvaluation(map,object :RetrofitObserver<BaseResponse<Any>>(this){
            override fun onSuccess(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(response.msg)
                // The screen closes only on success, so after an error the form stays filled in
                // for another try.
                finish()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(response.msg)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }

        })
    }
    //图片结果回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Picked paths are appended rather than replacing the list, so earlier photos stay. Any
        // error while reading the result is caught and only printed.
        if (requestCode == Constants.RESULT_CODE_1) {
            try {
                if (Matisse.obtainPathResult(data) != null ) {
                    pathResult.addAll(Matisse.obtainPathResult(data))
                    loadSystemImg(pathResult)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

}
