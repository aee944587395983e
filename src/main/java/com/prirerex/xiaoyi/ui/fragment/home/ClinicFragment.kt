/*
 * Shows a paged list of consultation rooms for one consultation type and sends taps on a row's two
 * buttons to the next screen. The type is read from the fragment arguments and sent with every
 * list request. Pull-to-refresh resets CURRENT_PAGE to 1, load-more raises it up to lastPage, and
 * both go through lazyLoad to loadData. A successful response goes to bindListData, which replaces
 * or extends baseList. Taps on rows only do something for online consultations; the ask-doctor
 * path may ask for permissions and query the reservation before opening a screen.
 */
package com.prirerex.xiaoyi.ui.fragment.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.prirerex.xiaoyi.Constants
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseFragment
import com.prirerex.xiaoyi.bean.GetConsultationRoomBean
import com.prirerex.xiaoyi.bean.UserReservationBean
import com.prirerex.xiaoyi.ext.LoadServiceInit
import com.prirerex.xiaoyi.ext.init
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.net.loadCallBack.EmptyCallback
import com.prirerex.xiaoyi.net.loadCallBack.ErrorCallback
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.activity.CommentDialog
import com.prirerex.xiaoyi.ui.activity.home.DoctorReferralTypeActivity
import com.prirerex.xiaoyi.ui.activity.home.MedicalRecordActivity
import com.prirerex.xiaoyi.ui.activity.home.MyClinicActivity
import com.prirerex.xiaoyi.ui.activity.home.SpecialVideoActivity
import com.prirerex.xiaoyi.ui.activity.home.VisitsTheDoctorsAdviceActivity
import com.prirerex.xiaoyi.ui.adapter.home.ClinicFragmentAdapter
import com.kingja.loadsir.core.LoadService
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.fragment_chinic.*

/**
 * 诊室
 */
class ClinicFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {
    // Rows shown by the adapter; page 1 replaces it with the response list and later pages append
    // to it.
    private var baseList: ArrayList<GetConsultationRoomBean.DataBean> = arrayListOf()

    // Id of the row whose ask button was tapped last; getRoomNum and advice read it after it is
    // set in the click handler.
    private var advisoryId = 0

    // Last page number from the most recent successful response; onLoadMore stops once
    // CURRENT_PAGE reaches it.
    private var lastPage = 0

    // Read from the arguments in onAttach and sent as the "type" field of each list request;
    // clicks only act when it equals CLINIC_TYPE_ON_LINE.
    private var type = CLINIC_TYPE_ON_LINE

    // Built on first use with the baseList of that moment; bindListData passes the current list
    // through setList on every bind.
    private val mAdapter: ClinicFragmentAdapter by lazy { ClinicFragmentAdapter(baseList) }

    /**多状态布局*/
    private lateinit var loadsir: LoadService<Any>

