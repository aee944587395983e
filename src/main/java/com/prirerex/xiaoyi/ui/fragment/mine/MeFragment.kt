/*
 * Shows the signed-in user's profile page and opens the matching screen when one of its tiles is
 * tapped. loadData fetches the user info, fills the header and counters, keeps qrUrl, avatar, code
 * and money in fields, and writes several values to MMKV storage. lazyLoad, onHiddenChanged (when
 * the fragment is shown again) and onResume (after any tap) all call loadData. A tap sets
 * isResume, so the next onResume refreshes the data once.
 */
package com.prirerex.xiaoyi.ui.fragment.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseFragment
import com.prirerex.xiaoyi.bean.UserBean
import com.prirerex.xiaoyi.bean.UserInfoBean
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.activity.home.MsgActivity
import com.prirerex.xiaoyi.ui.activity.home.MyCommenlyActivity
import com.prirerex.xiaoyi.ui.activity.mine.AddressListActivity
import com.prirerex.xiaoyi.ui.activity.mine.InvCodeActivity
import com.prirerex.xiaoyi.ui.activity.mine.MyAutographActivity
import com.prirerex.xiaoyi.ui.activity.mine.MyCheckActivity
import com.prirerex.xiaoyi.ui.activity.mine.MyCouponsActivity
import com.prirerex.xiaoyi.ui.activity.mine.MyFansActivity
import com.prirerex.xiaoyi.ui.activity.mine.MyFocusActivity
import com.prirerex.xiaoyi.ui.activity.mine.MyInvoiceActivity
import com.prirerex.xiaoyi.ui.activity.mine.MyIssueActivity
import com.prirerex.xiaoyi.ui.activity.mine.MyOrderActivity
import com.prirerex.xiaoyi.ui.activity.mine.MyPatientCheckActivity
import com.prirerex.xiaoyi.ui.activity.mine.MyPointActivity
import com.prirerex.xiaoyi.ui.activity.mine.MyReferrActivity
import com.prirerex.xiaoyi.ui.activity.mine.MyWalletActivity
import com.prirerex.xiaoyi.ui.activity.mine.ServiceActivity
import com.prirerex.xiaoyi.ui.activity.mine.SettingActivity
import com.prirerex.xiaoyi.ui.activity.mine.UserInfoActivity
import com.prirerex.xiaoyi.utils.MMKVUtil
import com.prirerex.xiaoyi.utils.glide.GlideUtils
import com.kingja.loadsir.core.LoadService
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.mmkv.MMKV
import com.zj.singclick.SingleClick
import kotlinx.android.synthetic.main.fragment_mine.*

class MeFragment : BaseFragment(), View.OnClickListener {

    // Set by every tap in onClick and cleared by onResume, so coming back from a launched screen
    // reloads the profile exactly once.
    private var isResume = false
    private val loadsir: LoadService<Any>? = null
    private val userInfo = UserBean()
    // Stays "0.00" until the first successful load, then holds the server's money string
    // unchanged.
    var money = "0.00"
    // qrUrl, avatar and code stay empty until loadData succeeds, so tapping the QR icon before
    // that passes empty extras to InvCodeActivity.
    private var qrUrl = ""
    private var avatar = ""
    private var code = ""

    override fun getLayoutId(): Int = R.layout.fragment_mine

    // Runs the same fetch as onHiddenChanged and onResume, and each call sends a new request.
    override fun lazyLoad() {
        loadData()
    }

