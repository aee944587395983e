/*
 * Robolectric tests that drive the account screens reached from the Me tab and check both what
 * they show and what the backend then holds. Each screen is built through inherited helpers and
 * driven by view id or visible text. Results are read from toasts, started intents, MMKV and
 * direct api calls. Each toastOf block pairs one action with the toast it must produce, so the
 * order of the inputs decides which check fires.
 */
package com.prirerex.xiaoyi

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.prirerex.xiaoyi.bean.OrderListBean
import com.prirerex.xiaoyi.ui.activity.AllHospitalActivity
import com.prirerex.xiaoyi.ui.activity.ChoosingADoctorForConsultationActivity
import com.prirerex.xiaoyi.ui.activity.H5UrlActivity
import com.prirerex.xiaoyi.ui.activity.MainActivity
import com.prirerex.xiaoyi.ui.activity.doctor.DoctorArtDetailsActivity
import com.prirerex.xiaoyi.ui.activity.doctor.DoctorDetailsActivity
import com.prirerex.xiaoyi.ui.activity.login.RealNameActivity as SignUpRealNameActivity
import com.prirerex.xiaoyi.ui.activity.mine.*
import com.prirerex.xiaoyi.ui.activity.pharmacy.ProductDetailsActivity
import com.prirerex.xiaoyi.utils.MMKVUtil
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Settings, the account's lists and forms, reviews, real-name verification and a doctor's page. */
class AccountTest : MeScreens() {
    /**
     * True when any text under the window's decor view contains s, so a value inside a longer
     * label still matches.
     */
    private fun Activity.shows(s: String) = texts(window.decorView).any { s in it }

