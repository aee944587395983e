/*
 * Shows two CommonlyFragment pages ("常用药" and "常用检查") in a ViewPager linked to a sliding tab
 * strip, with a top-bar button that switches an edit mode on each page separately. Each page keeps
 * its own edit flag. A button tap flips the current page's flag, relabels the button and sends
 * onTypeClick to that page's fragment. Changing page by tab or by swipe only relabels the button
 * from the stored flag.
 */
package com.prirerex.xiaoyi.ui.activity.home

import android.view.View
import android.widget.Button
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.listener.OnTabSelectListener
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.ui.adapter.HomePageAdapter
import com.prirerex.xiaoyi.ui.fragment.home.CommonlyFragment

import kotlinx.android.synthetic.main.activity_my_commently.*

class MyCommenlyActivity : BaseActivity() {

    // Assigned in initView before any listener that reads it is attached, so tapChange never
    // touches it uninitialised.
    private lateinit var btn: Button
    private val firstFragment = CommonlyFragment.getInstance(CommonlyFragment.YAO)
    private val secondFragment = CommonlyFragment.getInstance(CommonlyFragment.JIANCHA)
    private val titles = arrayListOf("常用药", "常用检查")
    // Order must match titles: index 0 pairs with the first title and with isFirstEdite, index 1
    // with the second.
    private val fragments = arrayListOf(firstFragment, secondFragment)
    // These hold the same fragment objects under the listener type. They are set at the end of
    // initView, and the safe calls skip notification while they are null.
    private var mFirstFragmentListener: ToFragmentListener? = null
    private var mSecondFragmentListener: ToFragmentListener? = null
    override fun start() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_my_commently
    }

    //是否正在编辑
    private var isFirstEdite = false
    // Separate flags let each page keep its own edit state when the user switches tabs.
    private var isSecondEdite = false

    override fun initView() {

        mTopBar.setTitle("我的常用")
        mTopBar.addLeftBackImageButton()
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })
        btn = mTopBar.addRightTextButton("编辑", R.id.right)
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only pages 0 and 1 are handled, so a third page would make the button do
                // nothing.
                if (clinic_vp.currentItem == 0) {
                    isFirstEdite = !isFirstEdite
                    btn.setText(if (isFirstEdite) "完成" else "编辑")
                    // The fragment receives only the event, not the new flag value.
                    mFirstFragmentListener?.onTypeClick()
                } else if (clinic_vp.currentItem == 1) {
                    isSecondEdite = !isSecondEdite
                    btn.setText(if (isSecondEdite) "完成" else "编辑")
                    mSecondFragmentListener?.onTypeClick()
                }
            }
        })

        var homePageadapder = HomePageAdapter(supportFragmentManager)
        homePageadapder.setData(fragments, titles)
        clinic_vp.adapter = homePageadapder
        // A limit equal to the page count (2) keeps both fragments alive, so neither is rebuilt
        // when the page changes.
        clinic_vp.offscreenPageLimit = titles.size
        clinic_stl.setViewPager(clinic_vp)
        clinic_vp.currentItem = 0

        clinic_stl.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                tapChange()
            }

            override fun onTabReselect(position: Int) {
                // Reselecting the current tab relabels the button with the unchanged flag, so the
                // text stays the same.
                tapChange()
            }
        })
        // A swipe to the other page refreshes the label as a tab click does.
        clinic_vp.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = tapChange()
        })
        mFirstFragmentListener = firstFragment
        mSecondFragmentListener = secondFragment
    }

    override fun initData() {
    }

    // Reads the flag of the page now showing. For example, if page 0 is editing and page 1 is not,
    // moving to page 1 shows "编辑" and moving back shows "完成".
    private fun tapChange() {
        if (clinic_vp.currentItem == 0) {
            btn.setText(if (isFirstEdite) "完成" else "编辑")
        } else if (clinic_vp.currentItem == 1) {
            btn.setText(if (isSecondEdite) "完成" else "编辑")
        }
    }


    // Both page fragments are assigned to this type. onTypeClick fires once for each edit-button
    // tap while that fragment's page is showing.
    interface ToFragmentListener {
        fun onTypeClick()
    }
}