    override fun initView() {

        // Makes this view as tall as the status bar so the rest of the layout starts below it.
        real_lib_lay.layoutParams.height =
            QMUIStatusBarHelper.getStatusbarHeight(context)
        // Every view below uses this fragment's onClick, so a new tile needs both a listener here
        // and a branch in the when there.
        msgIv.setOnClickListener(this)
        QRCodeIv.setOnClickListener(this)
        user_lay.setOnClickListener(this)
        num1Lay.setOnClickListener(this)
        num2Lay.setOnClickListener(this)
        num3Lay.setOnClickListener(this)
        num4Lay.setOnClickListener(this)
        order_tv.setOnClickListener(this)
        order_s1.setOnClickListener(this)
        order_s2.setOnClickListener(this)
        order_s3.setOnClickListener(this)
        order_s4.setOnClickListener(this)

        jiancha.setOnClickListener(this)
        mine_jiancha.setOnClickListener(this)
        jiankang.setOnClickListener(this)
        fapiao.setOnClickListener(this)
        guanzhu.setOnClickListener(this)
        youhuiquan.setOnClickListener(this)
        daylay.setOnClickListener(this)
        shezhi.setOnClickListener(this)
        dizhi.setOnClickListener(this)
        kefu.setOnClickListener(this)
        dianzi.setOnClickListener(this)
        gerenxinxi.setOnClickListener(this)
        huizhen.setOnClickListener(this)
    }

    private fun loadData() {
        // The observer is built with this fragment. Only onSuccess changes fields and views, so
        // after a failure the screen keeps its last values.
        ApiServerResponse.getInstence()
            .getUserInfo(object : RetrofitObserver<BaseResponse<UserInfoBean>>(this) {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(response: BaseResponse<UserInfoBean>) {
                    GlideUtils.showImageView(
                        context,
                        R.mipmap.ic_default_head,
                        response.data.list.avatar,
                        user_img
                    )
                    user_name.text = response.data.list.nickname
                    // Shows the first four and last four characters with "****" between them, e.g.
                    // "13812345678" (11 chars) becomes "1381****5678". A number shorter than four
                    // characters makes substring throw.
                    user_phone.text = (response.data.list.mobile.substring(0, 4) + "****" + response.data.list.mobile.substring(
                        response.data.list.mobile.length - 4, response.data.list.mobile.length))
                    // The three counters are numbers turned to text, while num1 shows the money
                    // string exactly as the server sends it.
                    num4.text = response.data.list.coupon.toString()
                    num3.text = response.data.list.doctorArticle.toString()
                    num2.text = response.data.list.score.toString()
                    num1.text = response.data.list.money
                    money = response.data.list.money
                    qrUrl = response.data.list.qr_url
                    code = response.data.list.invitation_code
                    avatar = response.data.list.avatar
                    // Stores the latest profile values under fixed keys so they stay saved after
                    // this fragment is gone. Each successful load overwrites them.
                    MMKVUtil.encode("SP_KEY_USERNAME", response.data.list.nickname)
                    MMKVUtil.encode("SP_KEY_AVATAR", response.data.list.avatar)
                    MMKVUtil.encode("SP_KEY_MONEY", response.data.list.money)
                    MMKVUtil.encode("SP_KEY_BANK_CARD", response.data.list.bank_card)
                    MMKVUtil.encode("SP_KEY_ALIPAY", response.data.list.alipay)
                    MMKVUtil.encode("SP_KEY_PHONE", response.data.list.mobile)
                    // inquiry and advisory are written only when non-null, so a null in the
                    // response leaves the previously stored value in place.
                    val kv = MMKV.defaultMMKV()
                    if (response.data.list.inquiry != null) {
                        kv.encode("inquiry", response.data.list.inquiry)
                    }
                    if (response.data.list.advisory != null) {
                        kv.encode("advisory", response.data.list.advisory)
                    }

                }

                // A server-side failure shows the response message as a toast. A transport failure
                // in onNetError goes to ExceptionHandle instead.
                override fun onServiceError(response: BaseResponse<UserInfoBean>) {
                    this@MeFragment.showToast(response.msg)
                }

                override fun onNetError(e: Throwable) {
                    ExceptionHandle.handleException(e)
                }

            })
    }

