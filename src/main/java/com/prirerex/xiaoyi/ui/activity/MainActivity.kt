/*
 * Keeps one fragment per tab in a shared container, adding each the first time its tab is chosen
 * and reusing any fragment the manager already holds under the same tag. Every selection goes
 * through select, which updates the current index, the fragment visibility and the label colours
 * in one synchronous transaction. initData also logs the stored user id into the IM SDK with a
 * signature generated on the device; only a failed login is reported, as a toast.
 */
package com.prirerex.xiaoyi.ui.activity

import android.content.Intent
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.fragment.home.HomeFragment
import com.prirerex.xiaoyi.ui.fragment.meeting.MeetingFragment
import com.prirerex.xiaoyi.ui.fragment.mine.MeFragment
import com.prirerex.xiaoyi.utils.GenerateTestUserSig
import com.prirerex.xiaoyi.utils.MMKVUtil
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager

/**
 * Three tabs in one container, switched by show/hide; the Int extra currTabIndex picks the tab.
 */
class MainActivity : BaseActivity() {
    /**
     * Titles double as fragment tags; their order must match the tabs list and the when branches
     * below.
     */
    private val titles = listOf("首页", "会议", "我的")
    private val fragments by lazy {
        // Looking up the tag first means fragments restored after recreation are reused rather
        // than added a second time.
        titles.mapIndexed { i, title ->
            supportFragmentManager.findFragmentByTag(title) ?: when (i) {
                0 -> HomeFragment.getInstance(title)
                1 -> MeetingFragment.getInstance(title)
                else -> MeFragment.getInstance(title)
            }
        }
    }
    private val tabs by lazy { listOf<TextView>(findViewById(R.id.tab_home), findViewById(R.id.tab_meeting), findViewById(R.id.tab_me)) }
    private var current = 0

    override fun layoutId() = R.layout.activity_main

    override fun initView() {
        QMUIStatusBarHelper.translucent(this)
        tabs.forEachIndexed { i, tab -> tab.setOnClickListener { select(i) } }
        select(intent.getIntExtra("currTabIndex", 0))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Falling back to current keeps the shown tab when the new intent carries no currTabIndex.
        select(intent.getIntExtra("currTabIndex", current))
    }

    private fun select(index: Int) {
        // Out-of-range indexes are clamped, so an extra of 5 shows tab 2 and -1 shows tab 0.
        current = index.coerceIn(0, titles.size - 1)
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, fragment ->
            if (i == current) {
                if (!fragment.isAdded) transaction.add(R.id.container, fragment, titles[i])
                transaction.show(fragment)
            } else if (fragment.isAdded) {
                transaction.hide(fragment)
            }
            tabs[i].setTextColor(ContextCompat.getColor(this, if (i == current) R.color.colorPrimary else R.color.color_second_text))
        }
        // commitNow applies the transaction at once, so isAdded is already true when select next
        // runs.
        transaction.commitNow()
    }

    override fun initData() {
        val id = MMKVUtil.decodeInt("SP_KEY_ID").toString()
        V2TIMManager.getInstance().login(id, GenerateTestUserSig.genTestUserSig(id), object : V2TIMCallback {
            override fun onSuccess() {}

            override fun onError(code: Int, desc: String?) {
                showToast(desc)
            }
        })
    }

    override fun start() {}
}
