/*
 * Shows hospitals on the left and swaps the right list between departments, doctors, selectable
 * doctors and search results. lazyLoad fetches the hospitals and opens the first; a tapped
 * hospital lists its departments, and a tapped department acts by type: save and return, list
 * doctors, or list doctors to select. Selections live in chosen and persist across departments and
 * searches; confirm sends them as a chat selection or a consultation invite.
 */
package com.prirerex.xiaoyi.ui.fragment.doctor

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hwangjr.rxbus.RxBus
import com.prirerex.xiaoyi.Constants
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseFragment
import com.prirerex.xiaoyi.bean.DoctorsListBean
import com.prirerex.xiaoyi.bean.GetDepartmentDoctors
import com.prirerex.xiaoyi.bean.GetHospitalDepartmentBean
import com.prirerex.xiaoyi.bean.SearchDoctors
import com.prirerex.xiaoyi.event.ChatAddSelectFinishEvent
import com.prirerex.xiaoyi.event.VideoMsgEvent
import com.prirerex.xiaoyi.ext.init
import com.prirerex.xiaoyi.ext.setNbOnItemClickListener
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.activity.AllHospitalActivity
import com.prirerex.xiaoyi.ui.activity.doctor.DoctorDetailsActivity
import com.prirerex.xiaoyi.ui.adapter.ProductRightItemAdapter
import com.prirerex.xiaoyi.ui.adapter.doctor.DoctorDepartmentListAdapter
import com.prirerex.xiaoyi.ui.adapter.doctor.DoctorListAdapter
import com.prirerex.xiaoyi.ui.adapter.doctor.DoctorSearchAdapter
import com.tencent.mmkv.MMKV

/**
 * Hospitals on the left; on the right the picked hospital's departments, then the picked
 * department's doctors (or search results). Types: 2 browse doctors (a row opens the doctor's
 * page); 3 pick a hospital and department for real-name; 4 and 7 invite colleagues to a team
 * consultation of Constants.ADVISORY_id; 5 pick colleagues for a group chat.
 */
class DoctorTypeFragment : BaseFragment(), AllHospitalActivity.SearchListener {
    /**
     * Replaced in initView by the fragment argument, which also falls back to 2.
     */
    private var type = 2
    /**
     * The full list is kept so the type 3 search can filter it locally.
     */
    private var hospitals: List<GetHospitalDepartmentBean.ListBean> = listOf()
    /**
     * The hospital whose departments are showing; type 3 saves it with the picked department.
     */
    private var hospital: GetHospitalDepartmentBean.ListBean? = null
    /**
     * Chosen doctor ids, without duplicates and in tap order, which is the order confirm sends
     * them in.
     */
    private val chosen = LinkedHashSet<Int>()
    /**
     * One RecyclerView whose adapter is swapped, so each list keeps its own data while the others
     * are showing.
     */
    private lateinit var rvRight: RecyclerView
    private val hospitalAdapter = object : BaseQuickAdapter<GetHospitalDepartmentBean.ListBean, BaseViewHolder>(R.layout.item_tv) {
        override fun convert(holder: BaseViewHolder, item: GetHospitalDepartmentBean.ListBean) {
            holder.setText(R.id.tv, item.hospital_name)
        }
    }
    private val departmentAdapter = ProductRightItemAdapter(arrayListOf())
    private val doctorAdapter = DoctorListAdapter(arrayListOf())
    private val selectAdapter = DoctorDepartmentListAdapter(arrayListOf())
    private val searchAdapter = DoctorSearchAdapter(arrayListOf())

    override fun getLayoutId() = R.layout.fragment_doctor_type

    override fun initView() {
        // Read before any listener is set, because the click handlers and the button branch on it.
        type = requireArguments().getInt("type", 2)
        requireView().findViewById<RecyclerView>(R.id.rv_sort).init(LinearLayoutManager(context), hospitalAdapter, true)
        rvRight = requireView().findViewById<RecyclerView>(R.id.rv_right).init(LinearLayoutManager(context), departmentAdapter, true)
        selectAdapter.setType(5)
        hospitalAdapter.setOnItemClickListener { _, _, p -> showDepartments(hospitalAdapter.getItem(p)) }
        departmentAdapter.setOnItemClickListener { _, _, p -> pickDepartment(departmentAdapter.getItem(p)) }
        doctorAdapter.setNbOnItemClickListener { _, _, p -> openDoctor(doctorAdapter.getItem(p).id) }
        selectAdapter.setOnItemClickListener { _, _, p ->
            selectAdapter.getItem(p).isSelect = toggle(selectAdapter.getItem(p).id)
            selectAdapter.notifyItemChanged(p)
        }
        searchAdapter.setNbOnItemClickListener { _, _, p ->
            val item = searchAdapter.getItem(p)
            // In type 2 a result opens the doctor; otherwise a tap toggles selection, and the
            // toast names the doctor and whether they were added or removed.
            if (type == 2) openDoctor(item.id) else showToast((if (toggle(item.id)) "已选择" else "已取消") + item.username)
        }
        requireView().findViewById<View>(R.id.btn).run {
            // The button is hidden for types 2 and 3 because neither of them collects a selection.
            visibility = if (type == 2 || type == 3) View.GONE else View.VISIBLE
            setOnClickListener { confirm() }
        }
    }

