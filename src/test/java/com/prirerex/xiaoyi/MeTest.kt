/*
 * Robolectric tests for the doctor app's Me tab. MeScreens supplies helpers: they launch
 * MainActivity on the Me tab, open a screen by tapping a view and check the intent that tap
 * started, answer pickers with files through activity results, and call the backend over HTTP to
 * seed or verify data. MeTest drives each screen through taps and typed text, waits on toasts and
 * list contents, and then checks the outcome on a relaunched screen and, where it matters, through
 * the backend API. Helpers that tap settle the main looper first, so layout and posted work run
 * before each click.
 */
package com.prirerex.xiaoyi

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.prirerex.xiaoyi.bean.ArticleListBean
import com.prirerex.xiaoyi.ui.activity.MainActivity
import com.prirerex.xiaoyi.ui.activity.doctor.DoctorArtDetailsActivity
import com.prirerex.xiaoyi.ui.activity.home.HelpToMeEMRActivity
import com.prirerex.xiaoyi.ui.activity.home.MyCommenlyActivity
import com.prirerex.xiaoyi.ui.activity.mine.*
import com.prirerex.xiaoyi.ui.activity.pharmacy.ProductDetailsActivity
import com.prirerex.xiaoyi.ui.fragment.mine.DoctorAppointmentFragment
import com.prirerex.xiaoyi.utils.MMKVUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.yalantis.ucrop.UCrop
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/** Driving the Me tab's screens: taps, toasts, rows, picked images, and the backend as the app calls it. */
abstract class MeScreens : AppTest() {
    /**
     * Advances the paused main looper by the given time (600 ms by default), running posted tasks
     * and delays due in that window; taps, row clicks and load-more steps rely on it so posted UI
     * work has finished before the next check.
     */
    protected fun settle(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Collects the text of every visible TextView below v, depth first in child order; a hidden
     * child ViewGroup is skipped with all it holds, so a layout with a visible TextView "a" and a
     * gone TextView "b" yields ["a"].
     */
    protected fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).filter { v.getChildAt(it).visibility == View.VISIBLE }.flatMap { texts(v.getChildAt(it)) }
        else -> listOf()
    }

    /**
     * Matches exact text on any TextView below the view, visible or not, and returns the first in
     * depth-first order; first throws when none matches. A CheckBox is a TextView, so this also
     * finds check boxes by their label.
     */
    protected fun View.find(s: String): TextView = findTexts(this).first { it.text.toString() == s }
    private fun findTexts(v: View): List<TextView> =
        if (v is TextView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { findTexts(v.getChildAt(it)) } else listOf()

    protected fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    protected fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    /**
     * The view is looked up first, then the looper settles so earlier posted work has run before
     * the click.
     */
    protected fun Activity.tap(id: Int) = findViewById<View>(id).let { settle(); it.performClick() }
    /**
     * Reads the BaseQuickAdapter's data list rather than laid-out views, so rows scrolled off
     * screen count too; the cast throws for any other adapter type.
     */
    protected fun Activity.rows(id: Int = R.id.recycler) = (findViewById<RecyclerView>(id).adapter as BaseQuickAdapter<*, *>).data
    /**
     * A RecyclerView only has view holders for laid-out positions, so without the scroll and
     * settle a far row gives null and the !! throws.
     */
    protected fun tapRow(rv: RecyclerView, i: Int) {
        rv.scrollToPosition(i)
        settle()
        rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }

    /** The latest toast's text, also for toasts that show it in their own view (ToastUtils). */
    protected fun shownToast() = toast() ?: ShadowToast.getLatestToast()?.view?.let { texts(it).firstOrNull() }

    /**
     * Resets toast history first so a toast left from an earlier step cannot satisfy the wait,
     * then waits until the latest toast reads expected.
     */
    protected fun toastOf(expected: String, action: () -> Unit) {
        ShadowToast.reset()
        action()
        idleUntil { shownToast() == expected }
    }

    /**
     * The latest dialog must be an androidx AlertDialog or the cast throws; its positive button
     * confirms.
     */
    protected fun confirmDialog() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    /** Clicks the text the way a finger does: on the nearest view that takes clicks. */
    protected fun View.tapText(s: String) = generateSequence<View>(find(s)) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

    /**
     * The user name being filled in is taken as the sign that the profile has loaded.
     */
    protected fun meTab() = launch<MainActivity>().also { main ->
        main.tap(R.id.tab_me)
        idleUntil { main.text(R.id.user_name).isNotEmpty() }
    }

    /** The screen a tap on the view opens, built and shown. */
    protected inline fun <reified T : Activity> Activity.open(id: Int): ActivityController<T> {
        tap(id)
        // The intent the tap started must target T, and that same intent, extras included, builds
        // and sets up T, so the new screen gets what the tap passed.
        val started = shadowOf(this).nextStartedActivity
        assertEquals(T::class.java.name, started.component?.className)
        return Robolectric.buildActivity(T::class.java, started).setup()
    }

    protected inline fun <reified T : Activity> fromMe(id: Int) = meTab().open<T>(id)

    /**
     * Writes an 8 by 8 ARGB PNG, all pixels transparent, into the app cache under name,
     * overwriting any earlier file.
     */
    protected fun image(name: String) = File(App.context.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Answers the image picker the activity opened last with the file. */
    protected fun pick(a: Activity, f: File) {
        // Takes the activity's next started-for-result request, asserts it is a content picker,
        // and answers it with RESULT_OK and a file URI.
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, req.intent.action)
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
    }

    /** Calls the backend as the app does, with the given doctor's token. */
    protected fun api(name: String, vararg fields: Pair<String, Any>, token: String = DOCTOR_TOKEN): JsonObject {
        // Posts the fields as a form body with the token header; each value is turned into a
        // string and URL-encoded in UTF-8, so "type" to 1, "week" to 10 becomes type=1&week=10. A
        // reply that isn't a JSON object makes parsing throw.
        val c = URL(server.baseUrl() + "api/" + name).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("token", token)
        c.outputStream.use { o -> o.write(fields.joinToString("&") { it.first + "=" + URLEncoder.encode("${it.second}", "UTF-8") }.toByteArray()) }
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }
}

