/*
 * Shows a prescription picker as three tabbed pages in a ViewPager: a commonly used list first,
 * then drug and check lists built from MedicinesSingleFragment. A confirm button is hidden on page
 * 0 and shown on the others, and the tab listener and the page listener both keep that rule.
 * Pressing the button forwards to the fragment on the current page through the ToFragmentListener
 * it implements, so each list acts on its own selection. A top bar button opens the product search
 * instead.
 */
package com.prirerex.xiaoyi.ui.activity.home

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.prirerex.xiaoyi.Constants
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.ui.activity.pharmacy.ProductListActivity
import com.prirerex.xiaoyi.ui.adapter.HomePageAdapter
import com.prirerex.xiaoyi.ui.fragment.home.CommonlyFragment
import com.prirerex.xiaoyi.ui.fragment.home.MedicinesSingleFragment
import com.zj.singclick.SingleClick

class MedicineSingleActivity : BaseActivity(), View.OnClickListener {
    companion object {
        fun startMedicineSingleActivity(context: Context?) {
            context?.startActivity(Intent(context, MedicineSingleActivity::class.java))
        }
    }

    /**
     * These hold the same drug and check fragment instances that the adapter shows, so onTypeClick
     * reaches the visible page. They stay null until the end of initView.
     */
    private var mFirstFragmentListener : ToFragmentListener?=null
    private var mSecondFragmentListener : ToFragmentListener?=null

    val titles: ArrayList<String> = arrayListOf(
        "常用", "药品", "检查"
    )
    /**
     * The fragments are created when the activity object is built, before initView runs. Their
     * order in the list below must match titles and the page indexes that onClick tests (1 = drug,
     * 2 = check).
     */
    private var firstFragment = MedicinesSingleFragment.getInstance(MedicinesSingleFragment.DRUG)
    private var secondFragment = MedicinesSingleFragment.getInstance(MedicinesSingleFragment.CHECK)
    private var commonlyFragment =   CommonlyFragment.getInstance(CommonlyFragment.OTHER)
    val fragments: ArrayList<Fragment> = arrayListOf(commonlyFragment,firstFragment,secondFragment)

    override fun layoutId() = R.layout.activity_consulting
    override fun initView() {
        // Resets the global flag in Constants each time this screen is built.
        Constants.MED_IS_SELECT = false
        mTopBar.setTitle("处方")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        //搜索药品
        mTopBar.addRightImageButton(R.mipmap.ic_sousuo_grey_big, R.id.right).setOnClickListener {
            startActivity(Intent(this, ProductListActivity::class.java).putExtra("is_checking", -1)) }

        findViewById<Button>(R.id.consulting_submit_btn).text = "确定"
        findViewById<Button>(R.id.consulting_submit_btn).setOnClickListener(this)
        findViewById<ViewPager>(R.id.consulting_vp).adapter = HomePageAdapter(supportFragmentManager).apply {
            setData(fragments, titles)
        }
        // With a limit of 3 and only three pages, no page is destroyed when moving between tabs,
        // so each fragment keeps its selection until confirm is pressed.
        findViewById<ViewPager>(R.id.consulting_vp).offscreenPageLimit = titles.size
        findViewById<SlidingTabLayout>(R.id.consulting_sliding_tab_layout).setViewPager(findViewById<ViewPager>(R.id.consulting_vp))
        // 第一个标签页（常用）不显示确定按钮
        findViewById<SlidingTabLayout>(R.id.consulting_sliding_tab_layout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                if (position == 0){
                    findViewById<Button>(R.id.consulting_submit_btn).visibility = View.GONE
                } else{
                    findViewById<Button>(R.id.consulting_submit_btn).visibility = View.VISIBLE
                }
            }
            override fun onTabReselect(position: Int) {
                if (position == 0){
                    findViewById<Button>(R.id.consulting_submit_btn).visibility = View.GONE
                } else{
                    findViewById<Button>(R.id.consulting_submit_btn).visibility = View.VISIBLE
                }
            }
        })
        // Hides the button by hand for the starting page, since otherwise the rule only runs from
        // the listeners when a tab or page changes.
        findViewById<ViewPager>(R.id.consulting_vp).currentItem = 0
        findViewById<Button>(R.id.consulting_submit_btn).visibility = View.GONE
        // Swiping to a page shows or hides the button as a tab click does.
        findViewById<ViewPager>(R.id.consulting_vp).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                findViewById<Button>(R.id.consulting_submit_btn).visibility = if (position == 0) View.GONE else View.VISIBLE
            }
        })

        // Assigning the fragments here requires MedicinesSingleFragment to implement
        // ToFragmentListener.
        mFirstFragmentListener = firstFragment
        mSecondFragmentListener = secondFragment

    }

    override fun initData() {
    }
    override fun start() {
    }

    /**
     * Page 0 has no listener, and any other id or page does nothing. For example, on page 2 the
     * check fragment's onTypeClick runs.
     */
    @SingleClick
    override fun onClick(v: View?) {
        when (v?.id) {
            com.prirerex.doctor.R.id.consulting_submit_btn ->
            {
                if(findViewById<ViewPager>(R.id.consulting_vp).currentItem == 1)
                {
                    mFirstFragmentListener?.onTypeClick()
                }
                else if(findViewById<ViewPager>(R.id.consulting_vp).currentItem == 2)
                {
                    mSecondFragmentListener?.onTypeClick()
                }
            }
        }
    }

   /**
    * This is the callback the confirm button uses to tell a list fragment to act; each fragment
    * decides what onTypeClick does.
    */
   public interface ToFragmentListener { //接口名
        fun onTypeClick()
    }
}
