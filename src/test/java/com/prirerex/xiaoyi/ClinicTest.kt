/*
 * Robolectric tests of the doctor's clinic flow: reservation lists, a calendar day, video
 * consultations with their record, remarks and advice, the drug and check picker, referrals,
 * ratings and error pages. Views are found by their visible text, and a tap climbs to the nearest
 * clickable ancestor before the paused main looper is drained. Most tests start from the clinic
 * screen once the IM login as user 1001 is seen, then open a reservation row by its id and build
 * each started activity from its intent. Some tests restart the backend on edited data to reach
 * particular cases.
 */
package com.prirerex.xiaoyi

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonParser
import com.haibin.calendarview.CalendarView
import com.prirerex.xiaoyi.Im.model.TRTCMeeting
import com.prirerex.xiaoyi.bean.GetConsultationDetailBean
import com.prirerex.xiaoyi.bean.GetConsultationRoomBean
import com.prirerex.xiaoyi.ui.activity.MainActivity
import com.prirerex.xiaoyi.ui.activity.home.DoctorReferralTypeActivity
import com.prirerex.xiaoyi.ui.activity.home.DoctorReservationSignActivity
import com.prirerex.xiaoyi.ui.activity.home.MedicalRecordActivity
import com.prirerex.xiaoyi.ui.activity.home.MedicineSingleActivity
import com.prirerex.xiaoyi.ui.activity.home.MyClinicActivity
import com.prirerex.xiaoyi.ui.activity.home.SpecialVideoActivity
import com.prirerex.xiaoyi.ui.activity.home.VisitsTheDoctorsAdviceActivity
import com.prirerex.xiaoyi.ui.activity.mine.MyReferrActivity
import com.prirerex.xiaoyi.ui.activity.pharmacy.ProductListActivity
import com.prirerex.xiaoyi.ui.fragment.home.ClinicFragment
import com.prirerex.xiaoyi.ui.fragment.home.MedicinesSingleFragment
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.trtc.TRTCCloud
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.util.Base64

