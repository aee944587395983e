/*
 * Lists goods page by page from getGoodsList, sending the page, is_checking, the search keyword
 * and both classification ids. When is_checking is missing (-1), the search box shows and its
 * editor action reloads the list. A tap on a row either opens the goods page or, when
 * from_medicines is true, loads that goods' info and shows a spec dialog. Choosing a spec calls
 * getGoodsAttr, which stores the sku; confirming adds an AdviceGoodsBean to Constants.SELECT_LIST
 * only if a sku is stored. goods, sku and dialog carry state from one step to the next.
 */
package com.prirerex.xiaoyi.ui.activity.pharmacy

import android.content.Intent
import android.view.View
import com.prirerex.xiaoyi.Constants
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.AdviceGoodsBean
import com.prirerex.xiaoyi.bean.GetGoodsAttrBean
import com.prirerex.xiaoyi.bean.GetGoodsListBean
import com.prirerex.xiaoyi.bean.GoodsInfoBean
import com.prirerex.xiaoyi.ext.setNbOnItemClickListener
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.PageList
import com.prirerex.xiaoyi.ui.adapter.pharmacy.PharmacyHomeAdapter
import com.prirerex.xiaoyi.ui.dialog.SpecificationsDialog
import kotlinx.android.synthetic.main.activity_product_list.*

/**
 * Goods of a category (extras as in Constants.MED_BUNDLE) or of a search (is_checking -1). From the
 * drug picker (from_medicines) a picked goods with its spec and quantity goes into
 * Constants.SELECT_LIST; otherwise a row opens the goods page.
 */
class ProductListActivity : BaseActivity() {
    private lateinit var list: PageList
    private val mAdapter = PharmacyHomeAdapter(ArrayList())
    // Read lazily from the intent. It defaults to -1 when the extra is missing; -1 selects search
    // mode and is also sent unchanged as is_checking.
    private val isChecking by lazy { intent.getIntExtra("is_checking", -1) }
    // Set on every tap before either branch runs. The later requests and addGood read this field
    // when they run, not when the tap happened.
    private lateinit var goods: GetGoodsListBean.DataBean
    // Cleared when a new dialog is built and at the start of every spec request. A spec from
    // another goods or from a failed request therefore cannot be added.
    private var sku: GetGoodsAttrBean.InfoBean? = null
    // Assigned only when a getGoodsInfo reply succeeds. getGoodsAttr is only triggered from that
    // dialog, so it is set by the time its reply is used.
    private lateinit var dialog: SpecificationsDialog

    override fun layoutId() = R.layout.activity_product_list

    override fun initView() {
        mTopBar.setTitle(intent.getStringExtra("title") ?: "搜索")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        if (isChecking == -1) search_title.visibility = View.VISIBLE
        // Any editor action reloads the list, and returning true consumes the event. This runs
        // only on user input, after list has been assigned.
        search_title.setOnEditorActionListener { _, _, _ ->
            list.reload()
            true
        }
        list = PageList(refreshLayout, recycler, mAdapter) { load(it) }
        mAdapter.setNbOnItemClickListener { _, _, position ->
            goods = mAdapter.getItem(position)
            if (intent.getBooleanExtra("from_medicines", false)) {
                getGoodsInfo()
            } else {
                startActivity(Intent(this, ProductDetailsActivity::class.java).putExtra("goods_id", goods.id))
            }
        }
    }

    override fun initData() = list.reload()

    private fun load(page: Int) {
        // The keyword is read from the box on every request, so later pages use the current text.
        // Both classification ids default to 0 when their extras are absent.
        val map = mapOf(
            "page" to page, "is_checking" to isChecking, "keyword" to search_title.text.toString(),
            "first_classification_id" to intent.getIntExtra("first_classification_id", 0),
            "second_classification_id" to intent.getIntExtra("second_classification_id", 0)
        )
        ApiServerResponse.getInstence().getGoodsList(map, object : RetrofitObserver<BaseResponse<GetGoodsListBean>>(this) {
            override fun onSuccess(response: BaseResponse<GetGoodsListBean>) = list.show(response.data.data, response.data.last_page)
            override fun onServiceError(response: BaseResponse<GetGoodsListBean>) = list.fail(response.msg)
            override fun onNetError(e: Throwable) = list.fail(null, e)
        })
    }

    private fun getGoodsInfo() {
        showLoading()
        ApiServerResponse.getInstence().getGoodsInfo(mapOf("goods_id" to goods.id), object : RetrofitObserver<BaseResponse<GoodsInfoBean>>(this) {
            override fun onSuccess(response: BaseResponse<GoodsInfoBean>) {
                dismissLoading()
                // Reset so that the new dialog starts with no spec chosen, and confirming at once
                // shows the 请选择规格 toast.
                sku = null
                val info = response.data
                // A new dialog is built on each successful reply, so every tap starts from the
                // goods-level image, stock and min_price.
                dialog = SpecificationsDialog(this@ProductListActivity, info.thumbnailimage, info.sku_stock, info.min_price, info.name)
                dialog.setClick(object : SpecificationsDialog.SpecificationsDialogClickListener {
                    override fun changeType(msg: String) = getGoodsAttr(msg)

                    override fun click(msg: String, numberOf: Int) = addGood(numberOf)
                })
                dialog.setList(info.specList)
                dialog.show()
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

    private fun getGoodsAttr(msg: String) {
        // Cleared before the request, so a failed or still-pending reply leaves no spec that
        // addGood could use.
        sku = null
        ApiServerResponse.getInstence().getGoodsAttr(mapOf("goods_id" to goods.id, "sku_data" to msg), object : RetrofitObserver<BaseResponse<GetGoodsAttrBean>>(this) {
            override fun onSuccess(response: BaseResponse<GetGoodsAttrBean>) {
                sku = response.data.info
                // The dialog switches to this spec's image, stock and price.
                dialog.resetData(response.data.info.sku_thumbnail, response.data.info.sku_stock, response.data.info.price)
            }

            override fun onServiceError(response: BaseResponse<GetGoodsAttrBean>) {
                showToast(response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun addGood(number: Int) {
        // For example, confirming before the spec reply arrives shows 请选择规格 and adds nothing.
        val sku = sku ?: return showToast("请选择规格")
        // This always appends a new entry, even when the same goods and sku are already in
        // SELECT_LIST. Each entry carries the goods from the last tap and the sku from the last
        // successful spec reply.
        Constants.SELECT_LIST.add(AdviceGoodsBean().apply {
            goods_id = goods.id
            goods_num = number
            sku_id = sku.id
            goods_name = goods.name
            sku_name = sku.sku_name
        })
        showToast("已添加")
    }

    override fun start() {}
}