/** The Me tab and the screens it opens. */
class MeTest : MeScreens() {
    @Test
    fun profileSummaryShowsCountersAndReloadsWhenTabShownAgain() {
        val main = meTab()
        // Name, masked phone, then the four counters num1 to num4, in that order.
        assertEquals(listOf("林医生", "1380****1001", "1288.50", "320", "3", "2"), listOf(R.id.user_name, R.id.user_phone, R.id.num1, R.id.num2, R.id.num3, R.id.num4).map { main.text(it) })
        // Loading the profile is expected to store the advisory fee in MMKV as well.
        assertEquals("20.00", MMKVUtil.decodeString("advisory"))
        // Publishing through the API should lift num3 from 3 to 4, but only once the Me tab is
        // shown again, which the tab switch below does.
        api("sendArticle", "title" to "新文章", "content" to "正文")
        main.tap(R.id.tab_home)
        main.tap(R.id.tab_me)
        idleUntil { main.text(R.id.num3) == "4" }
    }

    @Test
    fun accountInfoMasksNumbersAndAvatarIsCroppedUploadedAndStored() {
        val info = fromMe<UserInfoActivity>(R.id.user_lay).get()
        idleUntil { info.text(R.id.nick_name) == "林医生" }
        // Phone, bank card and the last field show masked numbers; both fees show two decimals.
        assertEquals(listOf("1380****1001", "50.00", "20.00", "6222****3445", "1380****1001"),
            listOf(R.id.phone, R.id.wenzhen_money, R.id.zixun_money, R.id.bank, R.id.ali).map { info.text(it) })
        grantPermissions()
        info.tap(R.id.user_img_lay)
        pick(info, image("picked.png"))
        // After the pick the screen starts UCrop for a result; its output URI says where the
        // cropped file is expected.
        val crop = shadowOf(info).nextStartedActivityForResult
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode)
        val out = crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        // Writes a fresh PNG at that output path and keeps its bytes to compare with what the
        // backend serves later.
        val cropped = image("c.png").copyTo(File(out.path!!), true).readBytes()
        toastOf("修改成功") { shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out)) }
        // With the stored avatar cleared, the non-null value waited for below can only come from
        // the relaunched screen's profile load.
        MMKVUtil.encode("SP_KEY_AVATAR", null)
        launch<UserInfoActivity>()
        idleUntil { MMKVUtil.decodeString("SP_KEY_AVATAR") != null }
        val avatar = MMKVUtil.decodeString("SP_KEY_AVATAR")!!
        assertTrue(avatar, avatar.contains("/uploads/"))
        // The stored avatar URL must serve exactly the bytes at the crop output, so the uploaded
        // file is the cropped one, not the picked one.
        assertArrayEquals(cropped, URL(avatar).readBytes())
    }

    @Test
    fun doctorProfileChecksNameAndSavesNewPhotoAfterUpload() {
        val doc = launch<UserInfoActivity>().open<DoctorInfoActivity>(R.id.nick_name_lay).get()
        idleUntil { doc.text(R.id.name) == "林清和" }
        assertEquals("主治医师", doc.text(R.id.jobEt))
        val strip = doc.findViewById<ViewGroup>(R.id.img_flexbox)
        // The profile arrives with three publicity images in the strip.
        assertEquals(3, strip.childCount)
        // A name of only a space is refused like an empty one.
        doc.type(R.id.name, " ")
        toastOf("请输入用户名称") { doc.tap(R.id.btn) }
        doc.type(R.id.name, "林清和")
        doc.type(R.id.jobEt, "副主任医师")
        grantPermissions()
        doc.tap(R.id.choose_img)
        pick(doc, image("photo.png"))
        // The picked photo joins the strip at once, before saving.
        assertEquals(4, strip.childCount)
        toastOf("保存成功") { doc.tap(R.id.btn) }
        assertTrue(doc.isFinishing)
        val again = launch<DoctorInfoActivity>()
        idleUntil { again.text(R.id.jobEt) == "副主任医师" }
        assertEquals(4, again.findViewById<ViewGroup>(R.id.img_flexbox).childCount)
        // The backend record's publicity_images entry at index 2 must be an uploaded file path.
        assertTrue(api("getUserDoctorsInfo")["data"].asJsonObject["info"].asJsonObject["publicity_images"].asJsonArray[2].asString.contains("/uploads/"))
    }

    @Test
    fun consultationAndInquiryFeesAreCheckedSavedAndShown() {
        val info = launch<UserInfoActivity>()
        idleUntil { info.text(R.id.zixun_money) == "20.00" }
        // Both fee forms run the same checks; a whole-number fee such as 35 comes back shown as
        // 35.00.
        saveFee(info.open<ConsultActivity>(R.id.zixun_lay).get(), "咨询费", "35")
        saveFee(info.open<InquiryActivity>(R.id.wenzhen_lay).get(), "问诊费", "80")
        val shown = launch<UserInfoActivity>()
        idleUntil { shown.text(R.id.zixun_money) == "35.00" }
        assertEquals("80.00", shown.text(R.id.wenzhen_money))
    }

    private fun saveFee(form: Activity, label: String, fee: String) {
        // The form opens prefilled with the current fee.
        assertNotEquals("", form.text(R.id.nameEt))
        form.type(R.id.nameEt, "")
        toastOf("请输入$label") { form.tap(R.id.btn) }
        // A negative fee gets its own message and keeps the form open.
        form.type(R.id.nameEt, "-5")
        toastOf("请输入正确的$label") { form.tap(R.id.btn) }
        assertFalse(form.isFinishing)
        form.type(R.id.nameEt, fee)
        toastOf("设置成功") { form.tap(R.id.btn) }
        assertTrue(form.isFinishing)
    }

    @Test
    fun clinicHoursLockThisWeekAndSaveOnlyPickedNextWeekSlots() {
        val a = launch<UserInfoActivity>().open<DoctorAppointmentActivity>(R.id.treatment_lay).get()
        // The activity holds DoctorAppointmentFragment pages; page 0 is used here and page 1 in
        // the offline test.
        val f = a.supportFragmentManager.fragments.filterIsInstance<DoctorAppointmentFragment>()[0].requireView()
        val days = f.findViewById<RecyclerView>(R.id.recycler)
        // Waits until the morning list holds four slots.
        idleUntil { (f.findViewById<RecyclerView>(R.id.recyclerAM).adapter?.itemCount ?: 0) == 4 }
        settle()
        val booked = f.find("08:00 - 09:00") as CheckBox
        // An already booked slot shows checked and disabled.
        assertTrue(booked.isChecked && !booked.isEnabled)
        toastOf("请选择诊疗时间") { f.findViewById<View>(R.id.btn).performClick() }
        // On day row 2 the 09:00 slot is disabled; on day row 9 it is enabled again and the 08:00
        // slot is unchecked.
        tapRow(days, 2)
        idleUntil { !(f.find("09:00 - 10:00") as CheckBox).isEnabled }
        tapRow(days, 9)
        idleUntil { (f.find("09:00 - 10:00") as CheckBox).isEnabled }
        settle()
        assertFalse((f.find("08:00 - 09:00") as CheckBox).isChecked)
        (f.find("09:00 - 10:00") as CheckBox).performClick()
        (f.find("15:00 - 16:00") as CheckBox).performClick()
        toastOf("设置成功") { f.findViewById<View>(R.id.btn).performClick() }
        // Reads week 10 back from the backend and lists start times with is_check 1, morning
        // before afternoon; only the two clicked slots should be set.
        val day10 = api("getDoctorsReserveUserList", "type" to 1, "week" to 10)["data"].asJsonObject
        val set = listOf("morning", "afternoon").flatMap { half -> day10[half].asJsonArray.map { it.asJsonObject }.filter { it["is_check"].asInt == 1 }.map { it["starTime"].asString } }
        assertEquals(listOf("09:00", "15:00"), set)
    }

    @Test
    fun offlineClinicHoursStayOfflineAfterRecreation() {
        // The screen is recreated before page 1 is read, so its checked slots must survive
        // recreation.
        val a = launch<UserInfoActivity>().open<DoctorAppointmentActivity>(R.id.treatment_lay).recreate().get()
        val f = a.supportFragmentManager.fragments.filterIsInstance<DoctorAppointmentFragment>()[1].requireView()
        idleUntil { (f.findViewById<RecyclerView>(R.id.recyclerAM).adapter?.itemCount ?: 0) == 4 }
        tapRow(f.findViewById(R.id.recycler), 8)
        idleUntil { (f.find("09:00 - 10:00") as CheckBox).isChecked }
    }

    @Test
    fun fansShowCountsAndLoadMoreStopsAtLastPage() {
        val fans = fromMe<MyFansActivity>(R.id.num4Lay).get()
        // The first page holds ten fans; the counters say twelve in all.
        idleUntil { fans.rows().size == 10 }
        assertEquals(listOf("12", "患者: 10", "医生: 2"), listOf(R.id.num, R.id.userNum, R.id.doctorNum).map { fans.text(it) })
        assertTrue(texts(fans.findViewById(R.id.recycler)).containsAll(listOf("赵医生", "13800001004")))
        val srl = fans.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        srl.autoLoadMore()
        settle(2000)
        idleUntil { fans.rows().size == 12 }
        // Keeps asking for more until the footer shows the library's no-more-data text; the list
        // must still hold twelve, so a request past the last page adds no rows.
        idleUntil { srl.autoLoadMore(); settle(); texts(srl.refreshFooter!!.view).contains(srl.context.getString(R.string.srl_footer_nothing)) }
        assertEquals(12, fans.rows().size)
    }

    @Test
    fun publishedArticleIsListedAndDeletedOneDisappears() {
        val ctl = fromMe<MyIssueActivity>(R.id.num3Lay)
        val issue = ctl.get()
        idleUntil { issue.rows().size == 3 }
        // The title-bar right button starts the publish screen; the list is paused meanwhile, and
        // the resume below is what it must react to by showing the new article first.
        issue.findViewById<View>(R.id.right).performClick()
        ctl.pause()
        val to = next<ToIssueActivity>(issue)
        // Title is checked before content, and both before the image.
        toastOf("请输入发布动态名称") { to.tap(R.id.btn) }
        to.type(R.id.name, "春季过敏提醒")
        toastOf("请输入内容") { to.tap(R.id.btn) }
        to.type(R.id.content, "花粉季注意防护。")
        grantPermissions()
        to.tap(R.id.choose_img)
        pick(to, image("art.png"))
        toastOf("发布成功") { to.tap(R.id.btn) }
        assertTrue(to.isFinishing)
        ctl.resume()
        val titles = { issue.rows().map { (it as ArticleListBean.DataBean).title } }
        idleUntil { titles().firstOrNull() == "春季过敏提醒" }
        // Row 1, just after the new article, is the one deleted below.
        tapRow(issue.findViewById(R.id.recycler), 1)
        val art = next<DoctorArtDetailsActivity>(issue)
        idleUntil { art.text(R.id.tv_title) == "哮喘患者的吸入装置使用要点" }
        // The details screen's right button asks for confirmation; deletion happens on the
        // dialog's positive button.
        art.tap(R.id.right)
        toastOf("删除成功") { confirmDialog() }
        // Back to three rows: the new article stays and the deleted one is gone.
        idleUntil { titles().size == 3 }
        assertFalse(titles().contains("哮喘患者的吸入装置使用要点"))
    }

    @Test
    fun imagePickersOpenOnlyWithStorageAndCameraGranted() {
        for (a in listOf(launch<ToIssueActivity>(), launch<HelpToMeEMRActivity>())) {
            a.tap(R.id.choose_img)
            val asked = shadowOf(a).lastRequestedPermission
            toastOf("未授权权限，部分功能不能使用") {
                // Denies every permission the screen asked for, answering with the same request
                // code.
                a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
            }
            // The sequence ends at the first null, so this drains every started intent and
            // requires none to be a content picker.
            assertTrue(generateSequence { shadowOf(a).nextStartedActivity }.none { it.action == Intent.ACTION_GET_CONTENT })
        }
    }

    @Test
    fun commonDrugsAreEditedDeletedAndOpenProductPage() {
        val c = fromMe<MyCommenlyActivity>(R.id.daylay).get()
        val drugs = c.supportFragmentManager.fragments[0].requireView()
        val rv = drugs.findViewById<RecyclerView>(R.id.rv_top)
        idleUntil { (rv.adapter?.itemCount ?: 0) == 3 }
        tapRow(rv, 0)
        // Tapping a drug opens its product page with its goods_id, 601 for the first row.
        val product = shadowOf(c).nextStartedActivity
        assertEquals(ProductDetailsActivity::class.java.name, product.component!!.className)
        assertEquals(601, product.getIntExtra("goods_id", 0))
        // The right button toggles edit mode and relabels itself while editing.
        c.tap(R.id.right)
        assertEquals("完成", c.text(R.id.right))
        settle()
        ShadowToast.reset()
        // Delete with nothing checked must show no toast.
        drugs.findViewById<View>(R.id.delete_btn).performClick()
        settle()
        assertNull(shownToast())
        // Checks the first row's box, so the next delete removes only that drug.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(R.id.checkbox).performClick()
        toastOf("删除成功") { drugs.findViewById<View>(R.id.delete_btn).performClick() }
        idleUntil { rv.adapter!!.itemCount == 2 }
        assertFalse(texts(rv).contains("清热感冒颗粒"))
    }
}
