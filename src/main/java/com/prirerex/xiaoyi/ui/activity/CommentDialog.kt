/*
 * Shows a centred rating dialog where the user picks one to five stars and writes a comment, then
 * posts both for one reservation through doctorsStar. The choice lives in starCount, which
 * initView sets to 5 and each star's click listener overwrites before repainting the icons through
 * setStar. Tapping commit runs comment, which builds the request from advisoryId, starCount and
 * the text field. On success it toasts, has the ClinicFragment reload and closes; on any error the
 * dialog stays open for another try.
 */
package com.prirerex.xiaoyi.ui.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.ui.activity.home.MyClinicActivity
import com.prirerex.xiaoyi.ui.fragment.home.ClinicFragment
import com.tencent.qcloud.tim.uikit.utils.ToastUtil

/**
 * The activity supplies the dialog's context and the request observer; the fragment is only used
 * to refresh its data after a successful post. advisoryId is sent unchanged as
 * user_reservation_id.
 */
class CommentDialog(var clinicFragment: ClinicFragment, var activity: MyClinicActivity, private val advisoryId: Int) :
    Dialog(activity, R.style.CommentDialogTheme) {

    /**
     * Holds the chosen rating; the listeners only ever set it to a value from 1 to 5.
     */
    private var starCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, since every findViewById there and in setStar
        // looks up views from it.
        setContentView(R.layout.dialog_comment)
        //获取Dialog所在的窗体
        val dialogWindow = window!!
        //设置Dialog居中显示
        dialogWindow.attributes.gravity = Gravity.CENTER
        //设置窗口背景透明
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent)
        initView()
    }

    private fun initView() {
        // Submitting without tapping a star sends 5. setStar is not called here, so the icons
        // shown at first come from the layout itself.
        starCount = 5
        findViewById<ImageView>(R.id.im_exit).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.commit).setOnClickListener {
            comment()
        }
        // Each star's listener stores its rank and repaints all five icons, so a tap on the second
        // star after the fourth sets starCount to 2 and turns stars three and four white again.
        findViewById<ImageView>(R.id.im_one).setOnClickListener {
            starCount = 1
            setStar(starCount)
        }
        findViewById<ImageView>(R.id.im_two).setOnClickListener {
            starCount = 2
            setStar(starCount)
        }
        findViewById<ImageView>(R.id.im_three).setOnClickListener {
            starCount = 3
            setStar(starCount)
        }
        findViewById<ImageView>(R.id.im_four).setOnClickListener {
            starCount = 4
            setStar(starCount)
        }
        findViewById<ImageView>(R.id.im_five).setOnClickListener {
            starCount = 5
            setStar(starCount)
        }
    }

    private fun comment() {
        val map: MutableMap<String, Any> = HashMap()
        map["user_reservation_id"] = advisoryId
        map["doctors_star"] = starCount
        // The text is read when commit is tapped, so an empty field is sent as it is; nothing here
        // checks it.
        val comment = findViewById<EditText>(R.id.et_comment).text
        map["doctors_star_desc"] = comment
        // The observer is built with the activity, so the request's lifecycle and any loading
        // handling that RetrofitObserver provides are tied to the activity rather than to this
        // dialog.
        ApiServerResponse.getInstence().doctorsStar(map, object : RetrofitObserver<BaseResponse<Any>>(activity) {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: BaseResponse<Any>) {
                ToastUtils.showShort("评论成功")
                // Reloads the fragment's data before the dialog closes.
                clinicFragment.loadData()
                dismiss()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                // The dialog is not dismissed, so the user can change the rating or text and tap
                // commit again.
                ToastUtil.toastLongMessage(response.msg)
            }

            override fun onNetError(e: Throwable) {
                // The network failure is passed to the shared handler; the dialog stays open for a
                // retry.
                ExceptionHandle.handleException(e)
            }
        })
    }

    /**
     * Colours the first starCount icons blue and the rest white; for example 3 gives blue, blue,
     * blue, white, white. A value outside 0 to 5 matches no branch and leaves the icons as they
     * are.
     */
    private fun setStar(starCount: Int) {
        when (starCount) {
            // The listeners in initView never pass 0, so this all-white branch is not reached from
            // them.
            0 -> {
                findViewById<ImageView>(R.id.im_one).setImageResource(R.mipmap.ic_star_pinglun_white)
                findViewById<ImageView>(R.id.im_two).setImageResource(R.mipmap.ic_star_pinglun_white)
                findViewById<ImageView>(R.id.im_three).setImageResource(R.mipmap.ic_star_pinglun_white)
                findViewById<ImageView>(R.id.im_four).setImageResource(R.mipmap.ic_star_pinglun_white)
                findViewById<ImageView>(R.id.im_five).setImageResource(R.mipmap.ic_star_pinglun_white)
            }
            1 -> {
                findViewById<ImageView>(R.id.im_one).setImageResource(R.mipmap.ic_star_pinglun_blue)
                findViewById<ImageView>(R.id.im_two).setImageResource(R.mipmap.ic_star_pinglun_white)
                findViewById<ImageView>(R.id.im_three).setImageResource(R.mipmap.ic_star_pinglun_white)
                findViewById<ImageView>(R.id.im_four).setImageResource(R.mipmap.ic_star_pinglun_white)
                findViewById<ImageView>(R.id.im_five).setImageResource(R.mipmap.ic_star_pinglun_white)
            }
            2 -> {
                findViewById<ImageView>(R.id.im_one).setImageResource(R.mipmap.ic_star_pinglun_blue)
                findViewById<ImageView>(R.id.im_two).setImageResource(R.mipmap.ic_star_pinglun_blue)
                findViewById<ImageView>(R.id.im_three).setImageResource(R.mipmap.ic_star_pinglun_white)
                findViewById<ImageView>(R.id.im_four).setImageResource(R.mipmap.ic_star_pinglun_white)
                findViewById<ImageView>(R.id.im_five).setImageResource(R.mipmap.ic_star_pinglun_white)
            }
            3 -> {
                findViewById<ImageView>(R.id.im_one).setImageResource(R.mipmap.ic_star_pinglun_blue)
                findViewById<ImageView>(R.id.im_two).setImageResource(R.mipmap.ic_star_pinglun_blue)
                findViewById<ImageView>(R.id.im_three).setImageResource(R.mipmap.ic_star_pinglun_blue)
                findViewById<ImageView>(R.id.im_four).setImageResource(R.mipmap.ic_star_pinglun_white)
                findViewById<ImageView>(R.id.im_five).setImageResource(R.mipmap.ic_star_pinglun_white)
            }
            4 -> {
                findViewById<ImageView>(R.id.im_one).setImageResource(R.mipmap.ic_star_pinglun_blue)
                findViewById<ImageView>(R.id.im_two).setImageResource(R.mipmap.ic_star_pinglun_blue)
                findViewById<ImageView>(R.id.im_three).setImageResource(R.mipmap.ic_star_pinglun_blue)
                findViewById<ImageView>(R.id.im_four).setImageResource(R.mipmap.ic_star_pinglun_blue)
                findViewById<ImageView>(R.id.im_five).setImageResource(R.mipmap.ic_star_pinglun_white)
            }
            5 -> {
                findViewById<ImageView>(R.id.im_one).setImageResource(R.mipmap.ic_star_pinglun_blue)
                findViewById<ImageView>(R.id.im_two).setImageResource(R.mipmap.ic_star_pinglun_blue)
                findViewById<ImageView>(R.id.im_three).setImageResource(R.mipmap.ic_star_pinglun_blue)
                findViewById<ImageView>(R.id.im_four).setImageResource(R.mipmap.ic_star_pinglun_blue)
                findViewById<ImageView>(R.id.im_five).setImageResource(R.mipmap.ic_star_pinglun_blue)
            }
        }

    }


}