/** A phone-sized screen: the advice screen's drug list gets no height on the default 470dp one. */
@Config(qualifiers = "w360dp-h780dp")
class ClinicTest : AppTest() {
    /**
     * Depth-first search for the first visible TextView whose trimmed text equals text exactly; a
     * view that is not VISIBLE hides its whole subtree, so a match inside a hidden row is never
     * returned.
     */
    private fun View.find(text: String): View? = when {
        visibility != View.VISIBLE -> null
        this is TextView && this.text.toString().trim() == text -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).find(text) }.firstOrNull()
        else -> null
    }

    /**
     * Climbs from the matched label to the nearest ancestor with a click listener, so tapping a
     * label inside a row or button clicks that control; a miss fails and lists every visible text.
     */
    private fun View.tap(text: String) {
        var v = find(text) ?: throw AssertionError("no \"$text\" in ${texts()}")
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        // A condition that is already true makes idleUntil drain the main looper exactly once.
        idleUntil { true }
    }

    private fun Activity.tap(text: String) = window.decorView.tap(text)
    private fun Dialog.tap(text: String) = window!!.decorView.tap(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idleUntil { true } }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Trimmed texts of visible TextViews in tree order; buttons and edit fields are included
     * because they are TextViews.
     */
    private fun View.texts(): List<String> = when {
        visibility != View.VISIBLE -> listOf()
        this is TextView -> listOf(text.toString().trim())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> listOf()
    }

    private fun Activity.list(id: Int): RecyclerView = findViewById<RecyclerView>(id).also { rv -> idleUntil { (rv.adapter?.itemCount ?: 0) > 0 } }

    /**
     * Scrolls first and then waits, because findViewHolderForAdapterPosition returns a holder only
     * once that position has been laid out.
     */
    private fun RecyclerView.row(pos: Int): View {
        scrollToPosition(pos)
        idleUntil { findViewHolderForAdapterPosition(pos) != null }
        return findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun RecyclerView.rows() = (0 until adapter!!.itemCount).map { row(it).texts() }

    /** The reservation's row in a clinic list. */
    private fun RecyclerView.res(id: Int) = row((adapter as BaseQuickAdapter<*, *>).data.indexOfFirst { (it as GetConsultationRoomBean.DataBean).id == id })

    /**
     * Tab 0 is the online list and any other value the offline one; the fragment is picked by its
     * index among the ClinicFragments, in the fragment manager's order.
     */
    private fun MyClinicActivity.tab(tab: Int): RecyclerView {
        findViewById<View>(R.id.clinic_stl).tap(if (tab == 0) "线上" else "线下")
        val rv = supportFragmentManager.fragments.filterIsInstance<ClinicFragment>()[tab].requireView().findViewById<RecyclerView>(R.id.clinic_fragment_rv)
        idleUntil { (rv.adapter?.itemCount ?: 0) > 0 }
        return rv
    }

    /**
     * The clinic screen is used only after the IM SDK reports user 1001, the signed-in doctor's
     * id.
     */
    private fun clinic() = launch<MyClinicActivity>().also { idleUntil { V2TIMManager.getInstance().loginUser == "1001" } }

    /**
     * Waits for the start because it may be posted, then consumes it, checks its target class and
     * builds that activity from the same intent.
     */
    private inline fun <reified T : Activity> open(from: Activity): ActivityController<T> {
        idleUntil { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup()
    }

    /**
     * Reads the private adviceItem by reflection; it stays null until the consultation record has
     * loaded.
     */
    private fun record(video: SpecialVideoActivity) = SpecialVideoActivity::class.java.getDeclaredField("adviceItem")
        .apply { isAccessible = true }.get(video) as GetConsultationDetailBean?

    /** Reservation 102 (李明轩, 2002) opened from the clinic list as a video call, its record loaded. */
    private fun video(patientFirst: Boolean = false): ActivityController<SpecialVideoActivity> {
        // Without granted permissions, the consultation tap only asks for them and starts nothing.
        grantPermissions()
        val clinic = clinic()
        // patientFirst makes user 2002 enter room 300102 before the doctor opens the call.
        if (patientFirst) TRTCCloud.remoteEnter(300102, "2002")
        clinic.tab(0).res(102).tap("问诊")
        return open<SpecialVideoActivity>(clinic).also { c -> idleUntil { record(c.get()) != null } }
    }

    /**
     * The payloads of the group history's custom elements, decoded as strings with the platform
     * default charset.
     */
    private fun groupMessages(group: String) = V2TIMManager.getMessageManager().getGroupHistoryMessageList(group)
        .filter { it.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM }.map { String(it.customElem.data) }

    /** The latest toast's text, also for toasts drawn in their own view. */
    private fun shown() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: toast()

    /** Reservation 104's 填写医嘱, then 开处方: the advice screen and the drug picker over it. */
    private fun adviceAndPicker(): Pair<ActivityController<VisitsTheDoctorsAdviceActivity>, MedicineSingleActivity> {
        val clinic = clinic()
        clinic.tab(0).res(104).tap("填写医嘱")
        val advice = open<VisitsTheDoctorsAdviceActivity>(clinic)
        advice.get().tap("开处方")
        return advice to open<MedicineSingleActivity>(advice.get()).get()
    }

    /**
     * Waits for a showing dialog that is neither a QMUI tip dialog nor after; passing the previous
     * dialog as after keeps a second picker dialog from being mistaken for the first.
     */
    private fun dialog(after: Dialog? = null): Dialog {
        idleUntil { ShadowDialog.getLatestDialog().let { it != null && it !is QMUITipDialog && it !== after && it.isShowing } }
        return ShadowDialog.getLatestDialog()
    }

    private fun image(v: View) = shadowOf((v as ImageView).drawable).createdFromResId

    /**
     * The online list has nine reservations with today's times, load more adds none and shows the
     * footer, and the offline list shows three patients.
     */
    @Test
    fun clinicAppointmentsOnlineAndOffline() {
        val main = launch<MainActivity>()
        idleUntil { main.window.decorView.find("诊室") != null }
        main.tap("诊室")
        val clinic = next<MyClinicActivity>(main)
        idleUntil { V2TIMManager.getInstance().loginUser == "1001" }
        val online = clinic.tab(0)
        assertEquals(9, online.adapter!!.itemCount)
        val today = LocalDate.now()
        assertEquals(listOf("李明轩", "未开始", "开始时间： $today 10:00", "结束时间： $today 10:30", "问诊", "会诊"), online.res(102).texts())
        assertEquals(listOf("王佳怡", "进行中"), online.res(103).texts().take(2))
        assertEquals(listOf("填写医嘱", "评价"), online.res(104).texts().takeLast(2))
        assertEquals("查看医嘱", online.res(105).texts().last())
        val srl = clinic.supportFragmentManager.fragments.filterIsInstance<ClinicFragment>()[0].requireView()
            .findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.clinic_fragment_srl)
        srl.autoLoadMore()
        // Moving the paused looper three seconds ahead lets the delayed load-more finish before
        // the count is checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(9, online.adapter!!.itemCount)
        assertTrue("No More Data" in srl.texts())
        assertEquals(listOf("吴浩然", "徐梦洁", "孙嘉木"), clinic.tab(1).rows().map { it[0] })
    }

    @Test
    fun appointmentsOfACalendarDay() {
        val clinic = clinic()
        val sig = TRTCMeeting::class.java.getDeclaredField("userSig").apply { isAccessible = true }.get(TRTCMeeting.sharedInstance(clinic))
        // The signature is Base64 whose decoded text starts with user id 1001 and a colon.
        assertTrue(String(Base64.getDecoder().decode(sig as String)).startsWith("1001:"))
        clinic.click(R.id.right)
        val day = next<DoctorReservationSignActivity>(clinic)
        assertEquals(listOf("张晓雨", "李明轩", "王佳怡"), day.list(R.id.my_reservation_rv).rows().map { it[0] })
        // Day 12 is picked unless today is the 12th, in which case day 3 is, so the pick never
        // equals today.
        val pick = if (LocalDate.now().dayOfMonth == 12) 3 else 12
        val cal = day.findViewById<CalendarView>(R.id.calendarView)
        // Grid cell of the day in a Sunday-first week, where % 7 turns Sunday's 7 into 0: for a
        // month starting on a Wednesday, 3 + 12 - 1 = 14, which gives column 0 of week row 2.
        val cell = LocalDate.now().withDayOfMonth(1).dayOfWeek.value % 7 + pick - 1
        val (w, h) = cal.width / 7f to cal.height / 7f
        // The touch lands at the centre of the cell; the extra row in 1.5 treats the top seventh
        // of the view as lying above the first week.
        cal.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (cell % 7 + .5f) * w, (cell / 7 + 1.5f) * h, 0))
        val rv = day.findViewById<RecyclerView>(R.id.my_reservation_rv)
        idleUntil { rv.adapter!!.itemCount == 2 }
        val ym = LocalDate.now().toString().take(7)
        assertEquals(
            if (pick == 12) listOf("杨一诺", "已完成", "开始时间:  $ym-12 15:00", "结束时间:$ym-12 15:30")
            else listOf("刘子涵", "已完成", "开始时间:  $ym-03 09:00", "结束时间:$ym-03 09:30"),
            rv.row(0).texts().take(4)
        )

        // Ten copies of the first reservation, with ids 900 to 909, are added and the backend is
        // restarted on that data, so the day's list needs a second page.
        val data = JsonParser.parseString(File("stubs/server/data.json").readText()).asJsonObject
        val rows = data.getAsJsonArray("reservations")
        repeat(10) { rows.add(rows[0].deepCopy().asJsonObject.apply { addProperty("id", 900 + it) }) }
        restartBackend(data.toString())
        val busy = launch<DoctorReservationSignActivity>()
        val list = busy.list(R.id.my_reservation_rv)
        busy.findViewById<SmartRefreshLayout>(R.id.my_reservation_srl).autoLoadMore()
        // The three original rows plus the ten copies give 13 once load more has run.
        idleUntil { list.adapter!!.itemCount == 13 }
        busy.click(R.id.calendar_next)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        idleUntil { list.adapter!!.itemCount == 10 }
    }

    /**
     * A refused permission keeps the consultation closed; with permissions, the video call
     * receives the room, case and user extras.
     */
    @Test
    fun startVideoConsultationOnlyWithPermissions() {
        val clinic = clinic()
        val online = clinic.tab(0)
        online.res(102).tap("问诊")
        val asked = shadowOf(clinic).lastRequestedPermission
        shadowOf(clinic).nextStartedActivity
        // Answers the recorded request with every permission denied.
        clinic.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idleUntil { toast() == "未授权权限，部分功能不能使用" }
        assertNull(shadowOf(clinic).nextStartedActivity)

        grantPermissions()
        online.res(102).tap("问诊")
        val video = open<SpecialVideoActivity>(clinic).get()
        assertEquals(listOf(300102, 102, 2002), listOf("room_id", "user_case_advisory_id", "use_id").map { video.intent.getIntExtra(it, 0) })
        // Reservation 101 opens its medical record instead, with id 101, type 1 and no commit
        // button.
        online.res(101).tap("问诊")
        val record = open<MedicalRecordActivity>(clinic).get()
        assertEquals(101 to 1, record.intent.getIntExtra("id", 0) to record.intent.getIntExtra("type", 0))
        assertEquals(View.GONE, record.findViewById<View>(R.id.commit).visibility)

        online.res(102).tap("问诊")
        idleUntil { shadowOf(clinic).peekNextStartedActivity() != null }
        // The server stops after the start is queued but before the call screen is built, so its
        // record never loads and the advice button starts nothing.
        server.stop()
        val offline = open<SpecialVideoActivity>(clinic).get()
        idleUntil { toast() == "网络连接失败，请检查网络" }
        offline.click(R.id.medical_advice_tv)
        assertNull(shadowOf(offline).nextStartedActivity)
    }

    /** What a long press on a video tile tells about its user's microphone and camera. */
    private fun SpecialVideoActivity.tileInfo(id: Int): String {
        findViewById<View>(id).performLongClick()
        val d = ShadowDialog.getLatestDialog()
        return d.findViewById<TextView>(android.R.id.message).text.toString().also { d.dismiss() }
    }

    /**
     * A video call with the patient already in the room: tile info, group members, chat room,
     * controls, call timer and ending.
     */
    @Test
    fun holdVideoConsultation() {
        val video = video(patientFirst = true).get()
        assertEquals("麦克风：开启\n摄像头：开启", video.tileInfo(R.id.tvv2))
        assertEquals("麦克风：开启\n摄像头：开启", video.tileInfo(R.id.tvv1))
        var members = listOf<String>()
        V2TIMManager.getGroupManager().getGroupMembersInfo("300102", listOf("1001", "2002"), object : V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> {
            override fun onSuccess(t: List<V2TIMGroupMemberFullInfo>) { members = t.map { it.userID } }
            override fun onError(code: Int, desc: String?) {}
        })
        assertEquals(listOf("1001", "2002"), members)
        assertEquals("300102", video.findViewById<ChatLayout>(R.id.chat_layout).chatInfo.id)

        // Turning the camera off and muting shows both as off on tvv1, the local tile.
        video.click(R.id.camera)
        assertEquals("开启摄像头", video.text(R.id.camera_tv))
        video.click(R.id.mute)
        assertEquals(R.drawable.jingyin, image(video.findViewById(R.id.mute)))
        assertEquals("麦克风：关闭\n摄像头：关闭", video.tileInfo(R.id.tvv1))
        video.click(R.id.camera)
        assertEquals("关闭摄像头", video.text(R.id.camera_tv))
        video.click(R.id.speaker)
        assertEquals(R.drawable.kaimainti, image(video.findViewById(R.id.speaker)))

        idleUntil { video.text(R.id.time_tv).matches(Regex("通话时长：00 : 0[1-9]")) }
        // currentMillers counts seconds: 3674 s is 1 h 1 min 14 s, so the next ticks show 01 : 01
        // : 15 to 19, with an hours field that the under-an-hour display lacks.
        SpecialVideoActivity::class.java.getDeclaredField("currentMillers").apply { isAccessible = true }.setInt(video, 3674)
        idleUntil { video.text(R.id.time_tv).matches(Regex("通话时长：01 : 01 : 1[5-9]")) }
        val end = video.findViewById<View>(R.id.end_of_the)
        // While the patient is still in the room, the end button is disabled and back does not
        // finish the screen.
        assertFalse(end.isEnabled)
        video.onBackPressed()
        assertFalse(video.isFinishing)
        // Once the patient leaves, ending is enabled and the timer text reports that the
        // consultation is over.
        TRTCCloud.remoteLeave(300102, "2002")
        assertTrue(end.isEnabled)
        assertEquals("问诊已结束", video.text(R.id.time_tv))
        video.tap("结束问诊")
        assertTrue(video.isFinishing)
    }

    /**
     * After a consultation was ended and its screen destroyed, opening the same reservation again
     * joins chat 300102 with the end button disabled.
     */
    @Test
    fun reopenedConsultationJoinsTheExistingChat() {
        val first = video()
        TRTCCloud.dismissRoom(300102)
        first.get().tap("结束问诊")
        first.pause().stop().destroy()
        val clinic = clinic()
        clinic.tab(0).res(102).tap("问诊")
        val again = open<SpecialVideoActivity>(clinic).get()
        assertEquals("300102", again.findViewById<ChatLayout>(R.id.chat_layout).chatInfo?.id)
        assertFalse(again.findViewById<View>(R.id.end_of_the).isEnabled)
    }

    /**
     * The record opened during a call is read-only, and destroying the call stops its timer.
     */
    @Test
    fun recordDuringCall() {
        val call = video()
        val video = call.get()
        video.tap("病历")
        val record = open<MedicalRecordActivity>(video).get()
        idleUntil { record.text(R.id.content) == "胸闷气短一月" }
        assertEquals(listOf("活动后明显，休息可缓解", "高血压病史五年"), listOf(record.text(R.id.content2), record.text(R.id.content3)))
        assertFalse(record.findViewById<View>(R.id.content).isEnabled)
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.commit, R.id.content4).map { record.findViewById<View>(it).visibility })
        assertEquals(2, record.findViewById<ViewGroup>(R.id.img_flexbox).childCount)

        // Destroying the activity has to stop the per-second tick: the counter read after 2.1 s
        // equals the one read before.
        call.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        val ticks = { SpecialVideoActivity::class.java.getDeclaredField("currentMillers").apply { isAccessible = true }.getInt(video) }
        val at = ticks()
        Thread.sleep(2100)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(at, ticks())
    }

    /**
     * A remark submitted from the call is saved and shown again when the record reopens.
     */
    @Test
    fun remarkDuringCall() {
        val video = video().get()
        video.tap("备注")
        val remark = open<MedicalRecordActivity>(video).get()
        idleUntil { remark.text(R.id.content) == "胸闷气短一月" }
        remark.type(R.id.content4, "建议复查胸片")
        remark.tap("提交")
        idleUntil { remark.isFinishing }
        video.tap("备注")
        val again = open<MedicalRecordActivity>(video).get()
        idleUntil { again.text(R.id.content4) == "建议复查胸片" }
    }

    /**
     * Advice needs the diagnosis first and then the advice text; success finishes the form and
     * posts a notice to the room's group.
     */
    @Test
    fun writeAdviceDuringCall() {
        val call = video()
        call.get().tap("医嘱")
        val advice = open<VisitsTheDoctorsAdviceActivity>(call.get()).get()
        advice.tap("提交")
        assertEquals("请输入诊断结果", toast())
        advice.type(R.id.content, "急性支气管炎")
        advice.tap("提交")
        assertEquals("请输入医嘱", toast())
        advice.type(R.id.advice_et, "多饮水，注意休息")
        advice.tap("提交")
        idleUntil { toast() == "成功" }
        assertTrue(advice.isFinishing)
        idleUntil { groupMessages("300102").any { it.endsWith("为您提交了医嘱，点击处方查看") } }

        // Pausing and resuming reloads the record, which then carries the advice, so reopening
        // shows both saved texts.
        call.pause().resume()
        idleUntil { record(call.get())?.info?.advice != null }
        call.get().tap("医嘱")
        val again = open<VisitsTheDoctorsAdviceActivity>(call.get()).get()
        assertEquals("急性支气管炎" to "多饮水，注意休息", again.text(R.id.content) to again.text(R.id.advice_et))
    }

    /**
     * Given advice is shown read-only, with commit and prescribing hidden and the drug row listed.
     */
    @Test
    fun viewGivenAdvice() {
        val clinic = clinic()
        clinic.tab(0).res(105).tap("查看医嘱")
        val advice = open<VisitsTheDoctorsAdviceActivity>(clinic).get()
        assertEquals("急性支气管炎" to "多饮水，注意休息，一周后复诊", advice.text(R.id.content) to advice.text(R.id.advice_et))
        assertFalse(advice.findViewById<View>(R.id.content).isEnabled)
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.commit, R.id.make_a_prescription_tv).map { advice.findViewById<View>(it).visibility })
        assertEquals(listOf("清热感冒颗粒", "每日三次，每次一袋", "x2", "10袋/盒"), advice.list(R.id.doctor_advice_rc).row(0).texts())
    }

    /**
     * A drug needs a specification before it is confirmed; a check needs a type, then a product
     * and its package.
     */
    @Test
    fun pickDrugsAndChecks() {
        val (advice, picker) = adviceAndPicker()
        picker.list(R.id.rv_top).row(0).tap("清热感冒颗粒")
        val spec = dialog()
        spec.tap("确定")
        assertEquals("请选择规格", toast())
        spec.tap("20袋/盒")
        idleUntil { spec.findViewById<TextView>(R.id.price).text == "￥32.00" }
        spec.tap("+")
        spec.tap("确定")
        assertFalse(spec.isShowing)

        picker.findViewById<View>(R.id.consulting_sliding_tab_layout).tap("检查")
        picker.click(R.id.consulting_submit_btn)
        // This toast is drawn in its own view, so shown() reads it rather than toast().
        assertEquals("请选择类型", shown())
        // The checks fragment is the MedicinesSingleFragment created with argument type 2; drugs
        // use type 1.
        val checks = picker.supportFragmentManager.fragments.first { it is MedicinesSingleFragment && it.requireArguments().getInt("type") == 2 }.requireView()
        idleUntil { checks.find("检验项目") != null }
        checks.tap("检验项目")
        checks.tap("血液检查")
        picker.click(R.id.consulting_submit_btn)
        val products = open<ProductListActivity>(picker).get()
        products.list(R.id.recycler).row(0).tap("血常规检查")
        val spec2 = dialog(spec)
        spec2.tap("基础套餐")
        idleUntil { spec2.findViewById<TextView>(R.id.stock).text == "库存999" }
        spec2.tap("确定")
        assertEquals("已添加", toast())

        advice.pause().resume()
        // Empty texts are dropped before comparing, which leaves each row's name, delete label,
        // and specification with quantity.
        assertEquals(
            listOf(listOf("清热感冒颗粒", "删除", "20袋/盒 x2"), listOf("血常规检查", "删除", "基础套餐 x1")),
            advice.get().list(R.id.doctor_advice_rc).rows().map { it.filter(String::isNotEmpty) }
        )
    }

    /** 益生菌冲剂 served without specifications, confirmed after a pick for 清热感冒颗粒. */
    @Test
    fun goodsWithoutSpecsTakesNoSkuOfTheGoodsBefore() {
        // With that spec group removed from the data, confirming the spec-less goods after an
        // earlier spec pick adds nothing for it.
        restartBackend(File("stubs/server/data.json").readText().replace("""{"id":4,"spec_name":"规格","values":[{"id":7,"sku_name":"12袋/盒"}]}""", ""))
        val (advice, picker) = adviceAndPicker()
        picker.list(R.id.rv_top).tap("清热感冒颗粒")
        val spec = dialog()
        spec.tap("20袋/盒")
        idleUntil { spec.findViewById<TextView>(R.id.price).text == "￥32.00" }
        spec.tap("确定")
        picker.list(R.id.rv_top).tap("益生菌冲剂")
        dialog(spec).tap("确定")
        advice.pause().resume()
        assertEquals(listOf("清热感冒颗粒"), advice.get().list(R.id.doctor_advice_rc).rows().map { it[0] })
    }

    /** Picks 100ml 橙味 (in stock), then 150ml 橙味 (none), then confirms. */
    private fun pickMissingSku(after: Dialog?): Dialog {
        val d = dialog(after)
        d.tap("100ml")
        d.tap("橙味")
        idleUntil { d.findViewById<TextView>(R.id.stock).text == "库存40" }
        // Clearing the toasts keeps an earlier toast from satisfying the out-of-stock wait.
        ShadowToast.reset()
        d.tap("150ml")
        idleUntil { toast() == "该规格暂无库存" }
        d.tap("确定")
        return d
    }

    /**
     * An out-of-stock combination is never added, whether it is picked from the quick list or from
     * a category's product list.
     */
    @Test
    fun outOfStockSpecIsNotAdded() {
        val (advice, picker) = adviceAndPicker()
        picker.list(R.id.rv_top).tap("小儿止咳糖浆")
        val first = pickMissingSku(null)
        picker.findViewById<View>(R.id.consulting_sliding_tab_layout).tap("药品")
        val drugs = picker.supportFragmentManager.fragments.first { it is MedicinesSingleFragment && it.requireArguments().getInt("type") == 1 }.requireView()
        idleUntil { drugs.find("感冒发热") != null }
        drugs.tap("感冒发热")
        drugs.tap("止咳化痰")
        picker.click(R.id.consulting_submit_btn)
        open<ProductListActivity>(picker).get().list(R.id.recycler).tap("小儿止咳糖浆")
        pickMissingSku(first)
        advice.pause().resume()
        assertEquals(0, advice.get().findViewById<RecyclerView>(R.id.doctor_advice_rc).adapter!!.itemCount)
    }

    /**
     * A referral needs a department and a doctor; a second invite of the same doctor for the same
     * case is refused.
     */
    @Test
    fun referForTeamConsultation() {
        val clinic = clinic()
        clinic.tab(0).res(102).tap("会诊")
        val refer = open<DoctorReferralTypeActivity>(clinic).get()
        assertEquals(7, refer.intent.getIntExtra("type", 0))
        idleUntil { refer.window.decorView.find("呼吸内科") != null }
        refer.tap("呼吸内科")
        idleUntil { refer.window.decorView.find("周雨桐") != null }
        refer.tap("确定")
        assertEquals("请选择医生", toast())
        refer.tap("周雨桐")
        refer.tap("确定")
        idleUntil { refer.isFinishing }
        assertEquals("邀请成功", toast())

        val mine = launch<MyReferrActivity>()
        idleUntil { mine.supportFragmentManager.fragments.firstOrNull()?.view?.find("胸闷气短一月") != null }

        clinic.tab(0).res(102).tap("会诊")
        val again = open<DoctorReferralTypeActivity>(clinic).get()
        idleUntil { again.window.decorView.find("呼吸内科") != null }
        again.tap("呼吸内科")
        idleUntil { again.window.decorView.find("周雨桐") != null }
        again.tap("周雨桐")
        again.tap("确定")
        // The repeated invite is refused by name, and the screen stays open.
        idleUntil { toast() == "已邀请周雨桐" }
        assertFalse(again.isFinishing)
    }

    /** 心内科 lists 陈景川 and four more confirmed, tagged doctors before 秦安然 (neither); on a small screen her row is a reused one. */
    @Test
    @Config(qualifiers = "w360dp-h300dp")
    fun scrolledDoctorRowsShowOnlyTheirOwnBadgeAndTags() {
        // Records the last row's texts and whether its high-level badge shows an image: for type 2
        // before and after a search, and for type 7.
        val seen = mutableListOf<Pair<List<String>, Boolean>>()
        for (type in listOf(2, 7)) {
            val pick = launch<DoctorReferralTypeActivity> { putExtra("type", type) }
            idleUntil { pick.window.decorView.find("滨江中心医院") != null }
            pick.tap("滨江中心医院")
            idleUntil { pick.window.decorView.find("心内科") != null }
            pick.tap("心内科")
            val rv = pick.findViewById<RecyclerView>(R.id.rv_right)
            for (n in if (type == 2) listOf(6, 9) else listOf(6)) {
                // A search action on the search field reloads the list, which then holds nine
                // rows.
                if (n == 9) pick.findViewById<EditText>(R.id.search_title).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
                idleUntil { rv.adapter?.itemCount == n }
                seen += rv.rows().last() to rv.row(n - 1).findViewById<ImageView>(R.id.im_high_doctor).let { it.isShown && it.drawable != null }
            }
        }
        assertEquals(List(3) { listOf("秦安然", "医师", "心内科住院医师。") to false }, seen)
    }

    /**
     * A four-star rating with a comment closes the dialog and removes the rating button from the
     * row.
     */
    @Test
    fun rateConsultation() {
        val clinic = clinic()
        val online = clinic.tab(0)
        online.res(104).tap("评价")
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.im_four).performClick()
        dialog.findViewById<EditText>(R.id.et_comment).setText("耐心细致")
        dialog.tap("提交")
        idleUntil { shown() == "评论成功" }
        assertFalse(dialog.isShowing)
        idleUntil { "评价" !in online.res(104).texts() }
    }

    /**
     * Offline row buttons do nothing, and a rating dialog left open is refused once the same
     * reservation has been rated elsewhere.
     */
    @Test
    fun rowButtonsActOnlyOnlineAndRatingOnlyOnce() {
        val clinic = clinic()
        val offline = clinic.tab(1)
        offline.res(110).tap("问诊")
        offline.res(110).tap("会诊")
        assertNull(shadowOf(clinic).nextStartedActivity)
        assertNull(ShadowDialog.getLatestDialog())

        clinic.tab(0).res(106).tap("评价")
        val stale = ShadowDialog.getLatestDialog()
        // A second clinic screen rates reservation 106 while the first screen's dialog is still
        // open.
        val other = clinic()
        other.tab(0).res(106).tap("评价")
        ShadowDialog.getLatestDialog().tap("提交")
        idleUntil { shown() == "评论成功" }
        stale.tap("提交")
        idleUntil { toast() == "已评价，不能重复评价" }
        assertTrue(stale.isShowing)
    }

    /**
     * An expired token shows the server message and a retry page; retrying with the server down
     * shows the network message.
     */
    @Test
    fun clinicListServiceAndNetworkErrors() {
        com.tencent.mmkv.MMKV.defaultMMKV().encode("SP_KEY_TOKEN", "expired")
        val clinic = launch<MyClinicActivity>()
        idleUntil { toast() == "登录已过期，请重新登录" }
        idleUntil { clinic.window.decorView.find("加载失败，点击重试") != null }
        server.stop()
        com.tencent.mmkv.MMKV.defaultMMKV().encode("SP_KEY_TOKEN", DOCTOR_TOKEN)
        clinic.tap("加载失败，点击重试")
        idleUntil { toast() == "网络连接失败，请检查网络" }
    }
}
