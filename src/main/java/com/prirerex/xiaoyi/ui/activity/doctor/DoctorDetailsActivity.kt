/*
 * Shows one doctor's profile screen: a banner of images, three tabs and a favorite star. initView
 * reads the request id from the intent and, whenever extras are present, sets type to 2, which
 * hides the order and pharmacy rows. initData fetches the doctor's info. On success it stores the
 * server's doctor_id, name and favorite flag, fills the banner, builds the tab pager and only then
 * attaches the row click listeners. doctorCollect reuses doctor_id from that response, so it sends
 * 0 if tapped before the info has loaded.
 */
package com.prirerex.xiaoyi.ui.activity.doctor

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.flyco.tablayout.SlidingTabLayout
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.GetDoctorsInfoBean
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.activity.ChoosingADoctorForConsultationActivity
import com.prirerex.xiaoyi.ui.activity.MainActivity
import com.prirerex.xiaoyi.ui.activity.mine.DoctorAppointmentActivity
import com.prirerex.xiaoyi.ui.adapter.HomePageAdapter
import com.prirerex.xiaoyi.ui.fragment.doctor.DoctorD1Fragment
import com.prirerex.xiaoyi.ui.fragment.doctor.DoctorD2Fragment
import com.prirerex.xiaoyi.ui.fragment.doctor.DoctorD3Fragment
import com.prirerex.xiaoyi.utils.BannerImageLoader
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import com.zj.singclick.SingleClick

class DoctorDetailsActivity : BaseActivity(),View.OnClickListener {
    /**
     * Starts at 0 and becomes 2 whenever the screen is opened with any extras; only the value 2
     * hides rows in initView and lets the consult row act in onClick.
     */
    private var type = 0

    /**
     * Key for the info request and the argument given to the second and third tabs; stays 0 if no
     * "id" extra was supplied.
     */
    private var id = 0

    private var teacher_id = 0

    private val titles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()

    /**
     * Mirrors the server's favorite state. It is set from is_collect on load, inverted after each
     * successful collect call, and picks the star icon.
     */
    private var isCollect = false

    private var name: String = ""
    /**
     * doctor_id and name come from the info response rather than the intent; until it succeeds
     * they remain 0 and an empty string.
     */
    private var doctor_id: Int = 0

    private var rightButton: QMUIAlphaImageButton?=null




    override fun layoutId(): Int {
        return R.layout.activity_doctor_details
    }