    // isResume is set before the branch runs, so even a tap that opens nothing, such as jiankang,
    // triggers a reload on the next onResume. The bundle is filled only by the order branches.
    @SingleClick
    override fun onClick(v: View) {
        isResume = true
        val bundle = Bundle()
        when (v.id) {
            R.id.msgIv -> {
                //消息
                MsgActivity.startMsgActivity(context)
            }
            R.id.QRCodeIv -> {
                val intent = Intent(context, InvCodeActivity::class.java)
                intent.putExtra("qrUrl", qrUrl)
                intent.putExtra("avatar", avatar)
                intent.putExtra("code", code)
                startActivity(intent)
            }
            R.id.user_lay -> {
                //个人信息
                startActivity(Intent(context, UserInfoActivity::class.java))
            }
            R.id.num1Lay -> {
                //钱包
                startActivity(Intent(context, MyWalletActivity::class.java))
            }
            R.id.num2Lay -> {
                //积分
                startActivity(Intent(context, MyPointActivity::class.java))
            }
            R.id.num3Lay -> {
                //发布
                startActivity(Intent(context, MyIssueActivity::class.java))
            }
            // MyOrderActivity gets a "position" extra: 0 for order_tv, and 1 to 4 for order_s1 to
            // order_s4.
            R.id.order_tv -> {
                //全部
                bundle.putInt("position", 0)
                startActivity(Intent(context, MyOrderActivity::class.java).putExtras(bundle))
            }
            R.id.order_s1 -> {
                bundle.putInt("position", 1)
                startActivity(Intent(context, MyOrderActivity::class.java).putExtras(bundle))
            }
            R.id.order_s2 -> {
                bundle.putInt("position", 2)
                startActivity(Intent(context, MyOrderActivity::class.java).putExtras(bundle))
            }
            R.id.order_s3 -> {
                bundle.putInt("position", 3)
                startActivity(Intent(context, MyOrderActivity::class.java).putExtras(bundle))
            }
            R.id.order_s4 -> {
                bundle.putInt("position", 4)
                startActivity(Intent(context, MyOrderActivity::class.java).putExtras(bundle))
            }
            R.id.num4Lay -> {
                //粉丝
                startActivity(Intent(context, MyFansActivity::class.java))
            }
            // context!! throws if the fragment is not attached when the tap is handled.
            R.id.jiancha -> {
                //就诊人检查单
                MyPatientCheckActivity.startMyPatientCheckActivity(context!!)
            }
            R.id.mine_jiancha -> {
                //我的检查单
                startActivity(Intent(context, MyCheckActivity::class.java))
            }
            // This entry only shows a toast and opens no screen.
            R.id.jiankang -> {
                //健康档案
                ToastUtils.showShort("暂未开放")
            }
            R.id.fapiao -> {
                //发票
                startActivity(Intent(context, MyInvoiceActivity::class.java))
            }
            R.id.guanzhu -> {
                //关注
                startActivity(Intent(context, MyFocusActivity::class.java))
            }
            R.id.youhuiquan -> {
                //优惠券
                startActivity(Intent(context, MyCouponsActivity::class.java))
            }
            R.id.daylay -> {
                //常用医嘱
                startActivity(Intent(context, MyCommenlyActivity::class.java))
            }
            R.id.shezhi -> {
                //设置
                startActivity(Intent(context, SettingActivity::class.java))
            }
            R.id.dizhi -> {
                //地址
                startActivity(Intent(context, AddressListActivity::class.java))
            }
            R.id.kefu -> {
                //客服
                startActivity(Intent(context, ServiceActivity::class.java))
            }
            R.id.dianzi -> {
                //电子签名
                startActivity(Intent(context, MyAutographActivity::class.java))
            }
            // Opens the same UserInfoActivity as the user_lay header.
            R.id.gerenxinxi -> {
                //个人信息
                startActivity(Intent(context, UserInfoActivity::class.java))
            }
            R.id.huizhen -> {
                //会诊
                startActivity(Intent(context, MyReferrActivity::class.java))
            }
        }
    }

    // Reloads each time the fragment becomes visible again, for example when switching back to its
    // tab. Nothing runs when it is hidden.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            loadData()
        }
    }

    // The flag is cleared before loading, so later resumes without a new tap do not fetch again.
    override fun onResume() {
        super.onResume()
        if (isResume) {
            isResume = false
            loadData()
        }
    }

    companion object {
        /**
         * The title argument is not used. The fragment gets an empty arguments Bundle.
         */
        fun getInstance(title: String): MeFragment {
            return MeFragment().apply {
                arguments = Bundle()
            }
        }
    }
}
