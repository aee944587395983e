/*
 * Shows two lists of a user's commonly used goods, filled from one server call, and lets the user
 * either delete checked items or pick a goods specification and add it to a shared selection. The
 * type passed through getInstance sets the mode. In OTHER mode both lists show and a click opens a
 * specification dialog. In YAO and JIANCHA mode a single list shows, and its items open a product
 * detail screen and can be checked, bulk-checked and deleted. Choosing a goods runs getGoodsInfo,
 * then getGoodsAttr on each specification change, and only then addGood, which reads the fields
 * those calls fill.
 */
package com.prirerex.xiaoyi.ui.fragment.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.prirerex.xiaoyi.Constants
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.base.BaseFragment
import com.prirerex.xiaoyi.bean.AdviceGoodsBean
import com.prirerex.xiaoyi.bean.CommenlyGoodsCheckBean
import com.prirerex.xiaoyi.bean.GetGoodsAttrBean
import com.prirerex.xiaoyi.bean.GoodsInfoBean
import com.prirerex.xiaoyi.ext.init
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.ui.activity.home.MyCommenlyActivity
import com.prirerex.xiaoyi.ui.activity.pharmacy.ProductDetailsActivity
import com.prirerex.xiaoyi.ui.adapter.CommonlyAdapter
import com.prirerex.xiaoyi.ui.dialog.SpecificationsDialog
import kotlinx.android.synthetic.main.fragment_commonly.*