    override fun initView() {
        val bundle = intent.extras
        if (bundle != null) {
            // Bundle.getInt yields 0 for a missing key, so a bundle without "id" still requests id
            // 0 and still switches type to 2.
            id = bundle.getInt("id")
            type = 2
        }
        if (type == 2) {
            findViewById<RelativeLayout>(R.id.orderLay).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.pharmacyLay).visibility = View.GONE
            findViewById<View>(R.id.view1).visibility = View.GONE
            findViewById<View>(R.id.view1).visibility = View.GONE
        }
        mTopBar.setTitle("医生介绍")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
         // The icon is first chosen from the default false state; the info response repaints it
         // with the real state.
         rightButton =
            mTopBar.addRightImageButton(
                if (isCollect) R.mipmap.ic_shoucang_primary else R.mipmap.ic_shoucang_white, R.id.right
            )
        rightButton?.setOnClickListener {
            doctorCollect()

        }
    }

    override fun start() {}

    private fun attention() {

    }

    /**
     * Sends only doctor_id, with no target state. On success the local flag is inverted (for
     * example false becomes true and the primary star is shown) and the server message is toasted.
     */
    private fun doctorCollect(){
        val map = HashMap<String, Any>()
        map["doctor_id"] = doctor_id
        LogUtils.e(map.toString())
        ApiServerResponse.getInstence().doctorCollect(map,
            object :
                RetrofitObserver<BaseResponse<Any>>(this) {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(response: BaseResponse<Any>) {
                    isCollect = !isCollect
                    rightButton?.setImageResource(
                        if (isCollect) R.mipmap.ic_shoucang_primary else R.mipmap.ic_shoucang_white
                    )
                    ToastUtils.showShort(response.msg)

                }

                override fun onServiceError(response: BaseResponse<Any>) {
                    showToast(
                        this@DoctorDetailsActivity,
                        response.msg
                    )
                    dismissLoading()
                }

                override fun onNetError(e: Throwable) {
                    dismissLoading()
                    ExceptionHandle.handleException(e)
                }

            })

    }


    private fun unfollow() {


    }

    /**
     * Shows the loading indicator, then loads the doctor by id; every callback path dismisses it
     * again.
     */
    override fun initData() {
        showLoading()
        val map = HashMap<String, Any>()
        map["id"] = id
        ApiServerResponse.getInstence().getDoctorsInfo(map,
            object :
                RetrofitObserver<BaseResponse<GetDoctorsInfoBean>>(this) {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(response: BaseResponse<GetDoctorsInfoBean>) {
                    dismissLoading()
                    // Only the value 1 counts as favorited; 0 or any other value reads as not
                    // favorited.
                    isCollect = response.data.info.is_collect==1
                    doctor_id=response.data.info.id
                    name=response.data.info.username
                    rightButton?.setImageResource(
                        if (isCollect) R.mipmap.ic_shoucang_primary else R.mipmap.ic_shoucang_white
                    )
                    //初始化轮播图
                    val images: ArrayList<String> = arrayListOf()
                    // Copies the server's image URLs into a fresh list, so the banner holds its
                    // own list.
                    response.data.info.scroll_images.forEach {
                        images.add(it)
                    }
                    // The banner gets a circle indicator in the centre and auto-plays every 3000
                    // ms; all setters precede start().
                    findViewById<Banner>(R.id.banner).setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
                    //设置图片加载器
                    findViewById<Banner>(R.id.banner).setImageLoader(
                        BannerImageLoader()
                    )
                    //设置图片集合
                    findViewById<Banner>(R.id.banner).setImages(images)
                    findViewById<Banner>(R.id.banner).setBannerAnimation(Transformer.Default)
                    findViewById<Banner>(R.id.banner).isAutoPlay(true)
                    //设置轮播时间
                    findViewById<Banner>(R.id.banner).setDelayTime(3000)
                    findViewById<Banner>(R.id.banner).setIndicatorGravity(BannerConfig.CENTER)
                    //banner设置方法全部调用完毕时最后调用
                    findViewById<Banner>(R.id.banner).start()

                    // Clearing first keeps exactly three tabs if this callback runs again. Titles
                    // must be added in the same order as fragments, because the adapter pairs them
                    // by index: 0 is intro, 1 is posts, 2 is reviews.
                    fragments?.clear()
                    titles?.clear()
                    fragments?.add(DoctorD1Fragment.getInstance(response.data))
                    fragments?.add(DoctorD2Fragment.setInstance(id))
                    fragments?.add(DoctorD3Fragment.getInstance(id))
                    titles.add("简介")
                    titles.add("发布")
                    titles.add("评价")
                    val pagerAdapter = HomePageAdapter(supportFragmentManager)
                    pagerAdapter.setData(fragments, titles)
                    findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter
                    // Equal to the tab count (3), so all three fragments stay alive while the user
                    // switches tabs.
                    findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = titles.size
                    findViewById<SlidingTabLayout>(R.id.sliding_tabs).setViewPager(findViewById<ViewPager>(R.id.viewpager))

                    // Always opens on the intro tab, which is built from the full response rather
                    // than from the id.
                    findViewById<ViewPager>(R.id.viewpager).setCurrentItem(0)

                    // Listeners are attached only after the info arrives, so onClick always has
                    // the server's doctor_id and name.
                    findViewById<RelativeLayout>(R.id.consultLay).setOnClickListener(this@DoctorDetailsActivity)
                    findViewById<RelativeLayout>(R.id.pharmacyLay).setOnClickListener(this@DoctorDetailsActivity)
                    findViewById<RelativeLayout>(R.id.orderLay).setOnClickListener(this@DoctorDetailsActivity)

                }

                override fun onServiceError(response: BaseResponse<GetDoctorsInfoBean>) {
                    showToast(
                        this@DoctorDetailsActivity,
                        response.msg
                    )
                    dismissLoading()
                }

                override fun onNetError(e: Throwable) {
                    dismissLoading()
                    ExceptionHandle.handleException(e)
                }

            })

    }

    /**
     * A Bundle is built up front but used only by the pharmacy branch.
     */
    @SingleClick
    override fun onClick(v: View) {
        val bundle = Bundle()
        when (v.id) {


            // Consult acts only when type is 2. It forwards type 1, the doctor's server id and
            // name to the consultation chooser; with any other type a tap does nothing.
            com.prirerex.doctor.R.id.consultLay -> if (type == 2) {
                val extras = Bundle()
                extras.putInt("type", 1)
                extras.putInt("id", doctor_id)
                extras.putString("name", name)
                ChoosingADoctorForConsultationActivity.startChoosingADoctorForConsultationActivity(
                    this@DoctorDetailsActivity,
                    extras
                )
            }
            // Opens the appointment screen with no extras.
            com.prirerex.doctor.R.id.orderLay -> startActivity(
                Intent(
                    baseContext,
                    DoctorAppointmentActivity::class.java
                )
            )

            com.prirerex.doctor.R.id.pharmacyLay -> {
                // Tells MainActivity to open its tab at index 2.
                bundle.putInt("currTabIndex", 2)
                startActivity(
                    Intent(
                        baseContext,
                        MainActivity::class.java
                    ).putExtras(bundle)
                )
            }

        }
    }

    companion object {

        /**
         * 开启医生详情界面
         */
        fun startDoctorDetailsActivity(
            context: Context?,
            bundle: Bundle
        ) {
            // A null context makes this a no-op through the safe call; the caller's bundle should
            // carry "id", because initView reads it from there.
            context?.startActivity(Intent(context, DoctorDetailsActivity::class.java).putExtras(bundle))

        }
    }
}
