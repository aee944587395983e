/*
 * Shows a doctor's paged list of consultation rooms for one day picked on a calendar. initView
 * builds today's date string, wires the calendar, the refresh layout and the load-state wrapper,
 * then initData sends the page, type and date and fills the adapter from the reply. Every refetch
 * path sets CURRENT_PAGE to 1 before calling initData, and load-more increments it only while it
 * is below lastPage. loadsir is lateinit and assigned only in initView, so initView has to run
 * before any response callback fires.
 */
package com.prirerex.xiaoyi.ui.activity.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.GetConsultationRoomBean
import com.prirerex.xiaoyi.ext.LoadServiceInit
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.net.loadCallBack.EmptyCallback
import com.prirerex.xiaoyi.net.loadCallBack.ErrorCallback
import com.prirerex.xiaoyi.net.loadCallBack.LoadingCallback
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.adapter.home.ConsultationRoomListAdapter
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.kingja.loadsir.core.LoadService
import com.zj.singclick.SingleClick
import kotlinx.android.synthetic.main.activity_doctor_my_reservation_sign.*

class DoctorReservationSignActivity : BaseActivity(), View.OnClickListener,
    CalendarView.OnCalendarSelectListener {
    private var isSign: Int = 0
    // Page count from the last successful response; it stays 0 until one arrives, so a load-more
    // before that ends with no more data.
    private var lastPage: Int = 0
    private lateinit var loadsir: LoadService<Any>
    private var chooseMonth: String = ""
    // Zero-padded year-month-day string sent as the date filter; it holds today after initView and
    // changes only when a day is clicked.
    private var date: String = ""
    // Rows the adapter shows, either replaced or extended by each page.
    private var baseList: ArrayList<GetConsultationRoomBean.DataBean> = ArrayList()

    // Fetches whichever page CURRENT_PAGE holds for the stored date; type is always 1.
    override fun initData() {
        var map = HashMap<String, Any?>()
        map["page"] = CURRENT_PAGE
        map["type"] = 1
        map["date"] = date
        LogUtils.e(map.toString())
        ApiServerResponse.getInstence()
            .getConsultationRoomList(
                map,
                object : RetrofitObserver<BaseResponse<GetConsultationRoomBean>>(this) {
                    override fun onSuccess(response: BaseResponse<GetConsultationRoomBean>) {
                        my_reservation_srl.finishRefresh()
                        my_reservation_srl.finishLoadMore()
                        loadsir.showSuccess()
                        mAdapter?.let {
                            // An empty first page shows the empty view, while an empty later page
                            // returns and leaves the list as it is.
                            if (response.data?.data.isNullOrEmpty() && CURRENT_PAGE == 1) {
                                loadsir.showCallback(EmptyCallback::class.java)
                                return
                            }
                            if (response.data?.data.isNullOrEmpty() && CURRENT_PAGE > 1) {
                                return
                            }
                            if (CURRENT_PAGE == 1) {
                                baseList.clear()
                                // Page 1 swaps in the response list itself, and setList then hands
                                // it to the adapter; later pages append to that same list.
                                baseList = response.data?.data as ArrayList<GetConsultationRoomBean.DataBean>
                            } else {
                                baseList.addAll(response.data?.data!!);
                            }
                            it.setList(baseList)
                            // Stored for the load-more listener, which compares it with
                            // CURRENT_PAGE.
                            lastPage = response.data?.last_page!!
                        }
                    }

                    // A server-side failure shows the error view and the server message as a
                    // toast.
                    override fun onServiceError(response: BaseResponse<GetConsultationRoomBean>) {
                        loadsir.showCallback(ErrorCallback::class.java)
                        LogUtils.e(response.msg)
                        this@DoctorReservationSignActivity.showToast(response.msg)
                    }

                    override fun onNetError(e: Throwable) {
                        LogUtils.e(e.message)
                        loadsir.showCallback(ErrorCallback::class.java)
                        ExceptionHandle.handleException(e)
                    }

                })
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        mTopBar.setTitle("预约")
        mTopBar.addLeftBackImageButton().setOnClickListener {
            this@DoctorReservationSignActivity.finish()
        }
        tv_calendar_show.text =
            calendarView.curYear.toString() + "-" + calendarView.curMonth

        // Month and day get a leading zero when they have one digit, so month 3 and day 7 end in
        // "-03-07".
        date = "${calendarView.curYear}-" +
                "${if (calendarView.curMonth.toString().length == 1) 0.toString() + "${calendarView.curMonth}" else calendarView.curMonth}" + "-" +
                "${if (calendarView.curDay.toString().length == 1) 0.toString() + "${calendarView.curDay}" else calendarView.curDay}"

        calendarView.setOnCalendarSelectListener(this)
        calendar_previous.setOnClickListener(this)
        calendar_next.setOnClickListener(this)
        // The lambda is the retry action of the loading, empty and error views, and it reloads
        // page 1.
        loadsir = LoadServiceInit(my_reservation_srl) {
            my_reservation_srl.setNoMoreData(false)
            CURRENT_PAGE = 1
            initData()
        }
        loadsir.showCallback(LoadingCallback::class.java)
        // Pull-to-refresh clears the no-more-data flag and restarts from page 1.
        my_reservation_srl.setOnRefreshListener {
            my_reservation_srl.setNoMoreData(false)
            CURRENT_PAGE = 1
            initData()
        }
        my_reservation_srl.setOnLoadMoreListener {
            // With CURRENT_PAGE 2 and lastPage 3, page 3 is requested; with both at 3, the footer
            // switches to no more data.
            if (CURRENT_PAGE < lastPage) {
                CURRENT_PAGE += 1
                initData()
            } else {
                my_reservation_srl.finishLoadMoreWithNoMoreData()
            }
        }

        my_reservation_rv.run {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
    }

    // Created on first access in initView around the initial baseList; later pages reach it
    // through setList.
    private val mAdapter by lazy { ConsultationRoomListAdapter(baseList) }

    @SingleClick
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.calendar_previous -> {
                // start() refetches the stored date from page 1; scrolling to another month does
                // not change the date.
                calendarView.scrollToPre(true)
                start()
            }
            R.id.calendar_next -> {
                // As with the previous button, only the calendar's visible month moves.
                calendarView.scrollToNext(true)
                start()
            }
        }
    }

    // Reloads the stored date from page 1.
    override fun start() {
        my_reservation_srl.setNoMoreData(false)
        CURRENT_PAGE = 1
        initData()
    }

    // Builds a calendar entry for the given day with its scheme color taken from the colorPrimary
    // resource.
    private fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int): Calendar {
        val calendar: Calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = resources.getColor(R.color.colorPrimary)//如果单独标记颜色、则会使用这个颜色
        return calendar
    }

    // Selections outside the calendar's range are ignored.
    override fun onCalendarOutOfRange(calendar: Calendar?) {

    }

    // The header always shows the selected year and month. Only a user's click (isClick) replaces
    // the date and refetches page 1, so a selection the calendar makes itself, for example while
    // changing months, leaves the query unchanged.
    @SuppressLint("SetTextI18n")
    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        tv_calendar_show.text = calendar?.year.toString() + "-" + calendar?.month
        if (isClick) {
            my_reservation_srl.setNoMoreData(false)
            CURRENT_PAGE = 1
            date = "${calendar?.year.toString()}" +
                    "-${if (calendar?.month.toString().length == 1) 0.toString() + "${calendar?.month}" else calendar?.month}" +
                    "-${if (calendar?.day.toString().length == 1) 0.toString() + "${calendar?.day}" else calendar?.day}"
            initData()
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_doctor_my_reservation_sign
    }

    companion object {

        /**
         * Starts the screen with no extras, because it needs no input from the caller.
         */
        fun startDoctorReservationSignActivity(context: Context) {
            context.startActivity(Intent(context, DoctorReservationSignActivity::class.java))
        }
    }
}