class CommonlyFragment: BaseFragment(), MyCommenlyActivity.ToFragmentListener{
    override fun getLayoutId(): Int = R.layout.fragment_commonly
    // Sends an empty parameter map, so the server returns the whole unpaged set. This also runs
    // again after a successful delete to refresh both lists.
    override fun lazyLoad() {
        val params = HashMap<String, Any>()
        ApiServerResponse.getInstence().getUsedGoodsNotPageList(params,object : RetrofitObserver<BaseResponse<CommenlyGoodsCheckBean>>(this) {
            override fun onSuccess(response: BaseResponse<CommenlyGoodsCheckBean>) {
                // list1 feeds the bottom list, list2 the top one
                response.data.list1?.let {
                    bottomList.clear()
                    bottomList.addAll(it)
                    bottomAdapter.setList(bottomList)
                }
                response.data.list2?.let {
                    topList.clear()
                    topList.addAll(it)
                    topAdapter.setList(topList)
                }
            }

            override fun onServiceError(response: BaseResponse<CommenlyGoodsCheckBean>) {
                showToast(response.msg)
            }

            override fun onNetError(e: Throwable) {
                showToast(e.message.toString())
            }
        })
    }
    // Holds the items shown by topAdapter. The check flag on each item is what delete and allCheck
    // read and write.
    private var topList = ArrayList<CommenlyGoodsCheckBean.List2Bean>()
    private var bottomList  = ArrayList<CommenlyGoodsCheckBean.List2Bean>()
    // Collects checked items only from the list of the current mode. In OTHER mode neither branch
    // runs, ids stays empty and the method returns without a request.
    private fun delete() {
        // comma-separated goods ids of the checked items
        var ids = ""
        // Example: checked items with goods_id 3 and 7 build "3", then "3,7". Unchecked items are
        // skipped.
        if (mType==YAO){
            topList.forEach { list2Bean ->
                if (list2Bean.isCheck){
                    ids = if (ids.isEmpty()) {
                        list2Bean.goods_id.toString()
                    } else {
                        ids + "," + list2Bean.goods_id.toString()
                    }
                }
            }
        }else if (mType==JIANCHA){
            bottomList.forEach { list2Bean ->
                if (list2Bean.isCheck){
                    ids = if (ids.isEmpty()) {
                        list2Bean.goods_id.toString()
                    } else {
                        ids + "," + list2Bean.goods_id.toString()
                    }
                }
            }
        }
        // Nothing checked means no request is sent and no loading indicator is shown.
        if (TextUtils.isEmpty(ids)){
            return
        }
        showLoading()
        val params = HashMap<String, Any>()
        params["ids"] = ids
        ApiServerResponse.getInstence().delUsedGoods(params, object : RetrofitObserver<BaseResponse<Any>>(this) {
            override fun onSuccess(response: BaseResponse<Any>) {
                // Replaces the lists with fresh server data instead of removing the deleted items
                // locally.
                lazyLoad()
                dismissLoading()
                showToast("删除成功")
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                showToast(response.msg)
                dismissLoading()
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }
    // The goods picked last in OTHER mode. getGoodsAttr and addGood read this field, so it must be
    // set before the dialog opens.
    private var goodsId = 0
    // Assigned in getGoodsInfo's success callback. getGoodsAttr uses it only from that dialog's
    // listener, so it is set by then.
    private lateinit var mSpecificationsDialog: SpecificationsDialog
    // The sku_data of the chosen specification, or null while none is chosen or a lookup is
    // pending. The dialog's add button refuses to add while it is null or empty.
    var specifications: String? = null
    var specificationsId = 0
    private var goodsName = ""
    private var sukName = ""
    // The quantity from the dialog's last add click, starting at 1.
    var buyNumber = 1
    // Built over the field lists, so in-place edits to topList and bottomList are what these
    // adapters see.
    private val topAdapter: CommonlyAdapter by lazy { CommonlyAdapter(topList) }

    private val bottomAdapter: CommonlyAdapter by lazy { CommonlyAdapter(bottomList) }
    // Set from the arguments in onAttach, so it stays OTHER only until then.
    private var mType = OTHER

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A fragment without an arguments Bundle fails here, while one built by getInstance always
        // has it. A missing "type" key reads as 0, which matches none of the modes, so no when
        // branch in this class runs.
        mType = arguments?.getInt("type") ?: throw NullPointerException()
    }

    // The two single-list modes hide the other list and both panels, and they share one listener
    // setup. OTHER keeps everything visible. Recycler setup and the check-all and delete handlers
    // are attached in every mode.
    override fun initView() {
        when (mType) {
            OTHER -> {
                // Records the goods id and name before the request so the later sku lookup and
                // addGood use them.
                topAdapter.setOnItemClickListener { adapter, view, position ->
                    val data = adapter.getItem(position) as CommenlyGoodsCheckBean.List2Bean
                    goodsId = data.goods.id
                    goodsName = data.goods.name
                    getGoodsInfo(data.goods.id)
                }
                bottomAdapter.setOnItemClickListener { adapter, view, position ->
                    val data = adapter.getItem(position) as CommenlyGoodsCheckBean.List2Bean
                    goodsId = data.goods.id
                    goodsName = data.goods.name
                    getGoodsInfo(data.goods.id)
                }
            }
            YAO -> {
                top_panel.visibility = View.GONE
                bottom_panel.visibility = View.GONE
                rv_bottom_ll.visibility = View.GONE
                setItemListener()
            }
            JIANCHA -> {
                top_panel.visibility = View.GONE
                bottom_panel.visibility = View.GONE
                rv_top_ll.visibility = View.GONE
                setItemListener()
            }
        }
        rv_top.init(LinearLayoutManager(context), topAdapter, true)
        rv_bottom.init(LinearLayoutManager(context), bottomAdapter, true)
        // Toggling the check-all box sets every item of the current mode's list. In OTHER mode
        // allCheck changes nothing.
        requireView().findViewById<CheckBox>(R.id.hide_radius_none).setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { compoundButton, isChecked ->
            allCheck(isChecked)
        })
        delete_btn.setOnClickListener {
            delete()
        }
    }

    // Changes the beans in place and redraws the whole list, since the adapter shares the same
    // list.
    private fun allCheck(isChecked: Boolean) {
        when(mType){
            YAO->{
                topList.forEach {
                    it.isCheck = isChecked
                }
                topAdapter.notifyDataSetChanged()
            }
            JIANCHA->{
                bottomList.forEach {
                    it.isCheck = isChecked
                }
                bottomAdapter.notifyDataSetChanged()
            }
        }
    }

    // Both adapters get the same handler, even though each single-list mode shows only one of the
    // lists.
    private fun setItemListener() {
        topAdapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.getItem(position) as CommenlyGoodsCheckBean.List2Bean
            goodsId = data.goods.id
            startActivity(
                Intent(context, ProductDetailsActivity::class.java).putExtra(
                    "goods_id",
                    goodsId
                )
            )
        }
        bottomAdapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.getItem(position) as CommenlyGoodsCheckBean.List2Bean
            goodsId = data.goods.id
            startActivity(
                Intent(context, ProductDetailsActivity::class.java).putExtra(
                    "goods_id",
                    goodsId
                )
            )
        }
    }

    // The goodsId parameter shadows the field. Callers set the field to the same value first.
    private fun getGoodsInfo(goodsId: Int) {
        showLoading()
        val params = HashMap<String, Any>()
        params["goods_id"] = goodsId
        ApiServerResponse.getInstence().getGoodsInfo(params, object : RetrofitObserver<BaseResponse<GoodsInfoBean>>(this) {
            override fun onSuccess(response: BaseResponse<GoodsInfoBean>) {
                dismissLoading()
                // A new goods starts with no specification, so none picked for another is added.
                specifications = null
                // A new dialog is created for every goods opened, replacing the one held in the
                // field.
                mSpecificationsDialog = SpecificationsDialog(
                    requireActivity(),
                    response.data.thumbnailimage,
                    response.data.sku_stock,
                    response.data.min_price,
                    response.data.name
                )
                mSpecificationsDialog.setClick(object :
                    SpecificationsDialog.SpecificationsDialogClickListener {
                    // Each specification change in the dialog starts a lookup of the matching sku.
                    override fun changeType(msg: String) {
                        getGoodsAttr(msg)
                    }

                    override fun click(msg: String, numberOf: Int) {
                        buyNumber = numberOf
                        // Prevents adding before a sku lookup has succeeded, including while one
                        // is still in flight.
                        if (specifications == null || specifications!!.isEmpty()) {
                            ToastUtils.showShort("请选择规格")
                        } else {
                            addGood()
                        }
                    }

                })
                mSpecificationsDialog.setList(response.data.specList as java.util.ArrayList<GoodsInfoBean.SpecListBean>)
                mSpecificationsDialog.show()
            }

            override fun onServiceError(response: BaseResponse<GoodsInfoBean>) {
                dismissLoading()
                showToast(response.msg)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }
    // Clears specifications first, so the add button stays blocked until this lookup answers. On
    // an error it remains null and the user must choose again.
    fun getGoodsAttr(msg: String) {
        specifications = null
        val params = HashMap<String, Any>()
        params["goods_id"] = goodsId
        params["sku_data"] = msg
        ApiServerResponse.getInstence().getGoodsAttr(params,object : RetrofitObserver<BaseResponse<GetGoodsAttrBean>>(this) {
            override fun onSuccess(response: BaseResponse<GetGoodsAttrBean>) {
                // Stores the sku's name, data and id for addGood, then refreshes the dialog's
                // image, stock and price for that sku.
                sukName = response.data.info.sku_name
                specifications = response.data.info.sku_data
                specificationsId = response.data.info.id
                mSpecificationsDialog.resetData(response.data.info.sku_thumbnail, response.data.info.sku_stock, response.data.info.price)
            }

            override fun onServiceError(response: BaseResponse<GetGoodsAttrBean>) {
                showToast(response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }
    // Builds the selection entry from fields set by the last item click, sku lookup and add click.
    // Each call adds a new bean to Constants.SELECT_LIST, with no check for an existing entry of
    // the same goods.
    internal fun addGood() {
        val bean = AdviceGoodsBean()
        bean.setGoods_id(goodsId)
        bean.setGoods_num(buyNumber)
        bean.setSku_id(specificationsId)
        bean.setGoods_name(goodsName)
        bean.setSku_name(sukName)
        Constants.SELECT_LIST.add(bean)
    }

    // Mode values, stored under "type" in the fragment arguments.
    companion object {
        const val OTHER = -1
        const val YAO = 1
        const val JIANCHA = 2

        /**
         * This is the way to supply the "type" argument that onAttach requires.
         */
        fun getInstance(type: Int): CommonlyFragment {
            val fragment = CommonlyFragment()
            val args = Bundle()
            args.putInt("type", type)
            fragment.arguments = args
            return fragment
        }
    }

    // Called through MyCommenlyActivity.ToFragmentListener. It flips the bottom bar of the current
    // mode and sets the adapter type to 1 when the bar becomes visible, or 0 when it hides. OTHER
    // mode ignores it.
    override fun onTypeClick() {
        when(mType){
            YAO->{
                if (btm_lay.visibility== View.VISIBLE){
                    btm_lay.visibility = View.GONE
                    topAdapter.setType(0)
                }else{
                    btm_lay.visibility = View.VISIBLE
                    topAdapter.setType(1)
                }
            }
            JIANCHA->{
                if (btm_lay.visibility== View.VISIBLE){
                    btm_lay.visibility = View.GONE
                    bottomAdapter.setType(0)
                }else{
                    btm_lay.visibility = View.VISIBLE
                    bottomAdapter.setType(1)
                }
            }
        }
    }
}
