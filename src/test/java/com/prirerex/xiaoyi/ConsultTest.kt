/*
 * Robolectric tests drive the doctor-side consultation, referral, prescription, patient-check and
 * team-consultation screens through their lists and record screens, then check what each list
 * holds afterwards. Every flow follows one path: open a list screen from the home feed, the me tab
 * or a direct launch; wait until a record id appears in a fragment's RecyclerView; tap its row;
 * then act on the record screen that opens. Row ids are read from the adapter's items through
 * Gson, so the checks do not depend on the item class. Debounced taps and delayed UI work need
 * `pause` between steps that touch the same screen.
 */
package com.prirerex.xiaoyi

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.prirerex.xiaoyi.ui.activity.MainActivity
import com.prirerex.xiaoyi.ui.activity.home.DoctorConsultingActivity
import com.prirerex.xiaoyi.ui.activity.home.DoctorReferralActivity
import com.prirerex.xiaoyi.ui.activity.home.EMRActivity
import com.prirerex.xiaoyi.ui.activity.home.HelpForMeActivity
import com.prirerex.xiaoyi.ui.activity.home.PrescriptionActivity
import com.prirerex.xiaoyi.ui.activity.home.PrescriptionDetailsActivity
import com.prirerex.xiaoyi.ui.activity.mine.MyPatientCheckActivity
import com.prirerex.xiaoyi.ui.activity.mine.MyPatientCheckDetailsActivity
import com.prirerex.xiaoyi.ui.activity.mine.MyReferrActivity
import com.prirerex.xiaoyi.ui.activity.mine.MyReferrRecordActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import com.scwang.smart.refresh.footer.classics.R as FooterR

