/*
 * Settings screen that turns taps on its rows into navigation. The user-info, feedback and
 * account-deletion rows each start their own activity. The two agreement rows and the about row
 * open H5UrlActivity with a type and a title, and the agreement rows also pass a page address. The
 * bottom button shows a cancellation dialog. initView makes this activity the click listener for
 * every row and for the button, so all routing goes through the id switch in onClick, while
 * onResume reloads data through initData only when the isResume flag is set.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.UserBean
import com.prirerex.xiaoyi.ui.activity.H5UrlActivity
import com.prirerex.xiaoyi.ui.dialog.CancellationDialog
import com.prirerex.xiaoyi.windowSet
import com.zj.singclick.SingleClick

class SettingActivity : BaseActivity(), View.OnClickListener{

    /**
     * Set-and-consume flag read by onResume; it is cleared before initData runs, so setting it
     * once causes exactly one reload.
     */
    private var isResume = false
    private var userInfo = UserBean()

    override fun start() {}

    override fun initView() {
       mTopBar.setTitle("设置")
        mTopBar.addLeftBackImageButton().setOnClickListener({finish()})

       findViewById<LinearLayout>(R.id.user_lay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.feedback_lay).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.url_1_lay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.url_2_lay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.about_lay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.zx_lay).setOnClickListener(this)
        findViewById<TextView>(R.id.btn).setOnClickListener(this)
    }

    override fun initData() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_my_set
    }

    @SingleClick
    override fun onClick(v: View?) {
        // The view is forced non-null with !!, so a null argument throws; ids not listed here fall
        // through the when and do nothing.
        when (v!!.id) {
            com.prirerex.doctor.R.id.user_lay -> {
                startActivity(Intent(baseContext,UserInfoActivity::class.java))
            }
            com.prirerex.doctor.R.id.feedback_lay -> {
                startActivity(Intent(baseContext,FeedbackActivity::class.java))
            }
            com.prirerex.doctor.R.id.url_1_lay -> {
                // Agreement pages pass type -1 together with an explicit url and title, whereas
                // the about row below passes type 4 and no url.
                startActivity(Intent(baseContext,H5UrlActivity::class.java).putExtra("type",-1).putExtra("url","http://agreements.example/xieyi/fuwuxieyi.html").putExtra("title","平台协议"))
            }
            com.prirerex.doctor.R.id.url_2_lay -> {
                startActivity(Intent(baseContext,H5UrlActivity::class.java).putExtra("type",-1).putExtra("url","http://agreements.example/xieyi/yinsixieyi.html").putExtra("title","隐私政策"))
            }
            com.prirerex.doctor.R.id.about_lay -> {
                startActivity(Intent(baseContext,H5UrlActivity::class.java).putExtra("type",4).putExtra("title","关于我们"))
            }
            com.prirerex.doctor.R.id.btn -> {
                val cancellationDialog = CancellationDialog(this)
                cancellationDialog.show()
                windowSet(this,cancellationDialog)
            }
            com.prirerex.doctor.R.id.zx_lay -> {
                startActivity(Intent(baseContext,DeleteAccountActivity::class.java))
            }
        }
    }

    private fun logout(){
    }

    override fun onResume() {
        super.onResume()
       if (isResume){
           isResume = false
           initData()
       }
    }
}
