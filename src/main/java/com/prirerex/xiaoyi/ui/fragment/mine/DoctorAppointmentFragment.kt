/*
 * Lets the user pick morning and afternoon time slots for one of 14 days and sends that choice to
 * the server. initView builds the day strip and both slot grids, then loads the eighth day.
 * Tapping a day calls loadData, which records mweek, clears the picked times and fills amList and
 * pmList from getDoctorsReserveUserList. The two select listeners keep amSelectListList and
 * pmSelectListList in step with the grids. submit joins those picks through getIds and posts them
 * with mweek and the type passed to setInstance.
 */
package com.prirerex.xiaoyi.ui.fragment.mine

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseFragment
import com.prirerex.xiaoyi.bean.DoctorsReserveUserBean
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.adapter.mine.DoctorDateAdapter
import com.prirerex.xiaoyi.ui.adapter.mine.DoctorWeekAdapter
import com.prirerex.xiaoyi.utils.DateUtils
import kotlinx.android.synthetic.main.fragment_doctor_appointment.*
import java.util.ArrayList
import java.util.HashMap

class DoctorAppointmentFragment:BaseFragment() {
    companion object{
        /**
         * The type goes into the arguments Bundle under "type", where the lazy type property reads
         * it back, falling back to 1 if it is absent.
         */
        fun setInstance(type:Int):DoctorAppointmentFragment{
           val doctorAppointmentFragment=DoctorAppointmentFragment()
            doctorAppointmentFragment.arguments= Bundle().apply { putInt("type", type) }
            return doctorAppointmentFragment
        }
    }

   private var isResume=false
    override fun getLayoutId(): Int {
        return R.layout.fragment_doctor_appointment
    }

    /**
     * The adapter stays null if no activity is attached when it is first used, and initView
     * dereferences it with !!, so initView must run while the fragment is attached.
     */
    private val mAdapter by lazy {
        activity?.let { DoctorWeekAdapter(baseList) }
    }

    private var baseList = ArrayList<String>()

    /**
     * Each map gets one empty list per day, keys 1 to 14, in initView.
     */
    private var amSelectListMap=HashMap<Int,ArrayList<String>>()
    private var amSelectListList=ArrayList<String>()
    private var pmSelectListMap=HashMap<Int,ArrayList<String>>()
    private var pmSelectListList=ArrayList<String>()

    /**
     * Holds the 1-based day last passed to loadData, starting at the day initView opens with;
     * submit sends it as "week".
     */
    private var mweek=8
    private val type by lazy { requireArguments().getInt("type", 1) }

    private var amList=ArrayList<DoctorsReserveUserBean.DateBean>()
    private val amAdapter by lazy {
        activity?.let { DoctorDateAdapter(amList) }
    }
    private var pmList=ArrayList<DoctorsReserveUserBean.DateBean>()
    private val pmAdapter by lazy {
        activity?.let { DoctorDateAdapter(pmList) }
    }

    override fun initView() {
        btn.setOnClickListener {
            submit()
        }
       recycler.setHasFixedSize(true)
       recycler.isNestedScrollingEnabled=false
       recycler.layoutManager=LinearLayoutManager(recycler.context)
        (recycler.layoutManager as LinearLayoutManager).orientation=LinearLayoutManager.HORIZONTAL
       recycler.adapter=mAdapter

        recyclerAM.setHasFixedSize(true)

        recyclerAM.isNestedScrollingEnabled=false
        recyclerAM.layoutManager=GridLayoutManager(recyclerAM.context,2)
        recyclerAM.adapter=amAdapter

        recyclerPM.setHasFixedSize(true)
        recyclerPM.isNestedScrollingEnabled=false
        recyclerPM.layoutManager=GridLayoutManager(recyclerPM.context,2)
        recyclerPM.adapter=pmAdapter
        // Positions are 0-based and days 1-based, so a tap on position 0 loads day 1.
        mAdapter!!.setOnItemClickListener { _, view, position ->
            val day=position+1
            isResume=true
           loadData(day)
        }
        amAdapter?.setItemSelectListener(mAmItemSelectListener)
        pmAdapter?.setItemSelectListener(mPmItemSelectListener)
        // Day 1 keeps the Monday value and each later day steps once from the previous one, so day
        // n is n-1 steps past it.
        var next=DateUtils.getMondayOfThisWeek()
        val week= arrayListOf<String>()
        for (day in 1..14){
            amSelectListMap[day] = arrayListOf()//初始化容器
            pmSelectListMap[day] = arrayListOf()//初始化容器
            if (1!=day){
                next=DateUtils.getNextDay(next)
            }
            // Each label is the day number plus the last two characters of the date, e.g. "1,"
            // followed by those two characters. The cut points come from the Monday string's
            // length, so every date string is assumed to have that length.
            week.add("${day},${next.substring(DateUtils.getMondayOfThisWeek().length-2,DateUtils.getMondayOfThisWeek().length)}")
        }
       mAdapter!!.setList(week)
        recycler.scrollToPosition(8)
        // The screen opens with day 8 selected and its slots requested.
        loadData(8)
    }