class ConsultTest : AppTest() {
    /**
     * Walks the tree depth first, yielding each view before its children. Views of every
     * visibility are included, and a plain View yields only itself. The sequence is lazy, so
     * `firstOrNull` stops at the first match.
     */
    private fun View.all(): Sequence<View> = sequenceOf(this) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).all() } } ?: emptySequence())

    /**
     * Needs an exact match on the whole text and returns null when nothing matches. Hidden views
     * can match too.
     */
    private fun Activity.text(s: String) = window.decorView.all().filterIsInstance<TextView>().firstOrNull { it.text.toString() == s }

    /**
     * Takes the first RecyclerView in tree order. `requireView` throws if the fragment has no view
     * yet, and `first` throws if the fragment has no list.
     */
    private fun rv(f: Fragment) = f.requireView().all().filterIsInstance<RecyclerView>().first()

    /**
     * Each adapter item is turned into a JSON object and its "id" field is read as an int, in
     * adapter order. This throws for an item without a numeric id.
     */
    private fun ids(f: Fragment) = (rv(f).adapter as BaseQuickAdapter<*, *>).data.map { Gson().toJsonTree(it).asJsonObject["id"].asInt }

    /** A second or so of a user's time: debounced taps and delayed UI work become due. */
    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * `!!` makes a missing id fail at the lookup itself.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!

    /**
     * Reads only the view's own visibility, so a VISIBLE view inside a hidden parent still counts
     * as shown.
     */
    private fun Activity.shown(id: Int) = v<View>(id).visibility == View.VISIBLE

    private fun Activity.type(id: Int, s: String) = v<EditText>(id).setText(s)

    private fun Activity.click(id: Int) = v<View>(id).performClick()

    /** The latest toast's text, also for toasts shown with a custom view. */
    private fun shownToast() = toast() ?: ShadowToast.getLatestToast()?.view?.all()?.filterIsInstance<TextView>()?.firstOrNull()?.text?.toString()

    /**
     * The label has no listener of its own, so the loop climbs to the first ancestor that has one.
     * If none exists, the cast fails at the window root.
     */
    private fun Activity.tab(title: String) {
        var v: View = text(title)!!
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    /**
     * The pause lets a debounced click go through. The loop stops at the view whose parent is the
     * RecyclerView, which is the row itself, and that row is clicked.
     */
    private inline fun <reified T : Activity> home(entry: String): T {
        val main = launch<MainActivity>()
        idleUntil { main.text(entry) != null }
        pause()
        var v: View = main.text(entry)!!
        while (v.parent !is RecyclerView) v = v.parent as View
        v.performClick()
        return next(main)
    }

    /**
     * Switches to the me tab, waits, then taps the entry view by its id.
     */
    private inline fun <reified T : Activity> me(entry: Int): T {
        val main = launch<MainActivity>()
        main.click(R.id.tab_me)
        pause()
        main.click(entry)
        return next(main)
    }

    /** Taps the row of record [id] once the list shows it and returns the screen it opens. */
    private inline fun <reified T : Activity> open(from: Activity, f: Fragment, id: Int): T {
        // Polls until the list has loaded the record.
        idleUntil { id in ids(f) }
        val pos = ids(f).indexOf(id)
        // A row gets a view holder only once it is laid out. Scrolling and pausing make sure the
        // lookup below does not return null.
        rv(f).scrollToPosition(pos)
        pause()
        rv(f).findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        return next(from)
    }

    /** A record screen (EMR layout) once its record has loaded. */
    private inline fun <reified T : Activity> record(from: Activity, f: Fragment, id: Int) =
        open<T>(from, f, id).also { r -> idleUntil { r.v<EditText>(R.id.content).text.isNotEmpty() } }

    @Test
    fun answerConsultation() {
        // Uses the first fragment, which holds ongoing consultations.
        val list = home<DoctorConsultingActivity>("咨询")
        val ongoing = list.fragments[0]
        val emr = record<EMRActivity>(list, ongoing, 201)
        assertEquals("体检发现肺部小结节", emr.v<EditText>(R.id.content).text.toString())
        // The first commit has no diagnosis. The toast is read without idling, so this check is
        // made before any request.
        emr.click(R.id.commit)
        assertEquals("医生诊断不能为空", toast())
        emr.type(R.id.content4, "考虑肺结节，六个月后复查CT")
        emr.click(R.id.commit)
        idleUntil { toast() == "回复成功" }
        assertTrue(emr.isFinishing)
        // Both lists reload on their own schedule, so both conditions are polled together. 201
        // leaves the ongoing list and appears in the second one.
        idleUntil { 201 !in ids(ongoing) && 201 in ids(list.fragments[1]) }
        // With 201 gone, 202 moves to the head of the ongoing list.
        assertEquals(202, ids(ongoing).first())
    }

    @Test
    fun consultationListPagesToTheLast() {
        val list = launch<DoctorConsultingActivity>()
        val ongoing = list.fragments[0]
        val srl = ongoing.requireView().all().filterIsInstance<SmartRefreshLayout>().first()
        // The first page holds ten records.
        idleUntil { ids(ongoing).size == 10 }
        srl.autoLoadMore()
        pause()
        idleUntil { ids(ongoing).size == 12 }
        // The second page adds two records, giving 201 through 212 in order.
        assertEquals((201..212).toList(), ids(ongoing))
        pause()
        // A third load finds nothing more. The two pauses give that load and the footer time to
        // settle.
        srl.autoLoadMore()
        pause()
        pause()
        assertEquals(12, ids(ongoing).size)
        val footer = srl.refreshFooter!!.view.all().filterIsInstance<TextView>().first()
        // The expected text comes from the footer library's own string resource, so the check
        // holds in any locale.
        assertEquals(list.getString(FooterR.string.srl_footer_nothing), footer.text.toString())
    }

    @Test
    fun replyOnlyWhileOngoing() {
        val list = launch<DoctorConsultingActivity>()
        // Record 213 sits in the second tab, which shows a read-only record with its stored
        // diagnosis.
        list.tab("完成")
        val done = record<EMRActivity>(list, list.fragments[1], 213)
        assertFalse(done.shown(R.id.commit))
        assertEquals("考虑感染后咳嗽，建议止咳化痰对症处理，两周未愈复诊", done.v<EditText>(R.id.content4).text.toString())
        list.tab("超时")
        // In the third tab, both the commit button and the diagnosis field are hidden.
        val late = record<EMRActivity>(list, list.fragments[2], 214)
        assertFalse(late.shown(R.id.commit))
        assertFalse(late.shown(R.id.content4))
    }

    @Test
    fun transferredToMe() {
        val referral = home<DoctorReferralActivity>("转诊")
        referral.click(R.id.referral_for_help_rl)
        val list = next<HelpForMeActivity>(referral)
        val ongoing = list.fragments[0]
        // Exact list equality checks both the order and that no other records are present.
        idleUntil { ids(ongoing) == listOf(215, 218) }
        val own = record<EMRActivity>(list, ongoing, 218)
        // 218 is opened without a reply button. 215, opened next, can be answered.
        assertFalse(own.shown(R.id.commit))
        val emr = record<EMRActivity>(list, ongoing, 215)
        assertTrue(emr.shown(R.id.commit))
        emr.type(R.id.content4, "建议复查胸片")
        emr.click(R.id.commit)
        idleUntil { toast() == "回复成功" }
        // After the reply, 215 moves to the second fragment and only 218 stays ongoing.
        idleUntil { ids(ongoing) == listOf(218) && 215 in ids(list.fragments[1]) }
    }

    /**
     * Waits until the result text has loaded, then pauses so any delayed UI work has run.
     */
    private fun prescription(list: Activity, f: Fragment, id: Int) = open<PrescriptionDetailsActivity>(list, f, id).also { d ->
        idleUntil { d.v<TextView>(R.id.prescription_result_tv).text.isNotEmpty() }
        pause()
    }

    /**
     * Takes the first attached row of the drug list, not adapter position 0. An empty list gives a
     * null child and fails here.
     */
    private fun Activity.dose() = v<RecyclerView>(R.id.activity_prescription_rv).getChildAt(0).findViewById<EditText>(R.id.tv2)

    @Test
    fun reviewPrescriptions() {
        val list = home<PrescriptionActivity>("处方")
        // Destructuring needs at least two fragments, in pending-then-done order.
        val (pending, done) = list.fragments
        val approve = prescription(list, pending, 301)
        assertTrue(approve.dose().isEnabled)
        // The field is focused first, as when a user types into it.
        approve.dose().apply { requestFocus() }.setText("每日两次，每次一袋")
        approve.click(R.id.prescription_submit_btn)
        idleUntil { toast() == "开方成功" }
        assertTrue(approve.isFinishing)
        idleUntil { ids(pending) == listOf(302, 303) && 301 in ids(done) }

        val reject = prescription(list, pending, 302)
        reject.click(R.id.prescription_cancel_btn)
        // Rejecting opens a popup. Its own button shares the id `prescription_cancel_btn`, so it
        // is looked up inside the popup's content view.
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        pop.findViewById<View>(R.id.prescription_cancel_btn).performClick()
        // This toast may use a custom view, so it is read through `shownToast`.
        idleUntil { shownToast() == "请输入驳回理由" }
        pop.findViewById<EditText>(R.id.phone).setText("剂量偏大，请调整")
        pop.findViewById<View>(R.id.prescription_cancel_btn).performClick()
        idleUntil { toast() == "驳回成功" }
        idleUntil { ids(pending) == listOf(303) && 302 in ids(done) }

        list.tab("已完成")
        val approved = prescription(list, done, 301)
        assertEquals("每日两次，每次一袋", approved.dose().text.toString())
        // The `||` fails the check if any one of these is true: the dose is editable, or either
        // button is shown.
        assertFalse(approved.dose().isEnabled || approved.shown(R.id.prescription_submit_btn) || approved.shown(R.id.prescription_cancel_btn))
        val rejected = prescription(list, done, 302)
        // The rejected prescription shows the reason typed in the popup.
        assertTrue(rejected.shown(R.id.refuse_content_tv))
        assertEquals("剂量偏大，请调整", rejected.v<TextView>(R.id.refuse_content_tv).text.toString())
    }

    @Test
    fun diagnosePatientCheck() {
        val list = me<MyPatientCheckActivity>(R.id.jiancha)
        // The fragments come in diagnosed-then-waiting order.
        val (diagnosed, waiting) = list.fragments
        list.tab("未诊断")
        val check = open<MyPatientCheckDetailsActivity>(list, waiting, 403)
        // A value of only spaces is rejected the same way as an empty one.
        check.type(R.id.content, "  ")
        check.click(R.id.btn)
        assertEquals("请输入诊断结果", toast())
        check.type(R.id.content, "双肺纹理增粗")
        check.click(R.id.btn)
        idleUntil { toast() == "提交成功" }
        // 403 moves from the waiting list to the diagnosed one, leaving 404 and 405.
        idleUntil { ids(waiting) == listOf(404, 405) && 403 in ids(diagnosed) }
        list.tab("已诊断")
        val again = open<MyPatientCheckDetailsActivity>(list, diagnosed, 403)
        assertEquals("双肺纹理增粗", again.v<EditText>(R.id.content).text.toString())
        // A diagnosed check shows its stored result and no submit button.
        assertFalse(again.shown(R.id.btn))
    }

    @Test
    fun teamConsultations() {
        val list = me<MyReferrActivity>(R.id.huizhen)
        val (mine, toMe) = list.fragments
        val answered = record<MyReferrRecordActivity>(list, mine, 501)
        assertEquals("同意目前诊断，建议加做过敏原检测", answered.v<EditText>(R.id.content5).text.toString())
        // The answered request shows its opinion read-only and has no commit button.
        assertFalse(answered.v<EditText>(R.id.content5).isEnabled || answered.shown(R.id.commit))
        val waiting = record<MyReferrRecordActivity>(list, mine, 502)
        // The unanswered request hides both the opinion field and the commit button.
        assertFalse(waiting.shown(R.id.content5) || waiting.shown(R.id.commit))
        list.tab("会诊我的")
        val given = record<MyReferrRecordActivity>(list, toMe, 504)
        assertFalse(given.v<EditText>(R.id.content5).isEnabled || given.shown(R.id.commit))

        val invite = record<MyReferrRecordActivity>(list, toMe, 503)
        assertTrue(invite.shown(R.id.content5) && invite.shown(R.id.commit))
        // An empty opinion is refused, and the screen stays open.
        invite.click(R.id.commit)
        idleUntil { toast() == "请输入会诊意见" }
        assertFalse(invite.isFinishing)
        invite.type(R.id.content5, "建议完善心电图检查")
        invite.click(R.id.commit)
        idleUntil { invite.isFinishing }
        // Reopening 503 reloads the record, which shows the submitted opinion was stored.
        val stored = record<MyReferrRecordActivity>(list, toMe, 503)
        assertEquals("建议完善心电图检查", stored.v<EditText>(R.id.content5).text.toString())
        assertFalse(stored.shown(R.id.commit))
    }
}