    /**
     * Sends a single ACTION_DOWN at horizontal position x and height 1, with no UP after it.
     */
    private fun touch(v: View, x: Float) = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1f, 0))

    /**
     * Runs through settings end to end; logging out comes after the agreement, about and feedback
     * steps because it clears the sign-in and finishes the screen.
     */
    @Test
    fun settingsOpenAgreementsSendFeedbackLogOutAndDeleteAccount() {
        val set = fromMe<SettingActivity>(R.id.shezhi).get()
        // Each agreement row starts the web screen with type -1 and a URL ending in its own page;
        // nextStartedActivity consumes each start, so every pass sees only its own.
        for ((row, page) in listOf(R.id.url_1_lay to "fuwuxieyi.html", R.id.url_2_lay to "yinsixieyi.html")) {
            set.tap(row)
            val h5 = shadowOf(set).nextStartedActivity
            assertEquals(-1, h5.getIntExtra("type", 0))
            assertTrue(h5.getStringExtra("url")!!.endsWith(page))
        }
        val about = set.open<H5UrlActivity>(R.id.about_lay).get()
        assertEquals(server.baseUrl() + "h5?type=4&id=0", shadowOf(about.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        val feedback = set.open<FeedbackActivity>(R.id.feedback_lay).get()
        toastOf("请输入意见反馈") { feedback.tap(R.id.btn) }
        feedback.type(R.id.nameEt, "希望增加夜间模式")
        toastOf("提交成功") { feedback.tap(R.id.btn) }
        // Logging out goes through a confirmation dialog; confirming clears the token and the user
        // id and finishes the screen.
        set.tap(R.id.btn)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.commit).performClick()
        assertNull(MMKVUtil.decodeString("SP_KEY_TOKEN"))
        assertNull(MMKVUtil.decodeInt("SP_KEY_ID"))
        assertTrue(set.isFinishing)

        // Logout removed the token, so it is written back before the account is deleted.
        MMKVUtil.encode("SP_KEY_TOKEN", DOCTOR_TOKEN)
        val delete = launch<SettingActivity>().open<DeleteAccountActivity>(R.id.zx_lay).get()
        toastOf("注销成功") { delete.tap(R.id.btn) }
        assertNull(MMKVUtil.decodeString("SP_KEY_TOKEN"))
        assertTrue(delete.isFinishing)
        // The deletion also holds on the backend: getUserInfo now answers with the expired-login
        // message.
        assertEquals("登录已过期，请重新登录", api("getUserInfo")["msg"].asString)
    }

    @Test
    fun meTabListsShowTheServersRecords() {
        val main = meTab()
        val wallet = main.open<MyWalletActivity>(R.id.num1Lay).get()
        idleUntil { wallet.rows().size == 3 }
        assertTrue(wallet.shows("余额：1288.50") && wallet.shows("图文咨询收入"))
        // Switching tabs by text loads the withdrawal records; the rejected status appears only
        // there, so it marks the switch before the rows are counted.
        wallet.findViewById<View>(R.id.tabs).tapText("提现记录")
        idleUntil { wallet.shows("已驳回") }
        assertEquals(3, wallet.rows().size)
        // Triples of entry id, expected screen and row count; the started intent is checked for
        // its class and then reused to build the screen, so its extras reach it.
        for ((entry, screen, n) in listOf(Triple(R.id.num2Lay, MyPointActivity::class.java, 3), Triple(R.id.mine_jiancha, MyCheckActivity::class.java, 2),
                Triple(R.id.fapiao, MyInvoiceActivity::class.java, 2), Triple(R.id.guanzhu, MyFocusActivity::class.java, 2),
                Triple(R.id.youhuiquan, MyCouponsActivity::class.java, 3), Triple(R.id.dizhi, AddressListActivity::class.java, 2))) {
            main.tap(entry)
            val started = shadowOf(main).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            val a = Robolectric.buildActivity(screen, started).setup().get()
            idleUntil { a.rows().size == n }
        }
        // Both order entries open the same screen yet list five rows against one, so the entry's
        // intent decides which orders are shown.
        val all = main.open<MyOrderActivity>(R.id.order_tv).get()
        idleUntil { all.rows().size == 5 }
        val unpaid = main.open<MyOrderActivity>(R.id.order_s1).get()
        idleUntil { unpaid.rows().size == 1 }
        assertTrue(unpaid.shows("待付款"))
        val service = main.open<ServiceActivity>(R.id.kefu).get()
        idleUntil { service.text(R.id.tv).contains("400-800-1234") }
        service.tap(R.id.btn)
        val dial = shadowOf(service).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:400-800-1234", dial.dataString)
    }

    /**
     * Each form refuses a bad value with its own message, then saves a good one and finishes; a
     * fresh profile screen then shows the saved values masked.
     */
    @Test
    fun accountFormsCheckInputAndSaveToServer() {
        val info = launch<UserInfoActivity>()
        idleUntil { info.text(R.id.phone).isNotEmpty() }
        val phone = info.open<RepairPhoneActivity>(R.id.phone_lay).get()
        assertEquals("13800001001", phone.text(R.id.nameEt))
        save(phone, "123", "请输入正确的手机号", "13900009999")
        save(info.open<BankActivity>(R.id.bank_lay).get(), "12ab", "请输入正确的银行卡号", "6222000011112222")
        save(info.open<AliAccountActivity>(R.id.ali_lay).get(), "", "请输入支付宝账号", "lin@example.com")
        // The password checks run in a fixed order, so each round fills all three fields in a way
        // that only the next check fails.
        val pw = info.open<RepairPWActivity>(R.id.pw_lay).get()
        // The rounds are: old password empty, new one empty, new one under six characters,
        // confirmation differing in its last character, wrong old password, then everything
        // correct, which also finishes the form.
        for ((fields, msg) in listOf(listOf("", "", "") to "请输入原密码", listOf("123456", "", "") to "请输入新密码",
                listOf("123456", "abc", "abc") to "密码不能少于6位", listOf("123456", "abcdef", "abcdeg") to "两次输入的密码不一致",
                listOf("000000", "abcdef", "abcdef") to "原密码错误", listOf("123456", "abcdef", "abcdef") to "修改成功")) {
            listOf(R.id.oldEt, R.id.newEt, R.id.againEt).zip(fields).forEach { (id, s) -> pw.type(id, s) }
            toastOf(msg) { pw.tap(R.id.btn) }
        }
        assertTrue(pw.isFinishing)
        val shown = launch<UserInfoActivity>()
        // A new profile screen reloads the data; the phone number shows its first and last four
        // digits with the middle four masked.
        idleUntil { shown.text(R.id.phone) == "1390****9999" }
        // The card number keeps four digits at each end; the account's domain name is masked and
        // its suffix kept.
        assertEquals(listOf("6222****2222", "lin@****.com"), listOf(shown.text(R.id.bank), shown.text(R.id.ali)))

        val sign = fromMe<MyAutographActivity>(R.id.dianzi).get()
        toastOf("请先签名") { sign.tap(R.id.right) }
        val pad = sign.findViewById<ViewGroup>(R.id.pad).getChildAt(0)
        // A down at (10, 1) followed by a move to (80, 40) on the pad's first child draws the
        // stroke that the first save lacked.
        touch(pad, 10f)
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 80f, 40f, 0))
        toastOf("修改成功") { sign.tap(R.id.right) }
        assertTrue(api("getUserInfo")["data"].asJsonObject["list"].asJsonObject["autograph"].asString.contains("/uploads/"))
    }

    /**
     * Shared flow for one-field forms: the bad value gives msg, the good value gives the success
     * toast, and the form then finishes.
     */
    private fun save(form: Activity, bad: String, msg: String, good: String) {
        form.type(R.id.nameEt, bad)
        toastOf(msg) { form.tap(R.id.btn) }
        form.type(R.id.nameEt, good)
        toastOf("修改成功") { form.tap(R.id.btn) }
        assertTrue(form.isFinishing)
    }

    /**
     * Reviews finished order 903: stars are needed before submitting, and a second review of the
     * same goods is refused.
     */
    @Test
    fun finishedOrderIsReviewedWithStarsNoteAndPhoto() {
        val orders = fromMe<MyOrderActivity>(R.id.order_tv).get()
        idleUntil { orders.rows().size == 5 }
        val i = orders.rows().indexOfFirst { (it as OrderListBean.DataBean).id == 903 }
        val rv = orders.findViewById<RecyclerView>(R.id.recycler)
        // The row is scrolled and settled first because a view holder exists only for a position
        // that has been laid out.
        rv.scrollToPosition(i)
        settle()
        val btn = rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.btn1)
        assertEquals("去评价", btn.text.toString())
        // Both visits click the same row button, settling first, and build the review screen it
        // started.
        fun review(): MyOrderEvaluateActivity = btn.let { settle(); it.performClick(); next(orders) }
        val review = review()
        assertEquals("清热感冒颗粒", review.text(R.id.tip))
        toastOf("评分只能为1-5分") { review.tap(R.id.right) }
        val star1 = review.findViewById<View>(R.id.star1)
        // A touch near the first star's right edge on its own is still refused; the submit passes
        // only after the second star is touched as well.
        touch(star1, star1.width - 1f)
        toastOf("评分只能为1-5分") { review.tap(R.id.right) }
        touch(review.findViewById(R.id.star2), 1f)
        review.type(R.id.content, "药效不错，发货也快")
        review.tap(R.id.choose_img)
        pick(review, image("review.png"))
        toastOf("评价成功") { review.tap(R.id.right) }
        assertTrue(review.isFinishing)
        // Reviewing the same goods again is refused with the already-reviewed message, and the
        // screen stays open.
        val again = review()
        touch(again.findViewById(R.id.star1), 1f)
        touch(again.findViewById(R.id.star2), 1f)
        toastOf("该商品已评价") { again.tap(R.id.right) }
        assertFalse(again.isFinishing)
        val product = launch<ProductDetailsActivity> { putExtra("goods_id", 601) }
        idleUntil { product.shows("药效不错，发货也快") }
    }

    /**
     * Sign-up verification: every refusal in the order its checks run, then a network failure, a
     * successful submit, the simpler form and finally the back button.
     */
    @Test
    fun realNameVerificationChecksInputPicksHospitalAndUploadsMaterial() {
        val rn = launch<SignUpRealNameActivity>()
        toastOf("请输入真实姓名") { rn.tap(R.id.btn) }
        rn.type(R.id.name, "林清和")
        toastOf("请输入身份证号") { rn.tap(R.id.btn) }
        // A 14-character ID fails the format check; the 18-character one passes.
        rn.type(R.id.code, "11010519900101")
        toastOf("请输入正确的身份证号码") { rn.tap(R.id.btn) }
        rn.type(R.id.code, "110105199001011234")
        toastOf("请选择医院") { rn.tap(R.id.btn) }
        rn.tap(R.id.hosLay)
        shadowOf(rn).receiveResult(shadowOf(rn).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        toastOf("请选择医院") { rn.tap(R.id.btn) }
        rn.tap(R.id.hosLay)
        val req = shadowOf(rn).nextStartedActivityForResult
        assertEquals(3, req.intent.getIntExtra("type", 0))
        // The picker is built from the request intent, so it sees type 3; tapping the first of its
        // two department rows stores department_id2 = 12 in MMKV and finishes it.
        val hospitals = Robolectric.buildActivity(AllHospitalActivity::class.java, req.intent).setup().get()
        val departments = hospitals.findViewById<RecyclerView>(R.id.rv_right)
        idleUntil { departments.adapter?.itemCount == 2 }
        tapRow(departments, 0)
        assertTrue(hospitals.isFinishing)
        assertEquals(12, MMKV.defaultMMKV().decodeInt("department_id2"))
        // Feeding the picker's result code back fills in the hospital and department text.
        shadowOf(rn).receiveResult(req.intent, shadowOf(hospitals).resultCode, null)
        assertEquals("城东第一人民医院呼吸内科", rn.text(R.id.hisTv))
        toastOf("请选择资料") { rn.tap(R.id.btn) }
        grantPermissions()
        rn.tap(R.id.choose_img)
        pick(rn, image("licence.png"))
        // With the server stopped, submitting shows the network-failure toast, and the loading
        // dialog is no longer showing afterwards.
        server.stop()
        toastOf("网络连接失败，请检查网络") { rn.tap(R.id.btn) }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        restartBackend()
        toastOf("提交成功，请等待审核") { rn.tap(R.id.btn) }
        assertEquals(MainActivity::class.java.name, shadowOf(rn).nextStartedActivity.component!!.className)
        assertEquals(DOCTOR_TOKEN, MMKVUtil.decodeString("SP_KEY_TOKEN"))
        // The backend now holds status 1, department 12, the typed ID number and an uploaded
        // material image.
        val me = api("getUserDoctorsInfo")["data"].asJsonObject["info"].asJsonObject
        assertEquals(listOf("1", "12", "110105199001011234"), listOf("real_status", "department_id2", "id_card").map { me[it].asString })
        assertTrue(me["material_images"].asJsonArray[0].asString.contains("/uploads/"))

        val simple = launch<RealNameActivity>()
        // A null field means tapping with nothing typed; each later pair types one value, and the
        // run ends with a valid ID that ends in X.
        for ((field, msg) in listOf(null to "请输入姓名", (R.id.name to "王若溪") to "请输入身份证", (R.id.code to "123") to "请输入正确的身份证号码",
                (R.id.code to "11010519850202002X") to "提交成功，请等待审核")) {
            field?.let { simple.type(it.first, it.second) }
            toastOf(msg) { simple.tap(R.id.btn) }
        }
        assertTrue(simple.isFinishing)

        // Backing out of sign-up verification clears the token.
        launch<SignUpRealNameActivity>().tap(R.id.qmui_topbar_item_left_back)
        assertNull(MMKVUtil.decodeString("SP_KEY_TOKEN"))
    }

    /**
     * Doctor 1002's page: the tab titles, an article from the second tab, an empty third tab, the
     * favourite toggle and a consultation transfer.
     */
    @Test
    fun doctorPageShowsTabsTogglesFavouriteAndTransfersAConsultation() {
        val page = launch<DoctorDetailsActivity> { putExtra("id", 1002) }
        val vp = page.findViewById<ViewPager>(R.id.viewpager)
        idleUntil { vp.adapter?.count == 3 && page.shows("主任医师") }
        assertEquals(listOf("简介", "发布", "评价"), (0..2).map { vp.adapter!!.getPageTitle(it).toString() })
        vp.currentItem = 1
        idleUntil { page.shows("孩子发热什么时候需要就医") }
        tapRow(page.supportFragmentManager.fragments[1].requireView().findViewById(R.id.fragment_consulting_rv), 0)
        val article = next<DoctorArtDetailsActivity>(page)
        idleUntil { article.shows("精神状态比体温数字更重要。") }
        assertNull(article.findViewById(R.id.right))
        vp.currentItem = 2
        idleUntil { page.shows("暂无数据") }
        // The icon is read from the resource id its drawable was made from; the primary icon means
        // favourited, so the first tap cancels it.
        val star = page.findViewById<QMUIAlphaImageButton>(R.id.right)
        val icon = { shadowOf(star.drawable).createdFromResId }
        assertEquals(R.mipmap.ic_shoucang_primary, icon())
        toastOf("取消收藏") { page.tap(R.id.right) }
        assertEquals(R.mipmap.ic_shoucang_white, icon())
        toastOf("收藏成功") { page.tap(R.id.right) }
        assertEquals(R.mipmap.ic_shoucang_primary, icon())
        val choose = page.open<ChoosingADoctorForConsultationActivity>(R.id.consultLay).get()
        idleUntil { choose.rows().size == 10 }
        assertEquals("转诊给王若溪", choose.getMTopBar().titleView?.text.toString())
        tapRow(choose.findViewById(R.id.recycler), 0)
        toastOf("转诊成功") { confirmDialog() }
        assertTrue(choose.isFinishing)
        // Read as the second doctor: consultation 201 now appears among that doctor's status 1
        // shifted consultations.
        val theirs = api("getDoctorsAdvisoryList", "status" to 1, "is_shift" to 1, token = "doctor-token-2")["data"].asJsonObject["data"].asJsonArray
        assertTrue(theirs.any { it.asJsonObject["id"].asInt == 201 })
    }

    /**
     * An expired token gives the server's message and an empty name; a failed list shows a retry
     * page that works once the token is valid; a stopped server brings back the network message
     * and the retry page.
     */
    @Test
    fun serviceErrorShowsTheServersMessageAndNetworkErrorTheRetryPage() {
        MMKVUtil.encode("SP_KEY_TOKEN", "expired")
        val main = launch<MainActivity>()
        toastOf("登录已过期，请重新登录") { main.tap(R.id.tab_me) }
        assertEquals("", main.text(R.id.user_name))
        val fans = launch<MyFansActivity>()
        idleUntil { fans.shows("加载失败，点击重试") }
        // The token is fixed before the retry, so the reload fills ten rows and hides the retry
        // page.
        MMKVUtil.encode("SP_KEY_TOKEN", DOCTOR_TOKEN)
        fans.window.decorView.tapText("加载失败，点击重试")
        idleUntil { fans.rows().size == 10 && !fans.shows("加载失败，点击重试") }
        server.stop()
        // The refresh and the wait both run inside the toast check, so the network-failure toast
        // is caught.
        toastOf("网络连接失败，请检查网络") {
            fans.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            settle(2000)
        }
        assertTrue(fans.shows("加载失败，点击重试"))
    }
}