   private fun loadData(week:Int){
       mAdapter?.setSelected(week)
       // mweek is stored before the request so the response handler and submit use the day that
       // was last asked for; the slots picked on the day before are dropped with it.
       mweek=week
       amSelectListList.clear()
       pmSelectListList.clear()
       showLoading()
       // The server is asked for one day's slots by type and week.
       val map=HashMap<String,Any>()
       map["type"] = type
       map["week"] = week
       ApiServerResponse.getInstence().getDoctorsReserveUserList(map,object :RetrofitObserver<BaseResponse<DoctorsReserveUserBean>>(this){
           override fun onSuccess(response: BaseResponse<DoctorsReserveUserBean>) {
               dismissLoading()
               //设置上午对应数据
               amList.clear()
               amList.addAll(response.data.morning)
                amAdapter?.setList(amList)
               amAdapter?.setWeek(mweek)
               //设置下午对应数据
               pmList.clear()
               pmList.addAll(response.data.afternoon)
               pmAdapter?.setList(pmList)
               pmAdapter?.setWeek(mweek)

               //设置上午面板隐藏与显示
               if (amList.size>0){
                   am_panel.visibility=View.VISIBLE
               }else{
                   am_panel.visibility=View.GONE
               }
                //设置下午面板隐藏与显示
               if (pmList.size>0){
                   pm_panel.visibility=View.VISIBLE
               }else{
                   pm_panel.visibility=View.GONE
               }
           }

           override fun onServiceError(response: BaseResponse<DoctorsReserveUserBean>) {
               showToast(this@DoctorAppointmentFragment,response.msg)
               dismissLoading()
           }

           override fun onNetError(e: Throwable) {
               dismissLoading()
               ExceptionHandle.handleException(e)
           }
       })
    }
    private fun submit(){
        // At least one morning or afternoon time must be picked before anything is sent.
        if (amSelectListList.isEmpty()&& pmSelectListList.isEmpty()){
            showToast(this,"请选择诊疗时间")
            return
        }
        showLoading()
        val map=HashMap<String,Any>()
        map["week"] = mweek
        // The picks go out as one comma-separated string built by getIds.
        map["set_ids"] = getIds()
        map["type"] = type
        ApiServerResponse.getInstence().setDoctorsReserveUser(map,object :RetrofitObserver<BaseResponse<Any>>(this){
            override fun onSuccess(response: BaseResponse<Any>) {
                showToast(this@DoctorAppointmentFragment,response.msg)
                dismissLoading()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                showToast(this@DoctorAppointmentFragment,response.msg)
                dismissLoading()
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }
    /**
     * A selected start time is added only if absent and a deselected one removed only if present,
     * so each time appears at most once.
     */
    private val mAmItemSelectListener=object : DoctorDateAdapter.ItemSelectListener{
        override fun onItemSelected(starTime: String, isSelected: Boolean) {
            if (isSelected){
                if (!amSelectListList.contains(starTime)){
                    amSelectListList.add(starTime)
                }
            }else{
                if (amSelectListList.contains(starTime)){
                    amSelectListList.remove(starTime)
                }

            }
        }
    }
    private val mPmItemSelectListener=object : DoctorDateAdapter.ItemSelectListener{
        override fun onItemSelected(starTime: String, isSelected: Boolean) {
            if (isSelected){
                if (!pmSelectListList.contains(starTime)){
                    pmSelectListList.add(starTime)
                }
            }else{
                if (pmSelectListList.contains(starTime)){
                    pmSelectListList.remove(starTime)
                }

            }
        }
    }
    /**
     * Joins the morning times with commas, then the afternoon times, then links the two with a
     * comma only when both are non-empty. For morning ["a","b"] and afternoon ["c"] the result is
     * "a,b,c". Afternoon-only picks return just the afternoon string, and every other case returns
     * the morning string.
     */
    private fun getIds():String{
        var amId=""
        for ((index,item) in amSelectListList.withIndex()){
            if (index==0){
               amId=item
            }else{
                amId=amId+","+item
            }
        }

        var pmId=""
        for ((index,item) in pmSelectListList.withIndex()){
            if (index==0){
                pmId=item
            }else{
                pmId=pmId+","+item
            }
        }

        if (!pmId.equals("")&&!amId.equals("")){
           return amId+","+pmId
        }else if (amId.equals("")&&!pmId.equals("")){
            return pmId
        }else if (!amId.equals("")&&pmId.equals("")){

        }
        return amId
    }

    override fun onResume() {
        super.onResume()
    }
    override fun lazyLoad() {
    }
}
