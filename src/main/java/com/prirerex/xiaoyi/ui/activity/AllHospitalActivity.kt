/*
 * Hosts one DoctorTypeFragment chosen by the type extra and forwards the search box's IME search
 * action to it as text.
 */
package com.prirerex.xiaoyi.ui.activity

import android.view.inputmethod.EditorInfo
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.ui.fragment.doctor.DoctorTypeFragment
import kotlinx.android.synthetic.main.activity_doctor_referral_type.*

/**
 * Hospital/department picker (type 3, from real-name) and colleague picker (type 5, from group
 * settings), both hosted by DoctorTypeFragment, which finishes this screen after a pick.
 */
class AllHospitalActivity : BaseActivity() {
    // Contract for receiving the search box text.
    interface SearchListener {
        fun onSearchClick(text: String)
    }

    override fun layoutId() = R.layout.activity_doctor_referral_type

    override fun initView() {
        msgIv.setOnClickListener { finish() }
        // An absent extra means 3, and only type 3 gets the hospital search hint.
        val type = intent.getIntExtra("type", 3)
        if (type == 3) search_title.hint = "搜索医院"
        val fragment = DoctorTypeFragment.getInstance(type)
        // Returning false leaves the editor action unconsumed, so the keyboard's default handling
        // still runs after the text is forwarded.
        search_title.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) fragment.onSearchClick(search_title.text.toString())
            false
        }
        supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit()
    }

    override fun initData() {}

    override fun start() {}
}