    /**
     * Once hospitals arrive, the first one's departments show at once; with no hospitals the right
     * side stays empty.
     */
    override fun lazyLoad() {
        ApiServerResponse.getInstence().getHospitalDepartment(mapOf(), object : RetrofitObserver<BaseResponse<GetHospitalDepartmentBean>>(this) {
            override fun onSuccess(response: BaseResponse<GetHospitalDepartmentBean>) {
                hospitals = response.data.list.orEmpty()
                hospitalAdapter.setList(hospitals)
                hospitals.firstOrNull()?.let { showDepartments(it) }
            }

            override fun onServiceError(response: BaseResponse<GetHospitalDepartmentBean>) = showToast(response.msg)

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }

    /**
     * The right list goes back to departments even if doctors or search results were showing.
     */
    private fun showDepartments(item: GetHospitalDepartmentBean.ListBean) {
        hospital = item
        rvRight.adapter = departmentAdapter
        departmentAdapter.setList(item.next)
    }

    /**
     * The department's id is sent as department_id2 for both doctor queries.
     */
    private fun pickDepartment(item: GetHospitalDepartmentBean.ListBean.NextBean) {
        val map = mapOf("department_id2" to item.id)
        when (type) {
            3 -> {
                MMKV.defaultMMKV().run {
                    // hospital is non-null here, since departments only appear after
                    // showDepartments has set it.
                    encode("hospital_id", hospital!!.id)
                    encode("hospital_name", hospital!!.hospital_name)
                    encode("department_id2", item.id)
                    encode("department_name2", item.department_name2)
                }
                // The caller reads the hospital and department from MMKV after RESULT_OK.
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }
            // Type 2 lists doctors for browsing; a tap opens the doctor's page.
            2 -> ApiServerResponse.getInstence().getDoctorsList(map, object : RetrofitObserver<BaseResponse<DoctorsListBean>>(this) {
                override fun onSuccess(response: BaseResponse<DoctorsListBean>) {
                    rvRight.adapter = doctorAdapter
                    doctorAdapter.setList(response.data.data)
                }

                override fun onServiceError(response: BaseResponse<DoctorsListBean>) = showToast(response.msg)

                override fun onNetError(e: Throwable) {
                    ExceptionHandle.handleException(e)
                }
            })
            else -> ApiServerResponse.getInstence().getDepartmentDoctors(map, object : RetrofitObserver<BaseResponse<GetDepartmentDoctors>>(this) {
                override fun onSuccess(response: BaseResponse<GetDepartmentDoctors>) {
                    val list = response.data.list.orEmpty()
                    // Check marks come back from chosen, so a doctor picked in another department
                    // shows as ticked here.
                    list.forEach { it.isSelect = it.id in chosen }
                    rvRight.adapter = selectAdapter
                    selectAdapter.setList(list)
                }

                override fun onServiceError(response: BaseResponse<GetDepartmentDoctors>) = showToast(response.msg)

                override fun onNetError(e: Throwable) {
                    ExceptionHandle.handleException(e)
                }
            })
        }
    }

    /**
     * Type 3 filters the hospitals by name locally and ignores doctors; an empty text matches
     * every hospital. Other types search doctors on the server.
     */
    override fun onSearchClick(text: String) {
        if (type == 3) return hospitalAdapter.setList(hospitals.filter { it.hospital_name.orEmpty().contains(text) })
        ApiServerResponse.getInstence().searchDoctors(mapOf("keyword" to text), object : RetrofitObserver<BaseResponse<SearchDoctors>>(this) {
            override fun onSuccess(response: BaseResponse<SearchDoctors>) {
                rvRight.adapter = searchAdapter
                searchAdapter.setList(response.data.doctors)
                // The list is set before the check, so an empty result clears the list and shows a
                // toast.
                if (response.data.doctors.isNullOrEmpty()) showToast("没有找到相关医生")
            }

            override fun onServiceError(response: BaseResponse<SearchDoctors>) = showToast(response.msg)

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun openDoctor(id: Int) =
        DoctorDetailsActivity.startDoctorDetailsActivity(context, Bundle().apply { putInt("id", id) })

    /** Returns whether the doctor is chosen after the tap. */
    private fun toggle(id: Int) = if (chosen.remove(id)) false else chosen.add(id)

    private fun confirm() {
        // Nothing is sent while no doctor is chosen; a toast asks for one instead.
        if (chosen.isEmpty()) return showToast("请选择医生")
        // Type 5 gives the chosen ids back as strings through the shared Constants list and an
        // RxBus event, then closes, with no request.
        if (type == 5) {
            Constants.CHAT_ADD_SELECT_LIST.clear()
            chosen.mapTo(Constants.CHAT_ADD_SELECT_LIST) { it.toString() }
            RxBus.get().post(ChatAddSelectFinishEvent())
            requireActivity().finish()
            return
        }
        showLoading()
        // Ids are joined in tap order: taps on 12 and then 7 send "12,7". The consultation id is
        // read from Constants.
        val map = mapOf("user_case_advisory_id" to Constants.ADVISORY_id, "user_ids" to chosen.joinToString(","))
        ApiServerResponse.getInstence().userConsultationInvite(map, object : RetrofitObserver<BaseResponse<Any>>(this) {
            override fun onSuccess(response: BaseResponse<Any>) {
                // Each of the three outcomes hides the loading view, so none of them leaves it
                // showing.
                dismissLoading()
                showToast(response.msg)
                // DoctorReferralTypeActivity closes on it and the video room tells the patient.
                RxBus.get().post(VideoMsgEvent(VideoMsgEvent.VideoMsgType.REFERRAL_TYPE))
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(response.msg)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    companion object {
        fun getInstance(type: Int) = DoctorTypeFragment().apply { arguments = Bundle().apply { putInt("type", type) } }
    }
}
