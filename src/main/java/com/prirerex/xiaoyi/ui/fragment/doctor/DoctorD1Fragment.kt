/*
 * Shows the doctor's title, areas of expertise and introduction as one text block, read from the
 * GetDoctorsInfoBean in the fragment arguments.
 */
package com.prirerex.xiaoyi.ui.fragment.doctor

import android.os.Bundle
import android.widget.TextView
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseFragment
import com.prirerex.xiaoyi.bean.GetDoctorsInfoBean

/** 简介 tab of the doctor's page. */
class DoctorD1Fragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_doctor_d1

    override fun initView() {
        // Needs the bean argument that getInstance stores; without it the cast throws.
        val info = (requireArguments().getSerializable("bean") as GetDoctorsInfoBean).info
        // Null fields are shown empty, so each label still appears.
        requireView().findViewById<TextView>(R.id.des).text =
            "职称：${info.position.orEmpty()}\n擅长：${info.areas_of_expertise.orEmpty()}\n简介：${info.introduction.orEmpty()}"
    }

    override fun lazyLoad() {}

    companion object {
        fun getInstance(bean: GetDoctorsInfoBean) = DoctorD1Fragment().apply { arguments = Bundle().apply { putSerializable("bean", bean) } }
    }
}
