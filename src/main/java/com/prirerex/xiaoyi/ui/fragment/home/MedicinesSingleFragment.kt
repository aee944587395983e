/*
 * Shows medicine categories from getCatListWeb in a left list and, when one is tapped, shows only
 * that category's children in a right list. Tapping a child records its ids, name and an
 * is_checking value in the shared Constants.MED_BUNDLE, and sets Constants.MED_IS_SELECT. When the
 * host activity calls onTypeClick, that bundle opens ProductListActivity, or a toast asks the user
 * to choose first. The type used for is_checking comes from the arguments written by getInstance
 * and is read back in onAttach.
 */
package com.prirerex.xiaoyi.ui.fragment.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.prirerex.xiaoyi.Constants
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseFragment
import com.prirerex.xiaoyi.bean.GetCatListWebBean
import com.prirerex.xiaoyi.ext.init
import com.prirerex.xiaoyi.interface_.ItemPositionListener
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.activity.home.MedicineSingleActivity
import com.prirerex.xiaoyi.ui.activity.pharmacy.ProductListActivity
import com.prirerex.xiaoyi.ui.adapter.MedicinesSingleAdapter
import com.prirerex.xiaoyi.ui.adapter.NestedAdapter

class MedicinesSingleFragment : BaseFragment(), MedicineSingleActivity.ToFragmentListener {

    private var list: java.util.ArrayList<GetCatListWebBean.ListBeanX>?=null

    override fun initView() {
        // Must run before sortAdapter is first touched, because the lazy adapter captures
        // whatever list holds at that moment.
        list= arrayListOf()
        // Marks only the tapped category as selected and swaps the right-hand list to that one
        // category, so nestedList never holds more than one entry after a tap.
        sortAdapter.setOnItemClickListener { adapter, view, position ->
            list?.let {
                if(it.isEmpty()){
                    return@setOnItemClickListener
                }
                // For position 2 of 4 entries, each entry is set true and then entries 0, 1 and 3
                // are reset to false, which leaves only index 2 selected.
                for (entry in it.withIndex()){
                    entry.value.select=true
                    if(entry.index!=position){
                        entry.value.select=false
                    }
                    sortAdapter.notifyDataSetChanged()
                }
                nestedList.clear()
                nestedList.add(it[position])
                nestedAdapter.notifyDataSetChanged()
            }

        }

        nestedAdapter.setItemPositionListener(object : ItemPositionListener{
            override fun position(position: GetCatListWebBean.ListBeanX.ListBean) {
                // A child tap only records the choice here. Navigation waits until onTypeClick
                // reads the flag and the bundle.
                Constants.MED_IS_SELECT=true

                Constants.MED_BUNDLE.putInt("first_classification_id",position.pid)
                Constants.MED_BUNDLE.putString("title",position.name)
                Constants.MED_BUNDLE.putInt("second_classification_id",position.id)
                Constants.MED_BUNDLE.putBoolean("from_medicines",true)
                // DRUG maps to is_checking 2; any other type, such as CHECK, maps to 1.
                if(type== DRUG){
                    Constants.MED_BUNDLE.putInt("is_checking",2)
                }else{
                    Constants.MED_BUNDLE.putInt("is_checking",1)
                }


            }

        })
        requireView().findViewById<RecyclerView>(R.id.rv_sort).init(LinearLayoutManager(context), sortAdapter,true)
        requireView().findViewById<RecyclerView>(R.id.rv_right).init(LinearLayoutManager(context), nestedAdapter,true)
    }


    private val sortAdapter: MedicinesSingleAdapter by lazy { MedicinesSingleAdapter(list) }

    /**
     * Cleared and refilled in place on every tap rather than reassigned, so nestedAdapter keeps
     * working on this same object.
     */
    private var nestedList = java.util.ArrayList<GetCatListWebBean.ListBeanX>()

    private val nestedAdapter: NestedAdapter by lazy { NestedAdapter(nestedList) }

    companion object {
        const val DRUG=1//药品
        const val CHECK=2//检验单

        /**
         * Stores type under the "type" key, which onAttach reads back.
         */
        fun getInstance(type: Int): MedicinesSingleFragment {
            val fragment = MedicinesSingleFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var type=DRUG

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A fragment built without arguments throws here. A bundle that lacks the key yields 0,
        // which is neither DRUG nor CHECK and so leads to is_checking 1.
        type = arguments?.getInt("type") ?: throw NullPointerException()

    }


    override fun getLayoutId() = R.layout.item_doctor_type

    /**
     * Sends an empty parameter map. A non-null list replaces the left adapter's contents, and the
     * right list stays empty until a category is tapped.
     */
    override fun lazyLoad() {
        val map: java.util.HashMap<String, Any> = HashMap()
        ApiServerResponse.getInstence().getCatListWeb(map, object : RetrofitObserver<BaseResponse<GetCatListWebBean>>(this) {
            override fun onSuccess(response: BaseResponse<GetCatListWebBean>) {
                response.data.list?.let {
                    sortAdapter.setList(it)

                }

            }

            override fun onServiceError(response: BaseResponse<GetCatListWebBean>) {
                showToast(response.msg)
            }

            override fun onNetError(e: Throwable) {
                showToast(e.message.toString())

            }
        })

    }

    /**
     * Invoked by the host activity through ToFragmentListener. It depends on a child having been
     * tapped earlier so that MED_BUNDLE is filled.
     */
    override fun onTypeClick() {

        if(Constants.MED_IS_SELECT){
            startActivity(Intent(context,ProductListActivity::class.java).putExtras(Constants.MED_BUNDLE))
        }else{
            ToastUtils.showShort("请选择类型")
        }

    }

}