    companion object {
        private const val CLINIC_TYPE = "type"  //类型

        const val CLINIC_TYPE_ON_LINE = 1 //线上会诊

        const val CLINIC_TYPE_OFF_LINE = 2 //线下会诊

        // 创建带类型参数的实例
        fun getInstance(type: Int): Fragment {
            // The type goes into the arguments Bundle, so onAttach finds it when the fragment is
            // recreated.
            return ClinicFragment().apply {
                val bundle = Bundle()
                bundle.putInt(CLINIC_TYPE, type)
                arguments = bundle
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The `!!` needs the fragment to be built through getInstance; without the argument Bundle
        // this throws.
        type = arguments?.getInt(CLINIC_TYPE)!!
    }

    override fun getLayoutId(): Int = R.layout.fragment_chinic

    override fun initView() {

        clinic_fragment_srl.setOnLoadMoreListener(this)
        clinic_fragment_srl.setOnRefreshListener(this)
        // The retry action of the load-state layout starts over like a pull-to-refresh: it clears
        // the no-more-data flag and reloads page 1.
        loadsir = clinic_fragment_srl.LoadServiceInit {
            clinic_fragment_srl?.setNoMoreData(false)
            CURRENT_PAGE = 1
            lazyLoad()
        }

        clinic_fragment_rv.init(LinearLayoutManager(context), mAdapter, true)
        // Only taps on these two child views reach the listener below.
        mAdapter.addChildClickViewIds(R.id.interrogation, R.id.pay)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val data = adapter.getItem(position) as GetConsultationRoomBean.DataBean
            // Stored in Constants before the branch so the CommentDialog opened from the pay
            // button can read the same row id.
            Constants.ADVISORY_id = data.id
            when (view.id) {
                R.id.interrogation -> {     //问诊
                    if (type == CLINIC_TYPE_ON_LINE) {//在线会议
                        advisoryId = data.id //获取问诊id
                        // Rows with site 2 open the doctor's advice screen. Other rows need
                        // permissions and then a reservation check before anything opens.
                        if (data.site == 2) {
                            advice(data)
                        } else {
                            commit(data.user_id)
                        }
                    }
                }
                R.id.pay -> {
                    if (type == CLINIC_TYPE_ON_LINE) {//在线会议支付
                        // For site 2 rows where is_doctors_star is 0, a rating dialog opens over
                        // the MyClinicActivity host. This cast needs the fragment to sit in that
                        // activity. Every other row opens the referral type screen.
                        if (data.site == 2 && data.is_doctors_star == 0) {
                            CommentDialog(this, requireActivity() as MyClinicActivity, Constants.ADVISORY_id)
                                    .show()
                        } else {
                            DoctorReferralTypeActivity.startDoctorReferralTypeActivity(context, 7)
                        }
                    }
                }
            }
        }
    }

    // The subscription result is not kept, so the request is not cancelled when the fragment goes
    // away.
    @SuppressLint("CheckResult")
    private fun commit(user_id: Int) {
        //申请存储、相机和录音权限
        RxPermissions(this).request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO
        ).subscribe { granted ->
            if (granted) {
                // 申请的权限全部允许
                showLoading()
                // Runs only when every requested permission is granted; the loading indicator is
                // closed in each callback of getRoomNum.
                getRoomNum(advisoryId, user_id)
            } else {
                Toast.makeText(context, "未授权权限，部分功能不能使用", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Asks for the reservation state of consultation id. The response decides whether the medical
    // record must be filled in first or the video room can open.
    private fun getRoomNum(id: Int, user_id: Int) {
        val hashMap = hashMapOf<String, Any>()
        hashMap["id"] = id
        ApiServerResponse.getInstence().userReservation(
                hashMap,
                object : RetrofitObserver<BaseResponse<UserReservationBean>>(this) {
                    override fun onSuccess(response: BaseResponse<UserReservationBean>) {
                        dismissLoading()
                        // Status 0 sends the user to the medical record form. Any other status
                        // opens the video screen with the room id from the response.
                        if (response.data.status == 0) {    //没有登记过病历
                            MedicalRecordActivity.startMedicalRecordActivity(context, advisoryId, MedicalRecordActivity.FROM_CLINIC)
                        } else { //会诊
                            val bundle = Bundle()
                            bundle.putInt("room_id", response.data.room_id)
                            bundle.putInt("user_case_advisory_id", id)
                            bundle.putInt("use_id", user_id)
                            startActivity(
                                    (Intent(context, SpecialVideoActivity::class.java)
                                            .putExtras(bundle))
                            )
                        }
                    }

                    // Closes the loading indicator on a server error or a network error too, so it
                    // does not stay on screen.
                    override fun onServiceError(response: BaseResponse<UserReservationBean>) {
                        showToast(response.msg)
                        dismissLoading()
                    }

                    override fun onNetError(throwable: Throwable) {
                        dismissLoading()
                        ExceptionHandle.handleException(throwable)
                    }
                })
    }

    // Without advice the screen opens in edit mode. With existing advice it opens read-only and
    // gets the whole row as a Serializable.
    private fun advice(item: GetConsultationRoomBean.DataBean) {
        if (item.advice == null) {
            val bundle = Bundle()
            bundle.putInt("user_case_advisory_id", advisoryId)
            bundle.putBoolean("is_edit", true)
            startActivity(Intent(context, VisitsTheDoctorsAdviceActivity::class.java).putExtras(bundle))
        } else {
            val bundle = Bundle()
            bundle.putInt("user_case_advisory_id", advisoryId)
            bundle.putBoolean("is_edit", false)
            bundle.putSerializable("item", item)
            startActivity(Intent(context, VisitsTheDoctorsAdviceActivity::class.java).putExtras(bundle))
        }
    }

    // Both refresh and load-more end up here. The page requested is whatever CURRENT_PAGE holds at
    // the time of the call.
    override fun lazyLoad() {
        loadData()
    }

    /**
     * 加载列表数据
     */
    public fun loadData() {

        // The request carries the fragment's type and the current page number.
        val hashMap = hashMapOf<String, Any>()
        hashMap["type"] = type
        hashMap["page"] = CURRENT_PAGE

        ApiServerResponse.getInstence().getConsultationRoomList(hashMap, object : RetrofitObserver<BaseResponse<GetConsultationRoomBean>>(this) {

            // Both finish calls run on every success, so whichever gesture started the load stops
            // its indicator.
            override fun onSuccess(response: BaseResponse<GetConsultationRoomBean>) {
                clinic_fragment_srl.finishRefresh()
                clinic_fragment_srl.finishLoadMore()
                loadsir.showSuccess()
                bindListData(response.data.data, response.data.last_page)
            }

            // A failure switches the whole list area to the error state. Its retry action reloads
            // page 1.
            override fun onServiceError(response: BaseResponse<GetConsultationRoomBean>) {
                showToast(response.msg)
                dismissLoading()
                loadsir.showCallback(ErrorCallback::class.java)
            }

            override fun onNetError(throwable: Throwable) {
                dismissLoading()
                loadsir.showCallback(ErrorCallback::class.java)
                ExceptionHandle.handleException(throwable)
            }
        })
    }

    /**
     * 绑定数据
     */
    private fun bindListData(
            data: List<GetConsultationRoomBean.DataBean>?,
            last_page: Int
    ) {
        mAdapter?.let { adapter ->
            if ((data.isNullOrEmpty()) && CURRENT_PAGE == 1) {//为空并且是首页
                loadsir.showCallback(EmptyCallback::class.java)
                return@let
            }
            if (data.isNullOrEmpty() && CURRENT_PAGE <= 1) return@let
            // Example: on refresh CURRENT_PAGE is 1, so the old rows are dropped and the response
            // list becomes baseList. On page 2 the new rows are appended instead.
            if (CURRENT_PAGE == 1) {
                baseList.clear()
                baseList = data as ArrayList<GetConsultationRoomBean.DataBean>
            } else {
                baseList.addAll(data!!)
            }
            adapter.setList(baseList)
            // This is saved only when rows were bound, so an empty page leaves the earlier
            // lastPage in place.
            lastPage = last_page
        }

    }

    /**
     * 下拉刷新功能
     */
    override fun onRefresh(refreshLayout: RefreshLayout?) {
        // Clears any earlier no-more-data state so load-more works again after the reload.
        refreshLayout?.setNoMoreData(false)
        CURRENT_PAGE = 1
        lazyLoad()
    }

    /**
     * 上拉加载更多功能
     */
    override fun onLoadMore(refreshLayout: RefreshLayout?) {
        // Example: with lastPage 3 and CURRENT_PAGE 2, page 3 is requested. The next load-more
        // sees 3 < 3 fail and marks no more data.
        if (CURRENT_PAGE < lastPage) {
            CURRENT_PAGE++
            lazyLoad()
        } else {
            refreshLayout?.finishLoadMoreWithNoMoreData()
        }
    }
}
