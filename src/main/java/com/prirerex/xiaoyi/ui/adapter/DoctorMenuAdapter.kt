/*
 * Renders one fixed block that holds a five-column grid of entrance icons and sends each tap to
 * the matching activity. The passed data has no effect on the content: each bind builds the same
 * five entries, wraps them in a new HomeMenuAdapter and attaches it to the nested RecyclerView.
 * The click handler picks the activity by grid position, so the order in which entries are added
 * must stay in step with the when branches.
 */
package com.prirerex.xiaoyi.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.HomeEntity
import com.prirerex.xiaoyi.bean.IndexListBean
import com.prirerex.xiaoyi.ext.setNbOnItemClickListener
import com.prirerex.xiaoyi.ui.activity.home.DoctorConsultingActivity
import com.prirerex.xiaoyi.ui.activity.home.DoctorReferralActivity
import com.prirerex.xiaoyi.ui.activity.home.MyClinicActivity
import com.prirerex.xiaoyi.ui.activity.home.PrescriptionActivity
import com.prirerex.xiaoyi.ui.activity.mine.InvCodeActivity

class DoctorMenuAdapter(layoutHelper: LayoutHelper, layoutResId: Int, data: List<IndexListBean>?) :
    BaseVlayoutAdapter<IndexListBean>(
        layoutHelper, layoutResId, data,
        VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    ) {

    /**
     * Column count of the grid. With five entries it puts them all in one row; a sixth entry would
     * wrap to a second row.
     */
    private var HOME_ENTRANCE_PAGE_SIZE = 5

    /**
     * The section always shows exactly one row, whatever the size of the data list.
     */
    override fun getItemCount(): Int {
        return 1
    }

    override fun convert(helper: BaseViewHolder, item: IndexListBean?, position: Int, offsetTotal: Int) {

        val select = arrayListOf<HomeEntity.NavCateListBean>()
        var entrances = HomeEntity.NavCateListBean()
        entrances.name = "邀请"
        // The id field carries this entry's mipmap icon resource.
        entrances.id = R.mipmap.iconyisheng
        select.add(entrances)

        entrances = HomeEntity.NavCateListBean()
        entrances.id = R.mipmap.icon_zixun
        entrances.name = "诊室"
        select.add(entrances)

        entrances = HomeEntity.NavCateListBean()
        entrances.id = R.mipmap.icon_jiankang
        entrances.name = "咨询"
        select.add(entrances)

        entrances = HomeEntity.NavCateListBean()
        entrances.id = R.mipmap.icon_jiuyi
        entrances.name = "转诊"
        select.add(entrances)

        entrances = HomeEntity.NavCateListBean()
        entrances.id = R.mipmap.icon_chufang
        entrances.name = "处方"
        select.add(entrances)

        val homeMenuAdapter = HomeMenuAdapter(select)

        helper.getView<RecyclerView>(R.id.recycler).apply {
            setHasFixedSize(true)
            // Nested scrolling is off so the inner grid does not scroll on its own inside the
            // outer list.
            isNestedScrollingEnabled = false
            layoutManager = GridLayoutManager(context, HOME_ENTRANCE_PAGE_SIZE)
            adapter = homeMenuAdapter
        }

        homeMenuAdapter.setNbOnItemClickListener { _, _, position ->
            when (position) {
                0 -> {
                    InvCodeActivity.startInvCodeActivity(mContext)
                }
                1 -> {
                    MyClinicActivity.startMyClinicActivity(mContext)
                }
                2 -> {
                    DoctorConsultingActivity.startDoctorConsultingActivity(mContext)
                }

                3 -> {
                    DoctorReferralActivity.startDoctorReferralActivity(mContext)
                }
                4 -> {
                    PrescriptionActivity.startPrescriptionActivity(mContext)
                }
            }
        }

    }
}
